/*
 * Finishing step of a sign-up. It takes email, password, privacy_settings and facebookId from the
 * intent extras and, on Finish, sends them with the device id, the stored push registration id and
 * the labels of non-system apps through a SignUpEmailTask to the SIGN_UP_WITH_EMAIL URL. Fields
 * stay null when there are no extras. The back key opens RegisterActivity instead of returning to
 * the previous screen.
 */
package com.lanvivik.appsplace;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lanvivik.appsplace.persistence.SignUpEmailTask;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.ResourceUtils;

public class RegisterSocialActivity extends Activity implements View.OnClickListener  {
	
	private String email;

	private String password;

	/**
	 * Received already joined into one string, and passed on unchanged.
	 */
	private String privacySettings;
	
	private Button finishButton;

	private String facebookId;
	
	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
			case android.R.id.home:
			// The home id finishes this screen through the default back handling, returning to
			// whatever screen is below. The back key instead starts a new RegisterActivity.
			RegisterSocialActivity.super.onBackPressed();
				break;
			case R.id.registerFinishBtn: 
				// The push id is read from the application's preferences under this key.
				final String registrationKey = "registrationID";
				AppsPlaceApplication.getInstance();
				final String applications = TextUtils.join(", ",
						DeviceInfo.getNonSystemAppLabels(RegisterSocialActivity.this));
				final SignUpEmailTask signUp = new SignUpEmailTask();
				final Resources resources = getResources();
				final String propertiesFile = "restapi.properties";
				final String key = "SIGN_UP_WITH_EMAIL";
				String apiUrl = ResourceUtils.loadPropertyValue(resources, this,
						propertiesFile, key);
				signUp.url = apiUrl;
				signUp.activity = RegisterSocialActivity.this;
				signUp.deviceId = DeviceInfo
						.getDeviceId(RegisterSocialActivity.this);
				signUp.email = email;
				AppsPlaceApplication.getPreferences();
				signUp.gcmRegId = AppsPlaceApplication
						.getPreference(registrationKey, this);
				signUp.password = password;
				signUp.applications = applications;
				signUp.privacySettings = privacySettings;
				signUp.facebookId = facebookId;
				signUp.execute();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_social_layout);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if(getIntent().getExtras() != null) {
			email = getIntent().getExtras().getString("email");
			password = getIntent().getExtras().getString("password");
			privacySettings = getIntent().getExtras().getString("privacy_settings");
			facebookId= getIntent().getExtras().getString("facebookId");
		}
		
		finishButton = (Button) findViewById(R.id.registerFinishBtn);
		finishButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The new RegisterActivity gets no extras, so its email, password and facebookId stay
			// null. finish removes this screen from the stack.
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
