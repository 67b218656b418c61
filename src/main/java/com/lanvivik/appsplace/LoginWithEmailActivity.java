/*
 * Signs a user in with email and password. A valid form on a connected device starts a LoginTask
 * carrying the credentials, the LOGIN_WITH URL from restapi.properties, the stored
 * "registrationID" preference and the device id. The email box suggests the device's accounts
 * whose names look like email addresses, and a checkbox switches the password field's input type.
 * The running task is kept in loginTask so onDestroy can cancel it. A broadcast receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.lanvivik.appsplace;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.lanvivik.appsplace.adapters.domain.GoogleUser;
import com.lanvivik.appsplace.persistence.LoginTask;
import com.lanvivik.appsplace.resources.CustomEditText;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.FormValidator;
import com.lanvivik.appsplace.resources.NetworkUtils;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class LoginWithEmailActivity extends Activity implements View.OnClickListener {

	private AutoCompleteTextView emailField;
	private CustomEditText passwordField;
	private Button loginButton;
	private CheckBox showPasswordCheckBox;
	private TextView forgotPasswordLink;

	private String screenName = "Login with email";

	private String email;
	/**
	 * Holds the last started login task so onDestroy can cancel it; each valid click replaces it
	 * with a new one.
	 */
	private AsyncTask<Void, Void, Void> loginTask;
	private boolean busy = false;
	private static GoogleUser googleUser = new GoogleUser();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {

		}
	};

	private static final Pattern emailPattern = Pattern
			.compile(
					"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$",
					Pattern.CASE_INSENSITIVE);

	@Override
	public void onClick(final View clicked) {
		switch (clicked.getId()) {
		case R.id.loginBtn:
			final boolean isOnline = NetworkUtils.isOnline(this);

			if (isOnline) {
				final boolean isValid = FormValidator.validateEmailOrPassword(this, emailField,
						passwordField);
				// Analytics and the task start only for a valid form; offline or invalid input
				// leaves this branch without starting anything.
				if (isValid) {
					FlurryAgent.logEvent(screenName);
					final LoginTask newLoginTask = new LoginTask();
					loginTask = newLoginTask;
					newLoginTask.activity = this;
					newLoginTask.password = passwordField.getText().toString()
							.trim();
					newLoginTask.email = emailField.getText().toString().trim();
					newLoginTask.url = ResourceUtils.loadPropertyValue(getResources(),
							this, "restapi.properties",
							"LOGIN_WITH");
					// The registration id that the Facebook login stored, as the sign-up screens read it.
					newLoginTask.gcmRegId = AppsPlaceApplication.getPreference("registrationID", this);
					newLoginTask.deviceId = DeviceInfo.getDeviceId(this);
					newLoginTask.execute();
				}
			}
			break;
		case R.id.forgotPassTxt:
			final Intent intent = new Intent(this, ForgotPasswordActivity.class);
			// Passes the trimmed email so ForgotPasswordActivity can prefill its field; an empty
			// string leaves that field as is.
			intent.putExtra("email", emailField.getText().toString().trim());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// Registered for the whole lifetime of the activity and removed in onDestroy.
		registerReceiver(receiver, new IntentFilter("com.lanvivik.concept.appsplace.DISPLAY_MESSAGE"));
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setIcon(R.drawable.icon);
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		emailField = (AutoCompleteTextView) findViewById(R.id.emailLoginTxt);

		final Account[] accounts = AccountManager.get(this).getAccounts();

		// Offer the device's e-mail accounts as suggestions
		final Set<String> emailSet = new HashSet<String>();
		// Only names matching emailPattern are kept. The HashSet drops duplicates, so the dropdown
		// order is not defined.
		for (final Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				emailSet.add(account.name);
			}
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, new ArrayList<>(
						emailSet));

		emailField.setAdapter(adapter);
		final Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		emailField.setTypeface(typeFace);

		passwordField = (CustomEditText) findViewById(R.id.passwordLoginTxt);
		loginButton = (Button) findViewById(R.id.loginBtn);
		loginButton.setOnClickListener(this);

		showPasswordCheckBox = (CheckBox) findViewById(R.id.showPass);
		showPasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton buttonView,
							final boolean isChecked) {
						if (isChecked) {
							passwordField
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {
							passwordField
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		forgotPasswordLink = (TextView) findViewById(R.id.forgotPassTxt);
		forgotPasswordLink.setOnClickListener(this);

		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			showPasswordCheckBox.setTextColor(this.getResources().getColor(
					android.R.color.black));
			forgotPasswordLink.setTextColor(this.getResources().getColor(
					android.R.color.black));
		}
	}

	@Override
	public void onDestroy() {
		// If unregisterReceiver throws IllegalArgumentException, the exception is swallowed and
		// GCMRegistrar.onDestroy is skipped, but super.onDestroy and the crouton cancel below
		// still run.
		try {
			if (loginTask != null) {
				// cancel(true) may interrupt the task's thread if it is already running.
				loginTask.cancel(true);
			}
			unregisterReceiver(receiver);
			GCMRegistrar.onDestroy(this);
		} catch (final IllegalArgumentException exception) {

		}
		super.onDestroy();
		Crouton.cancelAllCroutons();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = false;
		// Back is handled here so the return animation can be turned off with
		// overridePendingTransition(0, 0).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onBackPressed();
			overridePendingTransition(0, 0);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
}
