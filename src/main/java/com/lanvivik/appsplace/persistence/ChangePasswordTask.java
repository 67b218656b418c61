/*
 * Sends a change-password request off the UI thread and reports the outcome on it. onPreExecute
 * logs a Flurry event, and doInBackground posts a signed request and sets success from the
 * response. On success, onPostExecute saves hasPwd as "true" and shows a dialog that opens the
 * navigation drawer activity. Otherwise it shows an alert Crouton. In both cases it re-enables
 * submitButton. The returned JSONObject is always null; the success field carries the result
 * between threads.
 */
package com.lanvivik.appsplace.persistence;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.AppsPlaceApplication;
import com.lanvivik.appsplace.IntermediateNavigationDrawerActivity;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePasswordTask extends AsyncTask<Object, Object, JSONObject>{
	
	/**
	 * The caller must set these before execute(), because they are read on the background thread.
	 */
	public String oldPassword,newPassword,deviceId,accountId;
	public Activity activity;
	public Button submitButton;
	private final String eventName="Change password request";
	public  String apiUrl=null;
	/**
	 * Written in doInBackground and read in onPostExecute; it stays false unless the server
	 * answers with data.response true.
	 */
	private boolean success=false;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
       
		FlurryAgent.logEvent(eventName);
		
	}	
		
	@Override
	protected JSONObject doInBackground(Object... params) {
		return changePassword();
	}
	

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(success)
		{
			// Records that the account now has a password, so settings will offer Change password
			// rather than Set password.
			AppsPlaceApplication.savePreference("hasPwd", "true", activity);
			new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.great_news))
			.setMessage(activity.getString(R.string.saving_account_details))
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(activity,IntermediateNavigationDrawerActivity.class));
				            activity.finish();
						}
					}).show();
		}
		else
		{
			Crouton.makeText(activity, activity.getString(R.string.pwd_not_changed), Style.ALERT).show();
		}
		
		// Runs after both success and failure.
		submitButton.setEnabled(true);
		submitButton.setClickable(true);
	}
	
	/**
	 * Posts the change password request and stores whether it succeeded
	 * @return always null
	 */
	private JSONObject changePassword() {		
		          
        // The request sends account_id, device_id, old_password and new_password.
        Map<String,String> post = new HashMap<String,String>();
                
        post.put("account_id",accountId);
        post.put("device_id", deviceId);
        post.put("old_password", oldPassword);
        post.put("new_password", newPassword);
       
		try {
			
			 
			 //connect with rest API
			 HttpEntity httpResponseEntity = HttpRequests.postSignedRequest(apiUrl, post,deviceId);									
			 // A null entity leaves success false.
			 if(httpResponseEntity != null) { 
				 
				 //Extract http response to string
				 String jsonResp = ResourceUtils.readStreamToString(httpResponseEntity.getContent());
				 // Extract JSON object from string
				 JSONObject jobj = new JSONObject(jsonResp);
				 // The expected shape is {"data": {"response": true}}; a missing data or response
				 // key leaves success false.
				 if(jobj.has("data"))
				 {
					 JSONObject jobjData = jobj.getJSONObject("data");
					 if(jobjData.has("response"))
					 {
						 success = jobjData.getBoolean("response");
					 }
					 
					 
				 }
				 
			 }


		} catch (NullPointerException npe) {
			// Exceptions are swallowed here. A NullPointerException is reported to Flurry under
			// the event name with its message, while IO and JSON errors only print stack traces.
			Map<String, String> flurryEventParams = new HashMap<String, String>();
			flurryEventParams.put(eventName, npe.getMessage());
			FlurryAgent.logEvent("Error", flurryEventParams);

		} catch(IOException e){
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
