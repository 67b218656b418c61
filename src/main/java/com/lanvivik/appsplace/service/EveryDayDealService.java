/*
 * Fetches a list of recommended apps in the background and may post one notification for a
 * randomly picked app that is not already installed. onStartCommand starts a DealFetchTask,
 * doInBackground stores the parsed array in the shared deals field, and onPostExecute reads it on
 * the main thread to choose the app and call showNotification.
 */
package com.lanvivik.appsplace.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.LaunchingActivity;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.ResourceUtils;
import com.lanvivik.appsplace.resources.HttpRequests;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EveryDayDealService extends Service {
	/**
	 * Looked up only when a notification is about to be posted.
	 */
	private NotificationManager notificationManager;
	/**
	 * Fixed id, so each new notification replaces the one before it instead of stacking.
	 */
	private int notificationId = 100;
	private DealFetchTask dealTask;
	
	private int fetchCount = 0;
	/**
	 * Written by the background thread and read in onPostExecute; it stays null when the request
	 * or parsing fails.
	 */
	private JSONArray deals  = null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		URL url;
		try {
			// The intent is not read. If the URL fails to parse, the exception is swallowed and no
			// task runs.
			url = new URL("http://api.dealfeed.example/recommended.php");
		    dealTask = new DealFetchTask();
		    dealTask.context = this;
		    dealTask.execute(url);
		} catch (MalformedURLException e) {}
		// If the system kills and restarts the service, it calls onStartCommand again, which
		// starts a fresh fetch.
		return START_STICKY;
	}
	
	private final class DealFetchTask extends AsyncTask<URL, Integer, Boolean> {
		
		/**
		 * Must be set before execute, because both phases use it for device and account data.
		 */
		public Context context;
		private DealFetchTask() {
			//do nothing
		}
		@Override
		protected Boolean doInBackground(URL... params) {
			URL url = params[0];
			// Cleared first so a failed fetch never reuses an array from an earlier run.
			deals = null;
			if (null != url) {
				AccountIdProvider accountIdProvider = new AccountIdProvider(context);
				Map<String, String> requestParameters = new HashMap<String, String>();
				requestParameters.put("device_id", DeviceInfo.getDeviceId(context));
				requestParameters.put("account_id", accountIdProvider.getAccountId());
				requestParameters.put("limit", "36");
				
				try {
					// Signs the request with the device id. A null entity leaves deals null.
					HttpEntity entity = HttpRequests.postSignedRequest(String.valueOf(url), requestParameters, DeviceInfo.getDeviceId(context));
					if (null != entity) {
						String jsonResponse = ResourceUtils.readStreamToString(entity.getContent());
						JSONObject jsonObj = new JSONObject(jsonResponse);
						// Throws JSONException when the response has no "data" array; that error
						// is only printed.
						deals = jsonObj.getJSONArray("data");
					}
				} catch(NullPointerException e) {
			    	Map<String, String> errorParams = new HashMap<String, String>();
					errorParams.put("Notification Service", e.getMessage());
					FlurryAgent.logEvent("Error", errorParams);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The return value is always false, and onPostExecute does not use it.
			return false;
		}
		

		@Override
	    protected void onPostExecute(Boolean terminateSignal) {
			// isNull(0) is true for an empty array, so an empty list posts nothing.
			if (null != deals && !deals.isNull(0)) {
				List<String> phoneInstalledApps = DeviceInfo.getNonSystemPackageNames(context);
				int limit = 0;
				try {
					// With limit at 0, the index falls in 0..length-1. For example, 36 deals and a
					// random value of 0.5 give item 18.
					int item = (int) (Math.random() * (deals.length() + limit));
					AndroidApp app = new AndroidApp(deals.getJSONObject(item));
					// When the picked app is already installed, nothing is shown and no other app
					// is tried.
					if (!phoneInstalledApps.contains(app.getBundleId())) {
						showNotification(app);
					}
				} catch (JSONException e) {
					String message = "Error on showing app notification: "+e.getMessage();
					Log.e("EveryDayDealService", message);
				} catch (NullPointerException e) {
					String message = "Error on showing app notification: "+e.getMessage();
					Log.e("EveryDayDealService", message);
				}
			}
	    }
	}
	
	protected final void showNotification(AndroidApp app) {
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	    builder.setContentTitle("Discover your best deals from DealBox");
	    builder.setContentText("Download " + app.getAppName() + " for free");
	    builder.setTicker("New apps!");
	    builder.setSmallIcon(R.drawable.ic_launcher);
	    
	    Intent intent = new Intent(this, LaunchingActivity.class);
	    PendingIntent launchIntent;
	    
	    // From Honeycomb on, a back stack is built so that Back from LaunchingActivity follows its
	    // declared parents. Older versions get a plain activity intent.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
		    stackBuilder.addParentStack(LaunchingActivity.class);
		    stackBuilder.addNextIntent(intent);
	    	launchIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	    } else {
	    	launchIntent = PendingIntent.getActivity(this, 0, intent, 0);
	    }
	    
	    if (null != launchIntent) {
		    builder.setContentIntent(launchIntent);
		    notificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    notificationManager.notify(notificationId, builder.build());
	    }
	}

}
