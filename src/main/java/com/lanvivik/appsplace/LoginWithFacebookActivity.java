/*
 * Signs the user in with Facebook, registers the device for Google Cloud Messaging push, and then
 * passes the Facebook profile and the push registration id to a login task. onCreate restores or
 * creates the active Facebook session and opens it. It also reuses a stored registration id or
 * fetches a new one on a background task. When the session reports an opened state,
 * SessionCallback fetches the "me" profile and builds a FacebookLoginTask from it, the device id,
 * a REST URL from restapi.properties and registrationId. A cancelled Facebook login closes the
 * session and returns to LaunchingActivity. onStart and onStop attach and detach the session
 * callback, bind and unbind GCMIntentService, and start and end the analytics sessions.
 */
package com.lanvivik.appsplace;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanvivik.appsplace.adapters.domain.GoogleUser;
import com.lanvivik.appsplace.gcm.GCMIntentService;
import com.lanvivik.appsplace.gcm.GcmHelper;
import com.lanvivik.appsplace.persistence.FacebookLoginTask;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.PropertiesLoader;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class LoginWithFacebookActivity extends Activity {
	
	/**
	 * One SessionCallback instance is used for restore, open and addCallback, so the same object
	 * can be removed again in onStop.
	 */
	private Session.StatusCallback statusCallback;

	/**
	 * Kept so that onDestroy can cancel a registration that is still running.
	 */
	private AsyncTask<Object, Object, Object> registrationTask;

	/**
	 * Set once the bound service connects; serviceBound records that state and gates unbindService
	 * in onStop.
	 */
	private GCMIntentService gcmService;

	private boolean serviceBound;

	private static GoogleUser googleUser = new GoogleUser();

	/**
	 * Volatile because the registration task writes it on a background thread and the Graph
	 * callback reads it on the main thread. It stays null when Play Services are unavailable, and
	 * it is the empty string until registration succeeds.
	 */
	volatile String registrationId;

	private BroadcastReceiver messageReceiver;

	GoogleCloudMessaging cloudMessaging;

	private Properties properties;

	private String scope;

	private ServiceConnection serviceConnection;
	
	/**
	 * Used both as a Flurry event name and as the parameter key when errors are logged.
	 */
	private final String logTag="Login with facebook.";

	/**
	 * The callbacks are built here so they already exist when onCreate and onStart pass them to
	 * the session and to bindService.
	 */
	public LoginWithFacebookActivity() {
		statusCallback = new SessionCallback();
		serviceBound = false;
		messageReceiver = new BroadcastReceiver() {

			@Override
			public final void onReceive(final Context context,
					final Intent intent) {

				final String message = intent.getExtras().getString("message");
			}
		};
		serviceConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(final ComponentName name,
					final IBinder service) {

				// The cast only succeeds if GCMIntentService hands out a GCMBinder from its
				// binding.
				final GCMIntentService.GCMBinder binder = (GCMIntentService.GCMBinder) service;
				gcmService = binder.getService();
				serviceBound = true;
			}

			@Override
			public final void onServiceDisconnected(final ComponentName name) {
				serviceBound = false;
			}
		};
	}

	/**
	 * The Facebook SDK calls this on each change of session state, both for the open request and
	 * for the callback added in onStart.
	 */
	private final class SessionCallback implements Session.StatusCallback {

		@Override
		public final void call(final Session session,
				final SessionState state, final Exception exception) {

			// A granted permission request moves the session to OPENED_TOKEN_UPDATED; excluding
			// that state keeps the update from re-entering this branch and starting a second
			// profile request and login.
			if( Session.getActiveSession() != null
					&& Session.getActiveSession().isOpened()
					&& !state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				final Session activeSession = Session.getActiveSession();
				final List<String> permissions = new ArrayList<String>();
				permissions.add("email");
				permissions.add("basic_info");
				activeSession.requestNewPublishPermissions(
						new Session.NewPermissionsRequest(LoginWithFacebookActivity.this,
								permissions));
				final Request request = Request.newMeRequest(activeSession,
						new Request.GraphUserCallback() {

							@Override
							public void onCompleted(final GraphUser user,
									final Response response) {

								// The response arrives later, so it only proceeds if the same
								// session is still active and open and a user was returned.
								if( ((activeSession == Session.getActiveSession())
										&& (user != null)) && activeSession.isOpened()) {
									final FacebookLoginTask loginTask = new FacebookLoginTask();
									loginTask.activity = LoginWithFacebookActivity.this;
									loginTask.deviceId = DeviceInfo.getDeviceId(LoginWithFacebookActivity.this);
									loginTask.facebookId = user.getId();
									// Falls back to the Facebook user name address when no e-mail is shared,
									// and sends none when there is no user name either
									loginTask.email = (String) user
											.getProperty("email") != null ? (String) user
											.getProperty("email") : user.getUsername() != null ? user
											.getUsername() + "@facebook.com" : null;
									loginTask.apiUrl = ResourceUtils.loadPropertyValue(
											getResources(),
											LoginWithFacebookActivity.this,
											"restapi.properties", "LOGIN_WITH");
									// The id holds whatever the registration task had written by
									// the time the profile arrived.
									loginTask.gcmRegId = registrationId;
									loginTask.execute();
								}
								// A failed request starts no login, so it says so.
								if( response.getError() != null) {
									Crouton.makeText(LoginWithFacebookActivity.this, getString(R.string.error_dialog_title),
											Style.ALERT).show();
								}

							}
						});
				request.executeAsync();
			}
			// Checked apart from the opened branch, so a cancelled login shows the dialog whatever
			// state the session reached.
			if( exception instanceof FacebookOperationCanceledException) {
				new AlertDialog.Builder(
						LoginWithFacebookActivity.this)
						.setTitle(
								LoginWithFacebookActivity.this
										.getString(R.string.hello))
						.setMessage(
								LoginWithFacebookActivity.this
										.getString(R.string.back_in_facebook_login))
						.setPositiveButton(
								R.string.got_it,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										if( Session.getActiveSession() != null) {
											Session.getActiveSession()
													.closeAndClearTokenInformation();
										}
										// After the token is cleared, the user goes back to
										// LaunchingActivity and this screen is finished.
										startActivity(new Intent(
												LoginWithFacebookActivity.this,
												LaunchingActivity.class));
										LoginWithFacebookActivity.this.finish();
									}
								}).show();
			}
		}
	}

	/**
	 * A private preferences file named after this class holds registration_id and appVersion.
	 */
	final SharedPreferences getPrefs() {

		return this.getSharedPreferences(LoginWithFacebookActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result of the Facebook login screen so the session can finish opening;
		// onCreate has already set an active session.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		// Computes the signing key hashes; the results are not used
		try {
			final PackageInfo info = this.getPackageManager().getPackageInfo(
					"com.lanvivik.appsplace", PackageManager.GET_SIGNATURES);
			for (final Signature signature : info.signatures) {
				final MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
			}
		} catch (final PackageManager.NameNotFoundException e) {
		} catch (final NoSuchAlgorithmException e) {
		}
		// An existing active session is kept. Otherwise one is restored from saved state, or
		// failing that a new one is created, and either way it is made active.
		Session session = Session.getActiveSession();
		if( session == null) {
			if( savedInstanceState != null) {
				session = Session.restoreSession(LoginWithFacebookActivity.this,
						null, statusCallback, savedInstanceState);
			}
			if( session == null) {
				session = new Session(LoginWithFacebookActivity.this);
			}
			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a cached token was found, so the session is opened from
			// it right away.
			if( Session.getActiveSession().getState()
					.equals(SessionState.CREATED_TOKEN_LOADED)) {
				Session.getActiveSession().openForRead(
						new Session.OpenRequest(this)
								.setCallback(statusCallback));
			}

		}
		// Three cases: an open session needs nothing, a not-yet-opened session such as CREATED is
		// opened for read, and a closed one is replaced by openActiveSession, which may show the
		// login UI because of the true argument.
		if( Session.getActiveSession().isOpened()) {
			// Already open: nothing to do.
		} else if( !Session.getActiveSession().isOpened()
				&& !Session.getActiveSession().isClosed()) {
			Session.getActiveSession().openForRead(
					new Session.OpenRequest(this).setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
		final Resources resources = getResources();
		properties = PropertiesLoader.loadProperties(resources, "utils.properties", this);
		scope = properties.getProperty("SCOPE");
		// Push messages that GCMIntentService relays reach this screen's receiver.
		registerReceiver(messageReceiver, new IntentFilter("com.lanvivik.concept.appsplace.DISPLAY_MESSAGE"));
		final boolean playServicesAvailable = GcmHelper.checkPlayServices(this);
		if( playServicesAvailable) {
			cloudMessaging = GoogleCloudMessaging
					.getInstance(LoginWithFacebookActivity.this);
			final SharedPreferences prefs = getPrefs();
			// A stored registration id is only reused for the same app version
			String storedRegistrationId = prefs.getString("registration_id", "");
			if( storedRegistrationId.isEmpty()) {
				storedRegistrationId = "";
			} else {
				final int storedVersion = prefs.getInt("appVersion",
						Integer.MIN_VALUE);
				if( storedVersion != GcmHelper.getAppVersion(this)) {
					storedRegistrationId = "";
				}
			}
			registrationId = storedRegistrationId;
			if( registrationId.isEmpty()) {
				// Registration does network work, so it runs off the main thread. Its result is
				// assigned to the volatile registrationId.
				registrationTask = new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(final Object... params) {

						try {
							if( cloudMessaging == null) {
								cloudMessaging = GoogleCloudMessaging
										.getInstance(LoginWithFacebookActivity.this);
							}
							// register blocks on the network. On success the id and the current
							// app version are saved together, so the next onCreate can reuse the
							// id.
							registrationId = cloudMessaging
									.register("YOUR_GCM_SENDER_ID");
							final SharedPreferences prefs = getPrefs();
							final String regId = registrationId;
							final int appVersion = GcmHelper
									.getAppVersion(LoginWithFacebookActivity.this);
							final SharedPreferences.Editor editor = prefs.edit();
							editor.putString("registration_id", regId);
							editor.putInt("appVersion", appVersion);
							editor.commit();
						} catch (final IOException ex) {
							// On IOException nothing is saved and registrationId stays empty, so
							// the next onCreate tries again; the failure goes to Flurry.
							final Map<String, String> eventParams = new HashMap<String, String>();
							eventParams.put(logTag, ex.getMessage());
							FlurryAgent.logEvent("Error registering to GCM: ",
									eventParams);
						}
						return registrationId;
					}
				}.execute(null, null, null);
			}
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		try {
			if( registrationTask != null) {
				// cancel(true) may interrupt a registration that is still blocked in register.
				registrationTask.cancel(true);
			}
			if( messageReceiver != null) {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; that exception is caught below and logged. Setting the field to null
				// stops a second onDestroy from unregistering again.
				unregisterReceiver(messageReceiver);
				GCMRegistrar.onDestroy(this);
				messageReceiver = null;
			}
		} catch (final IllegalArgumentException e) {
			final Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put(logTag, e.getMessage());
			FlurryAgent.logEvent("Error with facebook login:", eventParams);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Play Services are checked again each time the screen comes back into view.
		GcmHelper.checkPlayServices(this);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {

		super.onSaveInstanceState(outState);
		// Saves the session state so that restoreSession in onCreate can rebuild it after the
		// activity is recreated.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	@Override
	public void onStart() {

		super.onStart();
		// Paired with removeCallback in onStop, so state changes only reach this screen while it
		// is started.
		Session.getActiveSession().addCallback(statusCallback);
		// serviceBound only turns true in onServiceConnected, and onStop unbinds only when it is
		// true.
		bindService(new Intent(this, GCMIntentService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		FlurryAgent.onStartSession(this,
				getString(R.string.flurry_key));
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.logEvent(logTag);
	}

	@Override
	public void onStop() {

		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
		if( serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
}
