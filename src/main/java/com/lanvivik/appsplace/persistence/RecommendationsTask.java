/*
 * Fetches three app lists (recommended, deals and trending) in one signed POST with a limit of 5,
 * then fills three grids with the entries not already installed on the device. onPreExecute shows
 * the loading layout and logs a Flurry event. doInBackground stores the raw arrays in static
 * fields. onPostExecute parses them, binds adapters, picks one random trending app for the
 * home-screen widget, and wires the three "see more" buttons to activities that receive the parsed
 * lists. The caller must set the views, apiUrl and ids before execute.
 */
package com.lanvivik.appsplace.persistence;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.adapters.AppBlockAdapter;
import com.lanvivik.appsplace.adapters.DealAppBlockAdapter;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.adapters.domain.DealAndroidApp;
import com.lanvivik.appsplace.recommendations.SeeMoreDealsActivity;
import com.lanvivik.appsplace.recommendations.SeeMoreRecommendationsActivity;
import com.lanvivik.appsplace.recommendations.SeeMoreTrendingActivity;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;
import com.lanvivik.appsplace.widget.MyWidgetIntentReceiver;
import com.lanvivik.appsplace.widget.MyWidgetProvider;
import com.lanvivik.appsplace.widget.WidgetIconTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendationsTask extends AsyncTask {

	/** The last update time. */
	private long lastUpdateTime = 0;
	
	/** The index. */
	int index = 0;
	
	/**
	 * These arrays are static, so every instance shares them and they outlive each run. A run
	 * whose reply lacks "data" reuses the arrays from the previous run.
	 */
	private static JSONArray recommendedJson = null;
	
	private static JSONArray dealsJson = null;
	
	private static JSONArray trendingJson = null;
	
	/**
	 * Used both as the Flurry event logged at start and as the key of error reports.
	 */
	private String eventName = "Show list of all recommendations";

	/** The image loader. */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/** The activity. */
	public Activity activity;

	/** The see more recommended button. */
	public Button seeMoreRecommendedButton;
	
	/** The see more deals button. */
	public Button seeMoreDealsButton;
	
	public Button seeMoreTrendingButton;
	
	/** The recommended layout. */
	public RelativeLayout recommendedLayout;
	
	public RelativeLayout dealsLayout;
	
	public RelativeLayout trendingLayout;
	
	/** The loading layout. */
	public RelativeLayout loadingLayout;

	/** The recommended grid view. */
	public GridView recommendedGrid;
	
	/** The deals grid view. */
	public GridView dealsGrid;
	
	public GridView trendingGrid;

	/** The apps url path. */
	public String apiUrl = null;

	/** The account id. */
	public String accountId = null;

	/** The device id. */
	public String deviceId = null;

	/** The title. */
	public String title = null;

	/** The apps. */
	List<AndroidApp> recommendedApps = new ArrayList<AndroidApp>();

	List<DealAndroidApp> dealApps = new ArrayList<DealAndroidApp>();
	
	/**
	 * All three lists are replaced in onPostExecute, and the see-more listeners read these fields
	 * only when clicked.
	 */
	List<AndroidApp> trendingApps = new ArrayList<AndroidApp>();

	/**
	 * Parses the apps, skipping the installed ones.
	 *
	 * @param json the json
	 * @return the list
	 */
	private List<AndroidApp> parseAndroidApps(JSONArray json) {
		List<AndroidApp> apps = new ArrayList<AndroidApp>();
		// The package list is queried on every call, so one run queries it three times.
		List<String> installedApps = DeviceInfo.getNonSystemPackageNames(activity);
		if (json != null) {
			for (int i = 0; i < json.length(); i++) {
				try {
					AndroidApp tempApp = new AndroidApp(json.getJSONObject(i));
					// Keeps only apps whose bundle id is not among the installed non-system
					// packages.
					if (!installedApps.contains(tempApp.getBundleId()) && !installedApps.contains(tempApp.getBundleId())) {
						apps.add(tempApp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return apps;
	}

	/**
	 * Fetch user recommended apps.
	 *
	 * @return the jSON object
	 */
	private JSONObject fetchRecommendations() {
		HttpEntity response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_id", deviceId);
		params.put("account_id", accountId);
		params.put("limit", "5");
		try {
			response = HttpRequests.postSignedRequest(apiUrl, params, deviceId);
			if (response != null) {
				String jsonResp = ResourceUtils.readStreamToString(response.getContent());
				JSONObject json = new JSONObject(jsonResp);
				if (json.has("data")) {
					JSONObject data  = json.getJSONObject("data");
					// The arrays are assigned in this order. If "deals" is missing,
					// recommendedJson is updated, while dealsJson and trendingJson keep their
					// previous values or stay null.
					recommendedJson = data.getJSONArray("recommended_for_you");
					dealsJson = data.getJSONArray("deals");
					trendingJson = data.getJSONArray("trending");
				}
			}
		} catch (NullPointerException e) {
			Map<String, String> errorParams = new HashMap<String, String>();
			errorParams.put(eventName, e.getMessage());
			FlurryAgent.logEvent("Error", errorParams);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always null: onPostExecute reads the static arrays instead.
		return null;
	}
	
	/**
	 * Parses the deal apps, skipping the installed ones.
	 *
	 * @param json the json
	 * @return the list
	 */
	private List<DealAndroidApp> parseDealApps(JSONArray json) {
		List<DealAndroidApp> apps = new ArrayList<DealAndroidApp>();
		List<String> installedApps = DeviceInfo.getNonSystemPackageNames(activity);
		if (json != null) {
			for (int i = 0; i < json.length(); i++) {
				try {
					DealAndroidApp tempApp = new DealAndroidApp(json.getJSONObject(i));
					if (!installedApps.contains(tempApp.getBundleId()) && !installedApps.contains(tempApp.getBundleId())) {
						apps.add(tempApp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return apps;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return fetchRecommendations();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute((JSONObject) result);
		// Every section is made visible even when its list ends up empty. An empty list leaves
		// that grid without a new adapter.
		recommendedLayout.setVisibility(RelativeLayout.VISIBLE);
		dealsLayout.setVisibility(RelativeLayout.VISIBLE);
		trendingLayout.setVisibility(RelativeLayout.VISIBLE);
		loadingLayout.setVisibility(RelativeLayout.INVISIBLE);

		// Parsing runs on the UI thread. A null array yields an empty list, so each list below is
		// non-null.
		recommendedApps = parseAndroidApps(recommendedJson);
		dealApps = parseDealApps(dealsJson);
		trendingApps = parseAndroidApps(trendingJson);
		
		if(recommendedApps != null && !recommendedApps.isEmpty()){	
			recommendedGrid.setAdapter(new AppBlockAdapter(activity, recommendedApps));
			recommendedGrid.setScrollContainer(false);
			recommendedGrid.setVerticalScrollBarEnabled(false);		
		}
		if(dealApps != null && !dealApps.isEmpty()){
			dealsGrid.setAdapter(new DealAppBlockAdapter(activity, dealApps));
			dealsGrid.setScrollContainer(false);
			dealsGrid.setVerticalScrollBarEnabled(false);
		}
		if(trendingApps != null && !trendingApps.isEmpty()){
			int min = 0;
		    int max = trendingApps.size();
		    // Math.random returns a value in [0, 1), so the index lies between 0 and size minus
		    // one. With five trending apps and a draw of 0.73, the index is (int) 3.65 = 3. The
		    // same index feeds the icon task, the widget receiver and the widget update intent, so
		    // all three refer to one app.
		    int random = (int) (Math.random() * (max + min));
			WidgetIconTask task = new WidgetIconTask(activity);
			task.app = trendingApps.get(random);
			task.execute();
			
			MyWidgetIntentReceiver.androidApp = trendingApps.get(random);
			MyWidgetProvider.buildUpdatePendingIntent(activity, trendingApps.get(random));
			
			trendingGrid.setAdapter(new AppBlockAdapter(activity, trendingApps));
			trendingGrid.setScrollContainer(false);
			trendingGrid.setVerticalScrollBarEnabled(false);
		}
		
		// The loading layout goes from INVISIBLE above to GONE, releasing its space once the grids
		// are filled.
		loadingLayout.setVisibility(RelativeLayout.GONE);

		seeMoreRecommendedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, SeeMoreRecommendationsActivity.class);
				// The cast holds because both parse methods build ArrayList instances. The
				// listener reads the field at click time.
				intent.putParcelableArrayListExtra("recommendedApps", (ArrayList<? extends Parcelable>) recommendedApps);
				// Opened for a result with request code 0, unlike the deals and trending screens,
				// which are started plainly.
				activity.startActivityForResult(intent, 0);
			}
		});
		
		seeMoreDealsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, SeeMoreDealsActivity.class);
				intent.putParcelableArrayListExtra("dealsApps", (ArrayList<? extends Parcelable>) dealApps);
				activity.startActivity(intent);				
			}
		});
			
		seeMoreTrendingButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, SeeMoreTrendingActivity.class);
					intent.putParcelableArrayListExtra("trendingApps", (ArrayList<? extends Parcelable>) trendingApps);
					activity.startActivity(intent);				
				}
			});
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		loadingLayout.setVisibility(RelativeLayout.VISIBLE);
		// Logged once per run, before the request starts.
		FlurryAgent.logEvent(eventName);
	}

}
