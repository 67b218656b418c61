/*
 * Requests a password reset for an email address in the background. doInBackground posts the email
 * and device id as a signed request and sets success when data.response is true. onPostExecute
 * then shows a dialog whose OK button opens the email login screen and finishes the current
 * activity. If the request did not succeed, it shows an alert Crouton instead. The returned
 * JSONObject is always null.
 */
package com.lanvivik.appsplace.persistence;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.LoginWithEmailActivity;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForgotPasswordTask extends AsyncTask<Object, Object, JSONObject>{
	
	private final String logTag = "ForgotPasswordRequestAsynkTask";
	/**
	 * The caller must set these before execute().
	 */
	public String email,deviceId;
	public Activity activity;
	public  String apiUrl=null;
	/**
	 * Written on the background thread and read in onPostExecute; it stays false on a null entity,
	 * a missing key or any caught exception.
	 */
	private boolean success=false;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}	
		
	@Override
	protected JSONObject doInBackground(Object... params) {
		return requestPasswordReset();
	}
	

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(success)
		{
			// On OK, the email login screen opens and the current activity finishes.
			new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.great_news))
			.setMessage(activity.getString(R.string.pwd_changed))
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(activity, LoginWithEmailActivity.class));
				            activity.finish();
						}
					}).show();
		}
		else
		{
	           Crouton.makeText(activity,
				 		   	activity.getString(R.string.pwd_email_not_sent), Style.ALERT).show();
			
		}
	}
	
	/**
	 * Posts the password reset request and stores whether it succeeded
	 * @return always null
	 */
	private JSONObject requestPasswordReset() {		
		          
        Map<String,String> post = new HashMap<String,String>();
                
        post.put("email",email);
        post.put("device_id", deviceId);
       
		try {
			
			 
			 //connect with rest API
			 HttpEntity httpResponseEntity = HttpRequests.postSignedRequest(apiUrl, post,deviceId);									
			 if(httpResponseEntity != null) { 
				 
				 //Extract http response to string
				 String jsonResp = ResourceUtils.readStreamToString(httpResponseEntity.getContent());
				 // Extract JSON object from string
				 JSONObject jobj = new JSONObject(jsonResp);
				 // The expected shape is {"data": {"response": true}}; any other shape leaves
				 // success false.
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
			// A NullPointerException is reported to Flurry under logTag; IO and JSON errors only
			// print stack traces.
			Map<String, String> flurryEventParams = new HashMap<String, String>();
			flurryEventParams.put(logTag, npe.getMessage());
			FlurryAgent.logEvent("Error", flurryEventParams);

		} catch(IOException e){
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
