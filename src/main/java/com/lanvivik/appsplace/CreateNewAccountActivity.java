/*
 * Runs the email sign-up screen. onCreate reads the optional Facebook extras and wires up the
 * create-account button and the show-password box. A button tap checks connectivity and validates
 * the email and password through FormValidator. It then fills a SignUpEmailTask with the REST URL
 * from restapi.properties, the device ID, the trimmed credentials, the stored registration ID and
 * the installed package list, and executes it. Without a network, a Crouton alert is shown
 * instead. onStart and onStop pair the Flurry and Google Analytics sessions.
 */
package com.lanvivik.appsplace;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.persistence.SignUpEmailTask;
import com.lanvivik.appsplace.resources.CustomEditText;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.FormValidator;
import com.lanvivik.appsplace.resources.NetworkUtils;
import com.lanvivik.appsplace.resources.ResourceUtils;

/**
 * Activity for Email Client Signup
 *
 */
public class CreateNewAccountActivity extends Activity implements OnClickListener{
	/**
	 * Used as the Flurry event name on every start, and again on each submit that passes
	 * validation.
	 */
	private String title = "Create new account";

	private CustomEditText emailField;
	private CustomEditText passwordField;
	private Button createAccountButton;
	private CheckBox showPasswordBox;
	/**
	 * Stays null when the intent has no extras. With extras, getBoolean gives false when the key
	 * is absent.
	 */
	private Boolean fromFacebook;
	/**
	 * Passed unchanged to the sign-up task; it is null when the intent has no extras.
	 */
	private String facebookId;

	////////////////////////////////////////////////////////////////////////////////////////
	///// Overridden methods of the activity's life cycle
	////////////////////////////////////////////////////////////////////////////////////////
	@SuppressLint("NewApi")@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_account);
		
		// ActionBar 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// getActionBar exists only from API 11 on, so the icon is set only on those versions.
			this.getActionBar().setIcon(R.drawable.icon); //specific to Android 3.0...
		}

		// Keep the soft keyboard hidden when the activity starts
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if(getIntent().getExtras() != null) {
			facebookId = getIntent().getExtras().getString("facebookId");
			fromFacebook = getIntent().getExtras().getBoolean("from_facebook");
		}
		
		emailField = (CustomEditText) findViewById(R.id.emailNewAccountTxt);
		passwordField = (CustomEditText) findViewById(R.id.passwordNewAccountTxt);

		createAccountButton = (Button) findViewById(R.id.createAccountBtn);
		createAccountButton.setOnClickListener(this);

		showPasswordBox = (CheckBox) findViewById(R.id.showPass);
		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
					passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any Crouton alerts still queued or showing for this screen.
		Crouton.cancelAllCroutons();
	}


	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		EasyTracker.getInstance(this).activityStart(this);
		// Log this screen to Flurry
		FlurryAgent.logEvent(title);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.createAccountBtn:

			if(NetworkUtils.isNetworkAvailable(this)){
				if(FormValidator.validateEmailAndPassword(this, emailField, passwordField)) {
					// Log this screen to Flurry
					FlurryAgent.logEvent(title);
					// Create the application instance if it does not exist yet
					AppsPlaceApplication.ensureInstance();
					// Joins the non-system package names with ", ", so two packages give "first,
					// second".
					String installedPackages = TextUtils.join(", ", DeviceInfo.getNonSystemPackageNames(this));
	
					SignUpEmailTask signUpEmailTask = new SignUpEmailTask();
					signUpEmailTask.url = ResourceUtils.loadPropertyValue(getResources(), this, "restapi.properties",
							"SIGN_UP_WITH_EMAIL");
					signUpEmailTask.activity = this;
					signUpEmailTask.deviceId = DeviceInfo.getDeviceId(this);
					signUpEmailTask.email = emailField.getText().toString().trim();
					AppsPlaceApplication.getInstance();
					// Reads the saved "registrationID" preference, which is null when it was never
					// stored.
					signUpEmailTask.gcmRegId = AppsPlaceApplication.getPreference("registrationID", this);
					signUpEmailTask.password = passwordField.getText().toString().trim();
					signUpEmailTask.applications = installedPackages;
					signUpEmailTask.privacySettings = "";
					signUpEmailTask.facebookId = facebookId;
					// Runs the task once, with every field assigned above; privacySettings is sent
					// empty.
					signUpEmailTask.execute();
					
				}
				
			} else {
				// Offline, no form check or request happens, and this alert is the only feedback.
				Crouton.makeText(this, getString(R.string.nonetwork), Style.ALERT).show();
			}
			break;

		default:
			break;
		}
	}

	// ////////////////////////////////////
	// KeyListener
	// ///////////////////////////////////
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// if key board back key is clicked
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves the screen without the default exit animation. Returning true stops the
			// key event from going any further.
			super.onBackPressed();
			this.overridePendingTransition(0, 0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
