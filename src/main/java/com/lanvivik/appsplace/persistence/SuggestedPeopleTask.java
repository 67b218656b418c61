package com.lanvivik.appsplace.persistence;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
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

/** Class for fetching user suggestions to follow. */
public final class SuggestedPeopleTask extends AsyncTask {

	/**  Set LOG tag. */
	private final String tag = "Get suggested people to follow";
	
	/**  Main activity. */
	public Activity activity;
	
	/**  URL for calling to API. */
	public String url = null;

	/**  AccountId of the user. */
	public String accountId;

	/**  DeviceId which should be used for API calling. */
	public String deviceId;
	
	/**  Indicates if response has suggested people to follow after parsing. */
	private boolean hasSuggestions = false;
	
	/**  List of fetched suggested people. */
	private JSONArray responseArray = null;
	
	/**  List of suggested people. */
	private List<User> suggestedUsers = new ArrayList<User>();
	
	/**  Progress layout. */
	public LinearLayout progressLayout;
	
	/**  List to render followers. */
	public ListView peopleList;

	/*** Post request for suggested people.
	 * @return the JSON object with response to render
	 */
	private JSONObject fetchSuggestedPeople() {
		HttpEntity response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("account_id", accountId);
		try {
			response = HttpRequests.postSignedRequest(url, params, deviceId);
			if (response != null) {
				String jsonResp = ResourceUtils.readStreamToString(response.getContent());
				JSONObject json = new JSONObject(jsonResp);
				if (json.has("data")) {
					// The whole data array is kept and parsed into users once the task finishes.
					responseArray = json.getJSONArray("data");
					// Only element 0 is read as a boolean here; if it is not a boolean, getBoolean
					// throws and hasSuggestions stays false.
					if (responseArray.getBoolean(0)) {
						hasSuggestions = responseArray.getBoolean(0);
					}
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
		return null;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return fetchSuggestedPeople();
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute((JSONObject) result);
		// Entries that fail to parse as users, such as a boolean flag, are skipped individually.
		if (responseArray != null) {
			for (int i = 0; i < responseArray.length(); i++) {
				try {
					User user = new User(responseArray.getJSONObject(i));
					suggestedUsers.add(user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The parsed users are shown in the given list, as FriendsAppsTask does.
		if (!suggestedUsers.isEmpty()) {
			progressLayout.setVisibility(LinearLayout.GONE);
			peopleList.setAdapter(new FollowerListAdapter(activity, suggestedUsers));
		} else {
			progressLayout.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
	
}
