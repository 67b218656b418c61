/*
 * Shows the profile screen with name and email fields. It fills them from the server on creation
 * and sends them back on Save. The background work runs in two tasks that differ by actionType
 * ("get" or "save") and both use the same USER_ACCOUNT_DETAILS URL. Both tasks receive their
 * inputs through public fields set before execute. Back and the action-bar home button both open
 * IntermediateNavigationDrawerActivity and finish this screen.
 */
package com.lanvivik.appsplace.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.IntermediateNavigationDrawerActivity;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.domain.User;
import com.lanvivik.appsplace.persistence.AccountDetailsTask;
import com.lanvivik.appsplace.persistence.SaveAccountTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.CustomEditText;
import com.lanvivik.appsplace.resources.ResourceUtils;
import com.lanvivik.appsplace.resources.FormValidator;

public class AccountSettingsActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private CustomEditText nameField, emailField;
	private Button saveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.accountsettings_layout);
	    // Keeps the keyboard closed when the screen opens.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.profile_settings);
	    }
	    
	    // Runs on every version, so the title and up arrow are set here even when the Honeycomb
	    // branch is skipped.
	    getSherlock().getActionBar().setIcon(R.drawable.icon);
	    getSherlock().getActionBar().setHomeButtonEnabled(true);
	    getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
	    getSherlock().getActionBar().setTitle(R.string.profile_settings);	    
	    
	    emailField = (CustomEditText)findViewById(R.id.accountEmail);
	    nameField = (CustomEditText)findViewById(R.id.accountName);
	    saveButton = (Button)findViewById(R.id.accountSaveBtn);
	    saveButton.setOnClickListener(this);
	    
	    emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// && binds tighter than ||, so the search or done action qualifies on its own, and
				// otherwise only an Enter key-down event qualifies.
				if (
						actionId == EditorInfo.IME_ACTION_SEARCH ||
						actionId == EditorInfo.IME_ACTION_DONE ||
						event != null &&
						event.getAction() == KeyEvent.ACTION_DOWN
						&&
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// The event is null for IME actions. A shift-held Enter is passed on so it is
					// not treated as a submit.
					if (event == null || !event.isShiftPressed()) {
						FormValidator.validateEmail(AccountSettingsActivity.this, emailField);
						// The return value ignores whether validation passed; the key is consumed
						// either way.
						return true; // consume.
					}
				}
				return false; // pass on to other listeners.   
			}
		});
	    
	    // Fills both fields with what the server holds for this account.
	    AccountDetailsTask accountDetailsTask = new AccountDetailsTask();
	    accountDetailsTask.context = this;
	    // The URL comes from the USER_ACCOUNT_DETAILS key in restapi.properties, the same key the
	    // save path uses.
	    accountDetailsTask.url = ResourceUtils.loadPropertyValue(getResources(), this, "restapi.properties", "USER_ACCOUNT_DETAILS");
	    accountDetailsTask.accountId = new AccountIdProvider(this).getAccountId();
	    accountDetailsTask.deviceId = DeviceInfo.getDeviceId(this);
	    accountDetailsTask.actionType = "get";
	    accountDetailsTask.emailField = emailField;
	    accountDetailsTask.nameField = nameField;
	    accountDetailsTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflates no items but returns true, so the menu is still created, with nothing in it.
	    getSupportMenuInflater();
	    return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the drawer activity and finishes this one, instead of returning to whatever
		// screen came before.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Intent dealScreen = new Intent(this, IntermediateNavigationDrawerActivity.class);
	        startActivity(dealScreen);
	        this.finish();
			return true;
	    }else {
	    	return super.onKeyDown(keyCode, event);
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
			case R.id.accountSaveBtn: {
				// An invalid email sets the error text and stops here, so no save request is sent.
				if (!FormValidator.validateEmail(this, emailField)) {
			    	emailField.setError(getString(R.string.wrongemailpattern));
		    		break;
			    }
				
				String url = ResourceUtils.loadPropertyValue(getResources(), this,
						                     "restapi.properties", "USER_ACCOUNT_DETAILS");
				User user = new User();
				user.setName(nameField.getText().toString());
				user.setEmail(emailField.getText().toString());
				
				SaveAccountTask saveAccountTask = new SaveAccountTask();
				// The task receives the activity, the user, the url, the account, the device and the
				// action through its fields, set before execute is called.
				saveAccountTask.activity = this;
				saveAccountTask.user = user;
				saveAccountTask.url = url;
				saveAccountTask.accountId = new AccountIdProvider(this).getAccountId();
				saveAccountTask.deviceId = DeviceInfo.getDeviceId(this);
				// "save" tells the shared task which operation to run on the same URL that loads
				// the details.
				saveAccountTask.actionType = "save";
				saveAccountTask.execute();
				break;
			}
			default:;
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnStatus = false;
        switch (item.getItemId()) {
            // There is no break, so control falls into the empty default. The result is still
            // true.
            case android.R.id.home:
                Intent dealScreen = new Intent(this, IntermediateNavigationDrawerActivity.class);
    	        startActivity(dealScreen);
    	        this.finish();
                returnStatus = true;
            default: ;
        }
        return returnStatus;
    }
	
	@Override
    protected void onStart() {
    	super.onStart();
    	// Starts the analytics session here and ends it in onStop, so each visible period is one
    	// session.
    	FlurryAgent.onStartSession(this, this.getString(R.string.flurry_key));
    	EasyTracker.getInstance(this).activityStart(this);
    }
	
	@Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    	EasyTracker.getInstance(this).activityStop(this);
    }
}
