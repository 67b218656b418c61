/*
 * Loads the user's friends with a signed POST and shows them in a list, or shows an empty layout
 * when there are none. The caller sets the url, ids, activity and views before execute.
 * doInBackground stores the "data" array in friendsJson. onPostExecute, on the UI thread, turns
 * each element into a User and attaches a FollowerListAdapter.
 */
package com.lanvivik.appsplace.persistence;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.lanvivik.appsplace.adapters.FollowerListAdapter;
import com.lanvivik.appsplace.adapters.domain.User;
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
 * The Class FriendsAppsTask.
 */
public final class FriendsAppsTask extends AsyncTask {
	
	/**  Set LOG tag. */
	private final String tag = "Get user friends apps";
	
	/**  Main activity. */
	public Activity activity;
	
	/**  URL for calling to API. */
	public String url = null;

	/**  AccountId of the user. */
	public String accountId;

	/**  DeviceId which should be used for API calling. */
	public String deviceId;
	
	/**  List of users fetched from API. */
	private JSONArray friendsJson = null;
	
	/**  List of parsed users. */
	private List<User> friends = new ArrayList<User>();
	
	/**  Empty layout. */
	public LinearLayout emptyLayout;
	
	/**  List to render followers. */
	public ListView friendsList;
	
	/*** Post request for user friends apps.
	 * @return the JSON object with response to render
	 */
	private JSONObject fetchFriendsApps() {
		HttpEntity response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", accountId);
		params.put("device_id", deviceId);
		try {
			response = HttpRequests.postSignedRequest(url, params, deviceId);
			if (response != null) {
				String jsonResp = ResourceUtils.readStreamToString(response.getContent());
				JSONObject json = new JSONObject(jsonResp);
				// A missing "data" key or a value that is not an array throws JSONException, which
				// leaves friendsJson null so the empty layout is shown.
				friendsJson = json.getJSONArray("data");
			}
		} catch (NullPointerException e) {
			// A NullPointerException, for example from a null url, is reported to Flurry as an
			// "Error" event whose parameter key is the tag and whose value is the exception
			// message.
			Map<String, String> errorParams = new HashMap<String, String>();
			errorParams.put(tag, e.getMessage());
			FlurryAgent.logEvent("Error", errorParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always null: the parsed array reaches onPostExecute through friendsJson instead.
		return null;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return fetchFriendsApps();
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute((JSONObject) result);
		if (friendsJson != null && friendsJson.length() > 0) {
			for (int i = 0; i < friendsJson.length(); i++) {
				try {
					// Each element is turned back into a JSON string and mapped by Gson. If
					// reading an element throws JSONException, that element is skipped, so friends
					// can hold fewer users than friendsJson has entries.
					User user = new Gson().fromJson(friendsJson.get(i).toString(), User.class);
					friends.add(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The empty layout is hidden whenever the array was non-empty, even if every element
			// failed to parse and the adapter gets an empty list.
			emptyLayout.setVisibility(LinearLayout.GONE);
			FollowerListAdapter adapter = new FollowerListAdapter(activity, friends);
			friendsList.setAdapter(adapter);
		} else {
			emptyLayout.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
	
}
