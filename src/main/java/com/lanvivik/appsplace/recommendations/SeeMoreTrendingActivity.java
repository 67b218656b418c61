/*
 * Shows a paged grid of trending apps from a remote endpoint and leaves out apps already installed
 * on the device. onCreate reads the endpoint from restapi.properties and starts a
 * LoadTrendingAppsTask for page 1. onScroll starts another task for the next page when the last
 * grid cell comes into view. Each task fetches in the background, then on the UI thread appends
 * new apps to the shared trendingApps list and rebinds the grid. The loadingInProgress flag
 * connects the two paths: onScroll sets it before a load, and onPostExecute clears it only after a
 * page that has data.
 */
package com.lanvivik.appsplace.recommendations;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.AppBlockAdapter;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.NetworkUtils;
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

public class SeeMoreTrendingActivity extends SherlockActivity
implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
  private RelativeLayout headerProgressLayout;
  private ProgressBar loadingProgressBar;
  private GridView trendingGrid;
  private final String screenName = "See more trending apps.";
  private String trendingEndpoint;
  /**
   * Collects apps from every loaded page. Tasks append to it, and each new adapter is built over
   * the whole list.
   */
  private List<AndroidApp> trendingApps = new ArrayList<AndroidApp>();
  private RelativeLayout noDataLayout;
  private TextView noDataTitle;
  /**
   * Last page requested. onScroll raises it by one before it starts each load-more task.
   */
  private int pageNumber = 1;
  /**
   * Stops onScroll from starting a second task while one is pending. It is cleared only after a
   * page returns data, so an empty or failed page leaves it true and no further pages are
   * requested.
   */
  private boolean loadingInProgress = false;
  /**
   * Position of the last visible grid cell, or -1 until onScroll first runs. onPostExecute
   * restores the scroll position only after this has been set.
   */
  private int lastScrollIndex = -1;

  @Override
  public void onClick(View v) {
    v.getId();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.myapps_layout);
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setIcon(R.drawable.icon);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setTitle(R.string.trending);
    trendingEndpoint = ResourceUtils.loadPropertyValue(this.getResources(), 
        this, "restapi.properties", "TRENDING"); 
    headerProgressLayout = (RelativeLayout) findViewById(R.id.linlaHeaderProgress);
    loadingProgressBar =  (ProgressBar) findViewById(R.id.loadingRelatedAppsProgress);
    noDataLayout =  (RelativeLayout) findViewById(R.id.noDataLayout);
    noDataTitle = (TextView) findViewById(R.id.nodataTitle);
    trendingGrid = (GridView)findViewById(R.id.gridViewFoundApps);
    trendingGrid.setCacheColorHint(Color.TRANSPARENT);
    trendingGrid.setOnScrollListener(this);
    // Consumes only ACTION_UP. Down and move events still reach the grid, so it scrolls, but the
    // grid never receives the release.
    trendingGrid.setOnTouchListener(new View.OnTouchListener(){
      public final boolean onTouch(View v, MotionEvent event){
        return event.getAction() == MotionEvent.ACTION_UP;
      }
    });
    // Without a network only a message is shown and no task starts.
    if(!NetworkUtils.isNetworkAvailable(this)){
      Crouton.makeText(this, 
          this.getString(R.string.nonetwork), Style.ALERT).show();
    }else{
      AccountIdProvider accountProvider = 
          new AccountIdProvider(SeeMoreTrendingActivity.this);
      // First load: the task's own pageNumber keeps its default of 1, so unlike onScroll this code
      // sets no page.
      LoadTrendingAppsTask task = new LoadTrendingAppsTask();
      task.endpointUrl = trendingEndpoint;
      task.accountId = accountProvider.getAccountId();
      task.deviceId = DeviceInfo.getDeviceId(SeeMoreTrendingActivity.this);
      task.activity = SeeMoreTrendingActivity.this;
      task.gridView = trendingGrid;
      task.progressBar = loadingProgressBar;
      task.headerLayout = headerProgressLayout;
      task.noDataLayout = noDataLayout;
      task.noDataText = noDataTitle;
      task.execute(new String[0]);
      loadingInProgress = false;
    }
  }

  /**
   * Runs one page request: fetchPage off the UI thread, then onPostExecute on it. As an inner
   * class it writes the activity's trendingApps and loadingInProgress directly. Its own pageNumber
   * field shadows the activity's field.
   */
  public final class LoadTrendingAppsTask extends AsyncTask {

    private AppBlockAdapter adapter;
    private String logTag = "GetTrendingRequestAsynkTask";
    public String endpointUrl = null;
    public String accountId = null;
    public String deviceId = null;
    public Activity activity;
    public GridView gridView;
    public ProgressBar progressBar;
    public RelativeLayout headerLayout;
    public RelativeLayout noDataLayout;
    public TextView noDataText;
    /**
     * Written by fetchPage on the background thread and read by onPostExecute. It stays null when
     * the request or the parsing fails.
     */
    private JSONArray responseArray = null;
    public int pageNumber = 1;
    /**
     * Sent as "limit" only when non-null. Both callers in this class leave it null, so no limit is
     * sent.
     */
    public String pageLimit = null;
    
    /**
     * Builds the form parameters, posts them and stores the response's "data" array in
     * responseArray. It always returns null, so the results travel only through the field. A null
     * entity skips parsing. A NullPointerException is reported to Flurry as an "Error" event. IO
     * and JSON errors are only printed. In every failure case responseArray stays null.
     */
    private  JSONObject fetchPage(){
      Map<String, String> postParameters = new HashMap<String, String>();
      postParameters.put("device_id", deviceId);
      postParameters.put("account_id", accountId);
      postParameters.put("page", String.valueOf(pageNumber));
      if(pageLimit != null){
        postParameters.put("limit", pageLimit);
      }
      try{
        HttpEntity entity = HttpRequests.postSignedRequest(endpointUrl, 
            postParameters, deviceId);
        if(entity != null){
          String requestResult = ResourceUtils.readStreamToString(
                entity.getContent());
          JSONObject jsonTrending = new JSONObject(requestResult);
          responseArray = jsonTrending.getJSONArray("data");
        }
      }catch(NullPointerException e){
          Map<String, String> logParams = new HashMap<String, String>();
          logParams.put(logTag, e.getMessage());
          FlurryAgent.logEvent("Error", logParams);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return null;
    }

    /**
     * Hides and reshows the bar only when it is already visible. A bar that is hidden or gone is
     * left as it is.
     */
    private void resetProgressVisibility(ProgressBar progressBar){
      if(progressBar.getVisibility() == View.VISIBLE){
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
      }
    }
    
    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
      headerLayout.setVisibility(View.VISIBLE);
      resetProgressVisibility(progressBar);
    } 

    @Override
    protected final Object doInBackground( Object... params) {
      return fetchPage();
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
      super.onProgressUpdate((String[])values);
      resetProgressVisibility(progressBar);
    }

    @Override
    protected final void onPostExecute(Object result) {
      // The result is always null from fetchPage, so this method works from responseArray instead.
      super.onPostExecute((JSONObject)result);
      // Three outcomes. A non-empty array is merged into the grid. A null array with nothing
      // loaded yet shows the no-trends message. An empty array, or a failure after earlier pages
      // loaded, changes only the progress views.
      if(responseArray != null && responseArray.length() > 0){
      // Installed non-system package names. A trending app whose bundle id is in this list is
      // skipped: if a page returns 10 apps and 3 are installed, 7 are appended.
      List<String> appPackages = DeviceInfo.getNonSystemPackageNames(activity);
      for(int i = 0; i < responseArray.length(); i++){
        try {
          AndroidApp loadedApp = new AndroidApp(responseArray.getJSONObject(i));
          // prevent loading of already installed apps.
          if(!appPackages.contains(loadedApp.getBundleId())){
            trendingApps.add(loadedApp);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // Each page replaces the previous adapter with a new one over the whole accumulated list.
      adapter = new AppBlockAdapter(activity, trendingApps);
      // Applies only to later pages after the user has scrolled. It re-selects the first visible
      // cell, then scrolls by minus that cell's top: a cell at top -40 gives scrollBy(0, 40).
      if(lastScrollIndex != -1 && pageNumber > 1){
        if(gridView.getFirstVisiblePosition()>0){
        int  currentFirstVisibleItem = gridView.getFirstVisiblePosition();
        int offset = 0;
        View v = gridView.getChildAt(0);
        offset = (v == null) ? 0 : 0 - v.getTop();
        gridView.setSelection(currentFirstVisibleItem);
        gridView.scrollBy(0, offset);
        }
      }
      // The vertical scroll offset is read before setAdapter and written back after it.
      int currentScrollY = gridView.getScrollY();
      gridView.setAdapter(adapter);
      gridView.setScrollY(currentScrollY);
      gridView.setVisibility(View.VISIBLE);
      gridView.invalidateViews();
      // Clears the activity's flag so that onScroll can request the next page.
      loadingInProgress = false;
      }else if((responseArray == null) && trendingApps.isEmpty()){
        gridView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        noDataText.setText(activity.getString(R.string.notrends));
      }
      // Runs on every outcome, so the loading views are always hidden when a task finishes.
      progressBar.setVisibility(View.GONE);
      headerLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
      finish();
      break;
    default:
      break;
    }
    // Returns false even after it handles the home item.
    return false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
   Crouton.cancelAllCroutons();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event){
    // Back finishes the activity directly and reports the key as consumed.
    if(keyCode == KeyEvent.KEYCODE_BACK){
      finish();
      return true;
    }else{
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view,
      int position, long id) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    // Zero-based position of the last visible cell. For example, first 8 with 6 visible gives 13.
    lastScrollIndex = (firstVisibleItem + visibleItemCount - 1);
    // Fires once the last cell is visible. With first 8, 6 visible and 14 total, 8 + 6 >= 14, so a
    // load starts. The check totalItemCount > 0 keeps an empty grid, such as one waiting for page
    // 1, from triggering.
    if(((firstVisibleItem+visibleItemCount) >= (totalItemCount)) &&
        (totalItemCount > 0) && !loadingInProgress){
      loadingInProgress = true;
      // Raised before the task starts and copied into task.pageNumber. It is not rolled back if
      // that page fails.
      pageNumber += 1;
      AccountIdProvider accountProvider = new AccountIdProvider(SeeMoreTrendingActivity.this);
      LoadTrendingAppsTask task = new LoadTrendingAppsTask();
      task.endpointUrl = trendingEndpoint;
      task.accountId = accountProvider.getAccountId();
      task.deviceId = DeviceInfo.getDeviceId(SeeMoreTrendingActivity.this);
      task.activity = SeeMoreTrendingActivity.this;
      task.gridView = trendingGrid;
      task.progressBar = loadingProgressBar;
      task.headerLayout = headerProgressLayout;
      task.noDataLayout = noDataLayout;
      task.noDataText = noDataTitle;
      task.pageNumber = pageNumber;
      task.execute(new String[0]);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Starts a Flurry session here and ends it in onStop, so each start and stop pair brackets one
    // session. The screen name is logged as an event on every start.
    FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    EasyTracker.getInstance(this).activityStart(this);
    FlurryAgent.logEvent(screenName);
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
    EasyTracker.getInstance(this).activityStop(this);
  }
}
