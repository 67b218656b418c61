/*
 * Shows the terms text under a terms-of-service title. Both the action-bar up arrow and Back
 * perform a standard back press, and analytics sessions run from onStart to onStop. It matches
 * PrivacyPolicyActivity except for the layout and the title string.
 */
package com.lanvivik.appsplace.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.R;

public class PrivacySettings extends SherlockActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Uses terms_layout, but fills the same termsText view id that the privacy policy screen
	    // does.
	    setContentView(R.layout.terms_layout);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.terms_of_service);
	    }
	    
	    // Runs on every version, so the title and up arrow are set even when the Honeycomb branch
	    // is skipped.
	    getSherlock().getActionBar().setIcon(R.drawable.icon);
	    getSherlock().getActionBar().setHomeButtonEnabled(true);
	    getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    getSherlock().getActionBar().setTitle(R.string.terms_of_service);
	    
	    TextView termsText = (TextView)findViewById(R.id.termsText);
	    // Uses the same terms string as the privacy policy screen.
	    termsText.setText(this.getString(R.string.terms));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply pops this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        super.onBackPressed();
			return true;
	    }else {
	    	return super.onKeyDown(keyCode, event);
	    }
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
        switch (item.getItemId()) {
            // There is no break, so control falls into the empty default. The result is still
            // true.
            case android.R.id.home: {
                // app icon in action bar clicked; go back
                super.onBackPressed();
                result = true;
            }
            default: ;
        }
        return result;
    }
	
	@Override
    protected void onStart() {
    	super.onStart();
    	// Opened here and closed in onStop, so each visible period is its own analytics session.
    	FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
    	EasyTracker.getInstance(this).activityStart(this);
    }
	
	@Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    	EasyTracker.getInstance(this).activityStop(this);
    }

	/**
	 * The click listener does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
