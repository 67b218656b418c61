/*
 * Sets up the form, and on a click checks the two fields with FormValidator; only if they pass
 * does it lock the button and send the new password to the change-password endpoint through a
 * ChangePasswordTask.
 */
package com.lanvivik.appsplace.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.persistence.ChangePasswordTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.CustomEditText;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.FormValidator;
import com.lanvivik.appsplace.resources.ResourceUtils;

/**
 * Sets a first password for an account that has none (one made through Facebook).
 */
public class SetPasswordSettingsActivity extends SherlockActivity implements View.OnClickListener {
	/**
	 * Both fields and the button are looked up once in onCreate and reused by onClick.
	 */
	private CustomEditText newPasswordField, confirmPasswordField;
	private Button setPasswordButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpasssettings_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.set_pass);

		newPasswordField = (CustomEditText) findViewById(R.id.setNewPwd);
		confirmPasswordField = (CustomEditText) findViewById(R.id.setConfirmNewPwd);
		setPasswordButton = (Button) findViewById(R.id.setPwdBtn);
		setPasswordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (FormValidator.validateNewPassword(this, newPasswordField, confirmPasswordField)) {
			// The button stops taking clicks before the request goes out, so a second tap cannot
			// send a second request while this one runs.
			setPasswordButton.setEnabled(false);
			setPasswordButton.setClickable(false);
			// The account has no password yet, so there is no current one to send.
			ChangePasswordTask task = new ChangePasswordTask();
			task.activity = this;
			task.deviceId = DeviceInfo.getDeviceId(this);
			task.accountId = new AccountIdProvider(this).getAccountId();
			task.oldPassword = "";
			task.newPassword = newPasswordField.getText().toString();
			// Same CHANGE_PWD endpoint as a password change, with the empty old password set
			// above.
			task.apiUrl = ResourceUtils.loadPropertyValue(getResources(), this, "restapi.properties", "CHANGE_PWD");
			// The task receives the disabled button; nothing in this activity turns it back on.
			task.submitButton = setPasswordButton;
			task.execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow acts like the back key.
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
