/*
 * Acts as the entry screen. onCreate starts the tracking SDKs, then sends a user with a stored
 * "emaillogin" preference or an open Facebook session straight to
 * IntermediateNavigationDrawerActivity. Otherwise the buttons lead to Facebook login, account
 * creation or email login, and each of these finishes this activity. Every click also schedules
 * EveryDayDealService to run daily through AlarmManager. The trackers created in onCreate are used
 * again in onPause, onResume and onDestroy.
 */
package com.lanvivik.appsplace;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.ironsource.mobilcore.MobileCore;
import com.lanvivik.appsplace.resources.SessionTracker;
import com.lanvivik.appsplace.service.EveryDayDealService;
import com.kochava.android.tracker.Feature;
import com.mobileapptracker.MobileAppTracker;

import java.util.Calendar;
import java.util.HashMap;

public class LaunchingActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	private Button newAccountButton;
	private TextView loginButton;
	private LoginButton facebookLoginButton;

	private final String screenName = "Launching AppsPlace";

	private Feature kochavaTracker;
	public MobileAppTracker mobileTracker = null;

	private UiLifecycleHelper lifecycleHelper;
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(final Session session, final SessionState state,
				final Exception exception) {

		}
	};

	@Override
	public void onClick(final View clicked) {
		// Schedule the daily deal service
		final Intent alarmIntent = new Intent(getApplicationContext(),
				EveryDayDealService.class);
		// Request code 0 and an equal intent give the same PendingIntent each time, so
		// AlarmManager replaces the earlier alarm instead of adding one per click. The first run
		// is now, then every INTERVAL_DAY, and RTC_WAKEUP wakes the device for it.
		final PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, alarmIntent, 0);
		final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance()
				.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

		// Each branch finishes this activity so Back does not return to the launch screen; the
		// account and email paths also set CLEAR_TOP and drop the transition animation.
		switch (clicked.getId()) {
		case R.id.fbLoginBtn:
			final Intent loginIntent = new Intent(this,
					LoginWithFacebookActivity.class);
			startActivity(loginIntent);
			finish();
			break;
		case R.id.newAccount:
			final Intent newAccountIntent = new Intent(this,
					CreateNewAccountActivity.class);
			newAccountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newAccountIntent);
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.loginBtn:
			final Intent intent = new Intent(this,
					LoginWithEmailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tracking SDK setup
		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG);
		Feature.e();
		Feature.d();
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("kochava_app_id", "YOUR_KOCHAVA_APP_ID");
		map.put("currency", "USD");
		kochavaTracker = new Feature(this, map);

		mobileTracker = SessionTracker
				.startTracking(LaunchingActivity.this, screenName);

		AppsPlaceApplication.ensureInstance();
		AppsPlaceApplication.getPreferences();

		// Either route counts as logged in below: any non-null stored email, or an active Facebook
		// session that is opened.
		final String gmailUserEmail = AppsPlaceApplication.getPreference(
				"emaillogin", this);

		// If the user is already logged in, go straight to the main screen.
		if (gmailUserEmail != null
				|| (Session.getActiveSession() != null && Session
						.getActiveSession().isOpened())) {
			final Intent mainIntent = new Intent(this,
					IntermediateNavigationDrawerActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			overridePendingTransition(0, 0);
			// finish() only schedules the close; the rest of onCreate still runs, so the layout
			// and listeners are set up on this path too.
			finish();
		}

		setContentView(R.layout.activity_main);
		// Created after setContentView and given the saved state so the Facebook session can be
		// restored.
		lifecycleHelper = new UiLifecycleHelper(this, statusCallback);
		lifecycleHelper.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getSupportActionBar().hide();

		newAccountButton = (Button) findViewById(R.id.newAccount);
		newAccountButton.setOnClickListener(this);

		loginButton = (TextView) findViewById(R.id.loginBtn);
		loginButton.setOnClickListener(this);

		facebookLoginButton = (LoginButton) findViewById(R.id.fbLoginBtn);
		facebookLoginButton.setOnClickListener(this);

		// API 10 and below get white text on both buttons; newer versions keep the layout's
		// colors.
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			loginButton.setTextColor(getResources().getColor(
					android.R.color.white));
			newAccountButton.setTextColor(getResources().getColor(
					android.R.color.white));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		kochavaTracker.b();
	}

	@Override
	protected void onPause() {
		super.onPause();
		kochavaTracker.b();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mobileTracker is set in onCreate, so onResume depends on it having run.
		mobileTracker.measureSession();
		kochavaTracker.a();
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
