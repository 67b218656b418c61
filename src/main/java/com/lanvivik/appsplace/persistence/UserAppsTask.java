/*
 * Loads the apps linked to an account and shows in a grid only those whose package is installed on
 * this device, or an empty message when the server returns none. onPreExecute shows the progress
 * layout. doInBackground stores the "data" array. onPostExecute filters it, binds a
 * UserAppsAdapter and hides both progress views on either branch. The caller must set the url,
 * ids, activity and all views before execute.
 */
package com.lanvivik.appsplace.persistence;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.UserAppsAdapter;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class UserAppsTask.
 */
public final class UserAppsTask extends AsyncTask {

	/**  Set LOG tag. */
	private String tag = "GetUserAppsRequestAsynkTask";

	/**  Main activity. */
	public Activity activity;
	
	/**  URL for calling to API. */
	public String url = null;

	/**  AccountId of the user. */
	public String accountId;

	/**  DeviceId which should be used for API calling. */
	public String deviceId;
	
	/**  List of apps collected from API. */
	private JSONArray appsJson = null;

	/**  List of apps for user. */
	private List<AndroidApp> userApps = new ArrayList<AndroidApp>();

	/**  Progressbar on layout. */
	public ProgressBar progressBar;
	
	/**  Progress layout. */
	public RelativeLayout progressLayout;
	
	/**  Empty layout. */
	public RelativeLayout emptyLayout;

	/**  Empty layout text. */
	public TextView emptyText;
	
	/**  List to render apps. */
	public GridView appsGrid;

	/*** Post request for user apps.
	 * @return the JSON object with response to render
	 */
	private JSONObject fetchUserApps() {
		HttpEntity response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", accountId);
		params.put("device_id", deviceId);
		try {
			response = HttpRequests.postSignedRequest(url, params, deviceId);
			if (response != null) {
				String jsonResp = ResourceUtils.readStreamToString(response.getContent());
				JSONObject json = new JSONObject(jsonResp);
				// A missing or non-array "data" throws JSONException. That leaves appsJson null,
				// and onPostExecute then shows the empty message.
				appsJson = json.getJSONArray("data");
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
		// Always null: the result is passed through appsJson.
		return null;
	}

	/**
	 * Flash progress bar.
	 * 
	 * @param bar
	 *            the bar
	 */
	private static void flashProgressBar(ProgressBar bar) {
		// A visible bar is set INVISIBLE and then VISIBLE again within one call. A bar that is not
		// visible is left untouched.
		if (bar.getVisibility() == ProgressBar.VISIBLE) {
			bar.setVisibility(ProgressBar.INVISIBLE);
			bar.setVisibility(ProgressBar.VISIBLE);
		}
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return fetchUserApps();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((JSONObject) result);
		if (appsJson != null && appsJson.length() > 0) {
			List<String> installedApps = DeviceInfo.getNonSystemPackageNames(activity);
			for (int i = 0; i < appsJson.length(); i++) {
				try {
					AndroidApp tempApp = new AndroidApp(appsJson.getJSONObject(i));
					// Only apps already installed are kept, so a non-empty reply can still produce
					// an empty grid.
					if (installedApps.contains(tempApp.getBundleId())) {
						userApps.add(tempApp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			appsGrid.setVisibility(View.VISIBLE);
			appsGrid.setAdapter(new UserAppsAdapter(activity, userApps));
		} else {
			// A null or empty array hides the grid and shows the nouserapps text in the empty
			// layout.
			appsGrid.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText(activity.getString(R.string.nouserapps));
		}
		// Runs after either branch, so both progress views are hidden whenever onPostExecute runs.
		progressBar.setVisibility(android.widget.ProgressBar.GONE);
		progressLayout.setVisibility(RelativeLayout.GONE);
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		progressLayout.setVisibility(RelativeLayout.VISIBLE);
		UserAppsTask.flashProgressBar(progressBar);
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		super.onProgressUpdate((String[]) values);
		// Each progress update toggles the bar again through flashProgressBar.
		UserAppsTask.flashProgressBar(progressBar);
	}

}
