package com.lanvivik.appsplace.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.AppDescriptionActivity;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AppDescriptionTask.
 */
public final class AppDescriptionTask extends AsyncTask {
	
	/**  Set LOG tag. */
	private final String tag = "GetAppDescriptionRequestAsynkTask";

	/**  Main context to pass. */
	public Context context;
	
	/**  URL for calling to API. */
	public String url = null;

	/**  AccountId of the user. */
	public String accountId;

	/**  DeviceId which should be used for API calling. */
	public String deviceId;
	
	/**  Apps package name. */
	public String bundleId;
	
	/**  Android application object. */
	private AndroidApp app = null;
	
	/*** Post request for app description.
	 * @return the JSON object with response to render
	 */
	private JSONObject fetchAppDescription() {
		// Fetches one app's description by package name and opens its description screen.
		HttpEntity response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", accountId);
		params.put("device_id", deviceId);
		params.put("bundle_id", bundleId);
		try {
			response = HttpRequests.postSignedRequest(url, params, deviceId);
			if (response != null) {
				String jsonResp = ResourceUtils.readStreamToString(response.getContent());
				JSONObject json = new JSONObject(jsonResp);
				if (json.has("data")) {
					JSONObject data  = json.getJSONObject("data");
					// The byte argument picks a separate AndroidApp constructor from the one used
					// for list entries.
					app = new AndroidApp(data, (byte) 0);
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
		// Always null; the parsed app is handed over through the app field.
		return null;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return fetchAppDescription();
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute((JSONObject) result);
		// If the request or parsing fails, nothing is opened and the user gets no message.
		if (app != null) {
			Intent intent = new Intent(context, AppDescriptionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("androidApp", app);
			// Passes the caller's class name so the description screen can know where it was
			// opened from.
			intent.putExtra("context", context.getClass().getName());
			intent.putExtras(bundle);
			// A context that is not an activity (the widget's receiver) starts it in a new task.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
	
}
