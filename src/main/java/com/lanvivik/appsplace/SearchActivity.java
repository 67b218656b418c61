/*
 * Shows the results of an app search whose text comes from the launching intent's "search_input"
 * extra. onCreate reads that extra and binds the progress, empty-result and grid views from the
 * layout. When the network is reachable, it hands those views to a SearchAppsTask that fills the
 * grid, along with the search URL, account ID and device ID; with no network it only shows an
 * alert crouton. onStart and onStop open and close the Flurry session and EasyTracker activity
 * tracking around the visible lifetime. The back key and the action bar home button both finish
 * the activity.
 */
package com.lanvivik.appsplace;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.flurry.android.FlurryAgent;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.persistence.SearchAppsTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.NetworkUtils;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.util.ArrayList;

public class SearchActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Header layout and spinner handed to the search task, which uses them to show that results
	 * are loading.
	 */
	private RelativeLayout headerProgress;
	private ProgressBar loadingProgress;

	/**
	 * Layout and title the search task uses to report that no apps matched.
	 */
	private RelativeLayout noDataLayout;
	private TextView noDataTitle;
	private GridView gridView;

	/**
	 * the search menu item
	 */
	private MenuItem searchMenuItem;
	
	private ArrayList<AndroidApp> foundApps = null;
	private String searchInput;
	/**
	 * Event name logged to Flurry each time the activity starts.
	 */
	private final String screenName = "Search activity";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.myapps_layout);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.icon);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The extras are read only when the intent carries a bundle.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			searchInput = extras.getString("search_input");
		}

		headerProgress = (RelativeLayout) findViewById(R.id.linlaHeaderProgress);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingRelatedAppsProgress);

		noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);
		noDataTitle = (TextView) findViewById(R.id.nodataTitle);

		gridView = (GridView) findViewById(R.id.gridViewFoundApps);
		// A zero, that is transparent, cache colour hint stops the grid from drawing a solid
		// background behind its cells while it scrolls.
		gridView.setCacheColorHint(0);

		// Check if user has active internet connection
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// Without a connection no task is started, so the grid stays empty and only the alert
			// is shown.
			Crouton.makeText(this, getString(R.string.nonetwork), Style.ALERT).show();
		} else {
			// Get the search URL
			String searchUrl = ResourceUtils.loadPropertyValue(getResources(), this,
						"restapi.properties", "SEARCH_APPS");

			// Get device account ID
			AccountIdProvider accountIdProvider = new AccountIdProvider(this);

			// load search apps
			SearchAppsTask searchAppsTask = new SearchAppsTask();
			// The task gets everything through public fields, including the views it later fills
			// and switches between progress, results and the empty message.
			searchAppsTask.url = searchUrl;
			searchAppsTask.accountId = accountIdProvider.getAccountId();
			searchAppsTask.deviceId = DeviceInfo.getDeviceId(this);
			searchAppsTask.activity = this;
			searchAppsTask.resultsGrid = gridView;
			// Leading and trailing spaces are removed before sending, so "  maps " searches for
			// "maps".
			searchAppsTask.searchInput = searchInput.trim();
			searchAppsTask.progressBar = loadingProgress;
			searchAppsTask.progressLayout = headerProgress;
			searchAppsTask.noResultsLayout = noDataLayout;
			searchAppsTask.noResultsText = noDataTitle;

			// All fields are assigned before this call, so the task starts with the complete
			// request.
			searchAppsTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pending croutons are cancelled so none is shown after the activity is gone.
		Crouton.cancelAllCroutons();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		// Back collapses the search action view if one is held, then finishes and consumes the
		// key; other keys get the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Collapsing search action bar
				if (searchMenuItem != null) {
					searchMenuItem.collapseActionView();
				}

				finish();
				retValue = true;
				break;

			default:
				retValue = super.onKeyDown(keyCode, event);
				break;
		}

		return retValue;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
			// The action bar home button closes the screen just as the back key does.
			case android.R.id.home:
				finish();
				retValue = true;
				break;

			default:
				retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session is opened before the screen event is logged so the event falls inside it.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

		EasyTracker.getInstance(this).activityStart(this);

		FlurryAgent.logEvent(screenName);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Closes the Flurry session and EasyTracker tracking opened in onStart.
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
}
