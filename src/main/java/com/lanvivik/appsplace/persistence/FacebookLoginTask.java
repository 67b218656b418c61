/*
 * Logs in with a Facebook id in the background and routes the user according to the server's
 * answer. onPreExecute collects the names of the device's non-system packages. doInBackground
 * posts them with the Facebook id, GCM registration id, device id and email as a signed request.
 * It then parses data into either a new_device flag or an account id plus a has_password flag.
 * onPostExecute takes one of three paths: a known account is stored and the navigation drawer
 * opens; a new device goes to account creation carrying the Facebook id; any other outcome closes
 * the Facebook session and shows a dialog that returns to the launching activity.
 */
package com.lanvivik.appsplace.persistence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.AppsPlaceApplication;
import com.lanvivik.appsplace.CreateNewAccountActivity;
import com.lanvivik.appsplace.IntermediateNavigationDrawerActivity;
import com.lanvivik.appsplace.LaunchingActivity;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookLoginTask extends AsyncTask<Object, Object, JSONObject>{
	
	private final String logTag = "FacebookLoginAsynkTask";
	/**
	 * The caller must set these before execute().
	 */
	public String facebookId,gcmRegId,deviceId,email;
	/**
	 * Package names joined with ", ", for example "com.a, com.b"; set in onPreExecute.
	 */
	private String applications;
	public  String apiUrl=null;
	/**
	 * These three are filled from the response in doInBackground and read in onPostExecute.
	 * accountId stays null when the response carries new_device or the request fails.
	 */
	private boolean hasPassword = false;
	private String accountId = null;
	private boolean newDevice = false;
	
	public Activity activity;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AppsPlaceApplication.getInstance();
    	// Read on the UI thread before the request.
    	applications = TextUtils.join(", ", com.lanvivik.appsplace.resources.DeviceInfo.getNonSystemPackageNames(activity));
		
	}	
		
	@Override
	protected JSONObject doInBackground(Object... params) {
		return login();
	}
	

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A non-null accountId means the account_id branch of the parse ran, so hasPassword came
		// from the same response.
		if(accountId != null) {
        	
        	// "false" makes the settings offer to set a first password.
        	AppsPlaceApplication.getInstance();
        	AppsPlaceApplication.getPreferences();
        	AppsPlaceApplication.savePreference("hasPwd", String.valueOf(hasPassword), activity);
        	AccountIdProvider idProvider = new AccountIdProvider(activity);
    		// Only the account id and the GCM registration id are passed; the other two arguments
    		// are null.
    		idProvider.saveAppsPlaceInfo(accountId,null,gcmRegId, null);
    		AppsPlaceApplication.getInstance();
    		AppsPlaceApplication.getPreferences();
    		// SettingsFragment's logout saves null for this same key.
    		AppsPlaceApplication.savePreference("emaillogin","emaillogin",activity);
    		AppsPlaceApplication.getPreferences();
    		AppsPlaceApplication.savePreference("registrationID", gcmRegId,activity);
			
            activity.startActivity(new Intent(activity,IntermediateNavigationDrawerActivity.class));
            activity.finish();
        } else {
        	// newDevice is true only when the response carried new_device set to true.
        	if(newDevice)
        	{
        		// Opens account creation with the Facebook id and from_facebook=true as extras.
        		activity.startActivity(new Intent(activity,CreateNewAccountActivity.class).putExtra("facebookId", facebookId).putExtra("from_facebook", true));
	            activity.finish();
        	}else{
	        	// Failure path: any Facebook session that is still open is closed and its token
	        	// cleared before the dialog is shown.
	        	Session session = Session.getActiveSession();
        	    if(session!=null){	  
	        	    if(!session.isClosed()){
	        	      session.closeAndClearTokenInformation();
	        	      }
	        	}
	        	 // The dialog cannot be cancelled, so OK is the only way out, and it opens
	        	 // LaunchingActivity.
	        	 AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
	        	 dialog.setTitle(activity.getString(R.string.login));
	        	 dialog.setMessage(activity.getString(R.string.error_dialog_title))
	        	        .setCancelable(false)
	        	        .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
	        	        public void onClick( final DialogInterface dialog, final int id) {	        	        
	        	        	activity.startActivity(new Intent(activity,LaunchingActivity.class));
	        	        	activity.finish();
        	        	
	        	        }
	        	        });

	        	     dialog.create().show(); 
        	}
        }
	}
	
	/**
	 * Posts the login request and stores the account details from the response
	 * @return always null
	 */
	private JSONObject login() {		
		          
        // The request sends facebook_id, gcm_regid, device_id, email and the joined package list.
        Map<String,String> post = new HashMap<String,String>();
                
        post.put("facebook_id",facebookId);
        post.put("gcm_regid", gcmRegId);
        post.put("device_id", deviceId);	        
        post.put("email", email);  
        post.put("applications", applications.toString());	        
		try {
			
			 
			HttpEntity httpResponseEntity = HttpRequests.postSignedRequest(apiUrl, post,deviceId);														
			 if(httpResponseEntity != null) { 
				 
				 //Extract http response to string
				 String jsonResp = ResourceUtils.readStreamToString(httpResponseEntity.getContent());
				 // Extract JSON object from string
				 JSONObject jobj = new JSONObject(jsonResp);
				 // getJSONObject throws JSONException when data is absent, which leaves accountId
				 // null and newDevice false.
				 JSONObject jobjData = jobj.getJSONObject("data");
				 // When new_device is present, account_id and has_password are not read even if
				 // the flag is false. For example, {"data":{"new_device":false}} leaves accountId
				 // null and newDevice false, which leads to the error dialog.
				 if(jobjData.has("new_device"))
	                {
		                newDevice = jobjData.getBoolean("new_device");
		                
	                }
	                else
	                {
	                	 accountId = jobjData.getString("account_id");
	                	 hasPassword = jobjData.getBoolean("has_password");	                	
	                }
				 
				 
			 }


		} catch (NullPointerException npe) {
			// Exceptions are swallowed here. A NullPointerException is reported to Flurry under
			// logTag, while IO and JSON errors only print stack traces.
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
