package com.lanvivik.appsplace.persistence;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the account's email and name into the given text fields.
 */
public final class AccountDetailsTask extends AsyncTask{
	
	/** Set LOG tag. */
	private final String tag = "GetUserAccountDetailsRequestAsynkTask";
	
	/** The context. */
	public Context context;
	
	/** URL for calling to API. */
	public String url = null;

	/** AccountId of the user. */
	public String accountId;

	/** DeviceId which should be used for API calling. */
	public String deviceId;
	
	/** The action type. */
	public String actionType;
	
	/** The email field. */
	public EditText emailField;
	
	/** The name field. */
	public EditText nameField;
	
	/** The user account details. */
	private JSONObject accountDetails;
	
	/*** Post request for user account details.
	 * @return the JSON object with response to render
	 */
	private JSONObject fetchAccountDetails() {
		HttpEntity response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", accountId);
		params.put("device_id", deviceId);
		// The action type is sent as given; a null value is put in the map unchanged.
		params.put("action_type", actionType);
		try {
			response = HttpRequests.postSignedRequest(url, params, deviceId);
			if (response != null) {
				String jsonResp = ResourceUtils.readStreamToString(response.getContent());
				JSONObject json = new JSONObject(jsonResp);
				// A response without a "data" object throws JSONException, leaving accountDetails
				// null and the fields untouched.
				accountDetails = json.getJSONObject("data");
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
	protected final Object doInBackground(Object... params) {
		return fetchAccountDetails();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((JSONObject) result);
		if (accountDetails != null) {
			try {
				// If "email" is missing, the name field is not filled either, since the same try
				// block covers both.
				emailField.setText(accountDetails.getString("email"));
				nameField.setText(accountDetails.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
