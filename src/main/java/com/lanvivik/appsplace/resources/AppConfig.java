/*
 * Holds an activity's action bar and sets it up with home-as-up, the launcher icon and the
 * activity's own title.
 */
package com.lanvivik.appsplace.resources;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanvivik.appsplace.R;

public final class AppConfig {

  private final ActionBar actionBar; 
  public CharSequence title;
  private CharSequence lastTitle;

  /**
   * The activity must be a SherlockFragmentActivity. Any other type fails the cast with a
   * ClassCastException.
   */
  public AppConfig(Activity activity){   
    actionBar = ((SherlockFragmentActivity) activity).getSupportActionBar();
  }

  public final void configureActionBar(Activity activity){
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setIcon(R.drawable.ic_launcher);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    title = activity.getTitle();
    // lastTitle gets the same value as title but is not read in this class.
    lastTitle = title;
    actionBar.setTitle(title);
  }
}
