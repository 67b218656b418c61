/*
 * Shows the terms text in a screen titled as the privacy policy. It sets up an action-bar up
 * arrow, and both that arrow and Back perform a standard back press. Analytics sessions start in
 * onStart and end in onStop.
 */
package com.lanvivik.appsplace.settings;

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

public class PrivacyPolicyActivity extends SherlockActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.privacy_policy_layout);
	    // Keeps the keyboard closed, the same as the other settings screens.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    	getSupportActionBar().setTitle(R.string.privacy_policy);
	    }	    	    
	    // Runs on every version, so the title and up arrow are set even below Honeycomb.
	    getSherlock().getActionBar().setIcon(R.drawable.icon);
	    getSherlock().getActionBar().setHomeButtonEnabled(true);
	    getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    getSherlock().getActionBar().setTitle(R.string.privacy_policy);
	    
	    TextView termsText = (TextView)findViewById(R.id.termsText);
	    // Shows the same terms string that the terms-of-service screen uses.
	    termsText.setText(this.getString(R.string.terms));
	}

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
            // This break stops the fall-through into the empty default.
            case android.R.id.home:
                // app icon in action bar clicked; go back
                super.onBackPressed();
                result = true;
                break;
            default: ;
        }
        return result;
    }
	
	@Override
    protected void onStart() {
    	super.onStart();
    	
    	// Paired with onEndSession in onStop.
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
