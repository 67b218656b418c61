/*
 * Signs a user in by email and password. onPreExecute collects the installed non-system package
 * names. requestLogin posts them with the credentials, GCM registration id and device id, then
 * copies the account id, new-device flag and Facebook id from the reply into fields. onPostExecute
 * stores the account details and opens either the account-setup screen or the navigation screen,
 * finishing the login activity, or shows an alert when no account id came back. The public fields
 * must be set before execute.
 */
package com.lanvivik.appsplace.persistence;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.AppsPlaceApplication;
import com.lanvivik.appsplace.CreateNewAccountActivity;
import com.lanvivik.appsplace.IntermediateNavigationDrawerActivity;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class LoginTask.
 * 
 * Request with user credentials and GCM registration ID, gets the account ID and stores it
 */
public final class LoginTask extends AsyncTask {

	/**  Set LOG tag. */
	private final String tag = "LoginAsynkTask";

	/**  Main activity, bundle passed. */
	public Activity activity;

	/**  Email of the user. */
	public String email;
	
	/**  User password. */
	public String password;
	
	/** GCM registration ID. */
	public String gcmRegId;
	
	/** API URL. */
	public String url = null;
	
	/** DeviceId. */
	public String deviceId;
	
	/** List of all user applications. */
	private String applications;
	
	/** User account ID. */
	private String accountId = null;
	
	/** Indicates if user logged in from new device. */
	private boolean newDevice = false;
	
	/** Facebook ID of the user. */
	private String facebookId;
	
	/*** Post request for user login.
	 * @return the JSON object with response to render
	 */
	private JSONObject requestLogin() {
		HttpEntity response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		params.put("gcm_regid", gcmRegId);
		params.put("device_id", deviceId);
		// applications is only filled in onPreExecute, which runs before doInBackground, so
		// requestLogin depends on that order.
		params.put("applications", applications.toString());
		try {
			response = HttpRequests.postSignedRequest(url, params, deviceId);
			if (response != null) {
				String jsonResp = ResourceUtils.readStreamToString(response.getContent());
				JSONObject json = new JSONObject(jsonResp);
				if (json.has("data")) {
					JSONObject data  = json.getJSONObject("data");
					// Each key is optional: a missing account_id or facebook_id gives null, and a
					// missing new_device gives false.
					accountId = data.has("account_id") ? data.getString("account_id") : null;
					newDevice = data.has("new_device") ? data.getBoolean("new_device") : false;
					facebookId = data.has("facebook_id") ? data.getString("facebook_id") : null;
				}
			}
		} catch (NullPointerException e) {
			Map<String, String> errorParams = new HashMap<String, String>();
			errorParams.put(tag, e.getMessage());
			FlurryAgent.logEvent("Error", errorParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always null: the results travel through the fields.
		return null;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return requestLogin();
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute((JSONObject) result);
		// A null accountId covers every failure path, including a null response, an absent "data"
		// object and any caught exception.
		if (accountId != null) {
			AccountIdProvider accountProvider = new AccountIdProvider(activity);
			accountProvider.saveAppsPlaceInfo(accountId, facebookId, gcmRegId, email);
			// A login flagged as coming from a new device goes to CreateNewAccountActivity. In
			// both branches, finish removes the login screen from the back stack.
			if (newDevice) {
				Intent intent = new Intent(activity, CreateNewAccountActivity.class);
				activity.startActivity(intent);
				activity.finish();
			} else {
				AppsPlaceApplication.getInstance();
				AppsPlaceApplication.getPreferences();
				// Stores the "emaillogin" preference before the navigation drawer screen is
				// opened.
				AppsPlaceApplication.savePreference("emaillogin", "emaillogin", activity);
				Intent intent = new Intent(activity, IntermediateNavigationDrawerActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		} else {
			Crouton.makeText(activity, activity.getString(R.string.wrong_login_details), Style.ALERT).show();
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		AppsPlaceApplication.getInstance();
		// Runs on the UI thread before the request. For example, packages p1 and p2 are joined
		// into the single string "p1, p2".
		applications = TextUtils.join(", ", DeviceInfo.getNonSystemPackageNames(activity));
	}
	
}
