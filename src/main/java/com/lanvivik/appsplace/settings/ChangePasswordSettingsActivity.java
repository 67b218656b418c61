/*
 * Lets the user change their password by entering the current one and the new one twice. Clicking
 * the button first checks the three fields with FormValidator. Only if they pass does it disable
 * the button and start a ChangePasswordTask, whose inputs are set through public fields before
 * execute. Editing the new password clears its error, and an alert is shown at creation when there
 * is no network. Back and the home button both do a standard back.
 */
package com.lanvivik.appsplace.settings;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.persistence.ChangePasswordTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.CustomEditText;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.ResourceUtils;
import com.lanvivik.appsplace.resources.FormValidator;
import com.lanvivik.appsplace.resources.NetworkUtils;

public class ChangePasswordSettingsActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private CustomEditText currentPasswordField, newPasswordField, confirmPasswordField;
	private Button changePasswordButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.changepasssettings_layout);
	    // Keeps the keyboard hidden until the user taps a field.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon);
	    }
	    // Runs on every version, so the icon, up arrow and title are set even when the Honeycomb
	    // branch is skipped.
	    getSherlock().getActionBar().setHomeButtonEnabled(true);
	    getSherlock().getActionBar().setDisplayHomeAsUpEnabled(true);
	    getSherlock().getActionBar().setIcon(R.drawable.icon);
	    getSherlock().getActionBar().setTitle(R.string.change_pass);
	    
	    changePasswordButton = (Button)findViewById(R.id.changePwdBtn);
	    changePasswordButton.setOnClickListener(this);
	    
	    currentPasswordField = (CustomEditText)findViewById(R.id.changeCurrentPwd);
	    newPasswordField = (CustomEditText)findViewById(R.id.changeNewPwd);
	    confirmPasswordField = (CustomEditText)findViewById(R.id.changeConfirmNewPwd);
	    // Clears the new-password error after every edit, so a message from a failed check does
	    // not stay while the user retypes.
	    newPasswordField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				FormValidator.clearError(ChangePasswordSettingsActivity.this, newPasswordField);
			}
		});
	    
	    // Checked only once, in onCreate. A connection lost later is not reported here.
	    if (!NetworkUtils.isOnline(this)) {
	    	
	    	Crouton.makeText(this, getString(R.string.nonetwork), Style.ALERT).show();
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getSupportMenuInflater();
	    return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Back is handled as a plain back press, unlike the account screen, which opens the
	        // drawer activity.
	        super.onBackPressed();
			return true;
	    }else {
	    	return super.onKeyDown(keyCode, event);
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.changePwdBtn: {				
				// The task is created only when all three fields pass validation; on failure
				// nothing is sent and the button stays enabled.
				if (FormValidator.validatePasswordMatch(this, currentPasswordField,
						newPasswordField, confirmPasswordField)) {
					// Disables the button so repeated taps cannot start several tasks. The button
					// is handed to the task through submitButton.
					changePasswordButton.setEnabled(false);
					changePasswordButton.setClickable(false);
					AccountIdProvider accountIdProvider = new AccountIdProvider(this);
					ChangePasswordTask changePasswordTask = new ChangePasswordTask();
					changePasswordTask.activity = this;
					changePasswordTask.deviceId = DeviceInfo.getDeviceId(this);
					changePasswordTask.accountId = accountIdProvider.getAccountId();
					changePasswordTask.oldPassword = currentPasswordField.getText().toString();
					changePasswordTask.newPassword = newPasswordField.getText().toString();
					// The endpoint comes from the CHANGE_PWD key in restapi.properties.
					changePasswordTask.apiUrl = ResourceUtils.loadPropertyValue(getResources(), this, "restapi.properties", "CHANGE_PWD");
					changePasswordTask.submitButton = changePasswordButton;
					changePasswordTask.execute();
				}
				break;
			}
			default:;
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button does the same back press as the hardware Back key.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called on destroy to drop any croutons still showing or queued.
		Crouton.cancelAllCroutons();
	}
}
