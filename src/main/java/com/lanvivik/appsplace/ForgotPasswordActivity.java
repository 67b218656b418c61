/*
 * Collects an e-mail address and, after the user confirms in a dialog, starts a ForgotPasswordTask
 * that sends it with the device id to the FORGOT_PASSWORD endpoint read from restapi.properties. A
 * click on the reset button first passes a network check and email validation; offline users get
 * an alert banner instead. The field can be prefilled from an "email" intent extra. Each start
 * opens an analytics session that onStop closes.
 */
package com.lanvivik.appsplace;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.persistence.ForgotPasswordTask;
import com.lanvivik.appsplace.resources.CustomEditText;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.FormValidator;
import com.lanvivik.appsplace.resources.NetworkUtils;
import com.lanvivik.appsplace.resources.ResourceUtils;

public class ForgotPasswordActivity extends Activity implements
		View.OnClickListener {

	private CustomEditText emailField;
	private Button resetButton;

	private String screenName = "Forgot Password Activity";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetPwdBtn:
			if (NetworkUtils.isOnline(this)) {
				// An invalid address stops here with no dialog; only a valid one hides the
				// keyboard and asks for confirmation.
				if (FormValidator.validateEmail(this, emailField)) {
					final InputMethodManager imm = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

					final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							this);
					dialogBuilder.setTitle(getString(R.string.reset_pwd_info));
					// Not cancelable, so the dialog closes only through OK or Cancel.
					dialogBuilder
							.setMessage(getString(R.string.are_you_sure))
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											// A new task is built on each confirmation, and its
											// public fields are filled before execute() is called;
											// the email text is taken when OK is pressed.
											ForgotPasswordTask forgotTask = new ForgotPasswordTask();
											forgotTask.activity = ForgotPasswordActivity.this;
											forgotTask.email = emailField
													.getText().toString();
											forgotTask.apiUrl = ResourceUtils
													.loadPropertyValue(getResources(),
															ForgotPasswordActivity.this,
															"restapi.properties",
															"FORGOT_PASSWORD");
											forgotTask.deviceId = DeviceInfo
													.getDeviceId(ForgotPasswordActivity.this);
											forgotTask.execute();
										}

									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											dialog.cancel();
										}
									});

					final AlertDialog alert = dialogBuilder.create();
					alert.show();
				}
			} else {
				Crouton.makeText(this, getString(R.string.nonetwork),
						Style.ALERT).show();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setIcon(R.drawable.icon);
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		emailField = (CustomEditText) findViewById(R.id.emailForgotPwdTxt);

		resetButton = (Button) findViewById(R.id.resetPwdBtn);
		resetButton.setOnClickListener(this);

		// LoginWithEmailActivity sends its trimmed email field here; an empty string leaves the
		// field untouched.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			final String email = bundle.getString("email");
			if (email.length() > 0) {
				emailField.setText(email);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued no-network alerts so none appears after the activity is gone.
		Crouton.cancelAllCroutons();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled;
		// Returning true after onBackPressed() stops the default key handling from acting on the
		// same press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onBackPressed();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry and EasyTracker sessions open here and close in onStop, so each visible period is
		// measured once; the screen name is logged as an event on every start.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.logEvent(screenName);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
}
