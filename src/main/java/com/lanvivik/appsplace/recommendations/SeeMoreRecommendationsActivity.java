/*
 * Shows a grid of recommended apps loaded page by page from the endpoint stored under the
 * RECOMMENDED_FOR_YOU key in restapi.properties. onCreate requests page 1, and onScroll requests
 * the next page once the last cell comes into view. Each request runs in a RecommendationsLoadTask
 * that the activity fills through public fields. The task posts device id, account id and page in
 * the background, then on the UI thread filters and appends the entries to the shared
 * recommendations list and rebinds the grid. Paging relies on the loading, currentPage and
 * lastVisibleIndex fields that the activity and its inner task share.
 */
package com.lanvivik.appsplace.recommendations;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class SeeMoreRecommendationsActivity extends SherlockActivity implements OnClickListener, OnScrollListener, OnItemClickListener{
    private String recommendationsUrl;
    /**
     * Grows with every page; the grid is always bound to the full list, not just the latest page.
     */
    private List<AndroidApp> recommendations;
    private GridView recommendationsGrid;
    private RelativeLayout headerProgressLayout;
    private ProgressBar loadingProgress;
    private final String screenTitle;
    private RelativeLayout noDataLayout;
    private TextView noDataTitle;
    /**
     * Starts at 1 for the page requested in onCreate; onScroll increments it before each new task,
     * so pages 2, 3 and so on follow in order.
     */
    private int currentPage;
	/**
	 * Blocks overlapping scroll requests. onScroll sets it, and onPostExecute clears it only after
	 * a page with entries, so an empty or failed page ends paging for this screen.
	 */
	private boolean loading;
	/**
	 * -1 means the grid has not reported a scroll yet; onPostExecute tests this before adjusting
	 * the scroll position.
	 */
	private int lastVisibleIndex;
    public SeeMoreRecommendationsActivity(){
        recommendations = new ArrayList<AndroidApp>();
        currentPage =1;
        loading = false;
        lastVisibleIndex=-1;
        screenTitle = "See more recommendations";
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myapps_layout);
        getWindow().setSoftInputMode( 
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);	    
        getSupportActionBar().setIcon(R.drawable.icon);
        getSupportActionBar().setHomeButtonEnabled(true); 
        getSupportActionBar().setTitle(R.string.recommendations);
        recommendationsUrl = ResourceUtils.loadPropertyValue(getResources(), this, "restapi.properties","RECOMMENDED_FOR_YOU");                             
        headerProgressLayout = (RelativeLayout) findViewById(R.id.linlaHeaderProgress);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingRelatedAppsProgress);
        noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);        
        noDataTitle = (TextView) findViewById(R.id.nodataTitle);
        recommendationsGrid = (GridView)findViewById(R.id.gridViewFoundApps);              
        recommendationsGrid.setOnScrollListener(this);
        // Offline, only the message is shown: unlike the deals screen, the no-data layout stays
        // hidden and the grid stays empty.
        if(!NetworkUtils.isNetworkAvailable(this)){
            Crouton.makeText(this, getString(R.string.nonetwork), Style.ALERT).show();
        }else{
	        AccountIdProvider provider = new AccountIdProvider(this);
	        RecommendationsLoadTask recommendationsTask = new RecommendationsLoadTask();
	        recommendationsTask.url = recommendationsUrl;
	        recommendationsTask.context = this;
	        recommendationsTask.gridView = recommendationsGrid;  
	        recommendationsTask.deviceId = DeviceInfo.getDeviceId(this);
	        // The saved account id is read from the database on the UI thread, and may be null if
	        // no account was saved.
	        recommendationsTask.accountId = provider.getAccountId();            
	        recommendationsTask.progressBar = loadingProgress;
	        recommendationsTask.headerLayout = headerProgressLayout;            
	        recommendationsTask.noDataLayout = noDataLayout;
	        recommendationsTask.noDataTitle = noDataTitle;
	        recommendationsTask.execute();
	        // No guard is needed for page 1, since onScroll waits for totalItemCount to exceed 0,
	        // which happens only once an adapter is set.
	        loading = false;
        }
    }
    
    /**
     * Fetches and shows one page of recommendations. Set the public fields before calling execute.
     * The parsed array travels from doInBackground to onPostExecute through the results field, not
     * through the return value, which is always null.
     */
    public final class RecommendationsLoadTask extends AsyncTask<Void, String,JSONObject>{
        private final String taskTag;
        public String url = null;
        public String accountId = null;
        public String deviceId = null;
		public GridView gridView;
		private AppBlockAdapter adapter;
		public ProgressBar progressBar;
		public RelativeLayout headerLayout;
		public RelativeLayout noDataLayout;
		public TextView noDataTitle;
		private JSONArray results = null;
		public Activity context;
		public int page = 1;
		/**
		 * Added to the request only when not null; no caller here sets it, so no limit parameter
		 * is sent.
		 */
		public String limit = null;
	    public RecommendationsLoadTask(){
	        super();
	        taskTag = "GetRecommandationsRequestAsynkTask";
	        url = null;
	        accountId = null;
	        deviceId = null;
	        results = null;
	        page = 1;
	        limit = null;
	    }
	    @Override
	    protected final JSONObject doInBackground(Void... params) {
	    	return requestRecommendations();
	    }
	    /**
	     * Changes nothing unless the bar is visible, in which case it is hidden and shown again.
	     */
	    private void blinkProgress(ProgressBar bar) {
	        if(bar.getVisibility()==View.VISIBLE){
	            bar.setVisibility(View.INVISIBLE);
	            bar.setVisibility(View.VISIBLE);
	        }
	    }
	    @Override
	    protected final void onPostExecute(JSONObject result) {
	        super.onPostExecute(result);
	        // Three outcomes: entries are appended and the grid rebound; null results (a failed
	        // request) may show the no-data view; an empty array leaves the grid untouched.
	        if(results!=null && results.length()>0){
	        	List<String> installedPkgNames = DeviceInfo.getNonSystemPackageNames(context); 
	        	JSONObject appObject;
	        	for(int i=0;i<results.length();i++){
	                try {
	                    appObject = results.getJSONObject(i);
	                    AndroidApp androidApp = new AndroidApp(appObject);
	                    // Entries whose bundle id is in the list from
	                    // DeviceInfo.getNonSystemPackageNames are left out.
	                    if(!installedPkgNames.contains(androidApp.getBundleId())){
	                    	recommendations.add(androidApp);
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        	adapter = new AppBlockAdapter(context,recommendations);
	        	// On page 2 or later, if the grid is scrolled past position 0 (say position 8 with
	        	// its first child at top -25), it is reselected at 8 and scrolled 25 px down,
	        	// which keeps the visible row in place.
	        	if(lastVisibleIndex!=-1){
		    		if(page>1){
		    			if(gridView.getFirstVisiblePosition()>0){
		    				int index = gridView.getFirstVisiblePosition();
		    		        View v = gridView.getChildAt(0);
		    		        int top = (v == null) ? 0 : (-v.getTop());
		    		        gridView.setSelection(index);
		    		        gridView.scrollBy(0, top);	    			
		    			}
		    		}
		    	}
	        	// The vertical scroll offset is saved before setAdapter and written back
	        	// afterwards, so rebinding does not change the view's own scroll value.
	        	int currentScrollY = gridView.getScrollY();
	        	gridView.setAdapter(adapter);
	            gridView.setScrollY(currentScrollY);
	            gridView.setVisibility(View.VISIBLE);
	            gridView.invalidateViews();
	            loading = false;
	        }else if(results==null){
		        // Shown only when no earlier page supplied recommendations; otherwise the loaded
		        // grid stays visible after a failed page.
		        if(recommendations.isEmpty()){
		        	gridView.setVisibility(View.GONE);
		            noDataLayout.setVisibility(View.VISIBLE);
		            noDataTitle.setText(context.getString(R.string.norecommendations)); 
		        }
		    }
		    // Both progress views are hidden whatever the outcome.
		    progressBar.setVisibility(View.GONE);
		    headerLayout.setVisibility(View.GONE);
	    }
	    private JSONObject requestRecommendations(){
	        HttpEntity entity;
	        HashMap<String, String> postParameters = new HashMap<String, String>();
	        postParameters.put("device_id", deviceId);
	        // null when getAccountId found no row or threw.
	        postParameters.put("account_id", accountId);
	        postParameters.put("page", String.valueOf(page));
	        if(limit!=null){
	        	postParameters.put("limit",String.valueOf(limit));
	        }
	        try{
	            // If the entity is null, results stays null and onPostExecute handles this as a
	            // failed request.
	            entity = HttpRequests.postSignedRequest(url, postParameters,deviceId);	            
	            if (entity != null) {
	                String resultString = ResourceUtils.readStreamToString(entity.getContent());
	                JSONObject jObject = new JSONObject(resultString);
	                // A reply without a data array throws JSONException, which leaves results
	                // null.
	                results = jObject.getJSONArray("data");
	            }
	        }catch(NullPointerException exception){
	            Map<String, String> parameters = new HashMap<String, String>();
	            parameters.put(taskTag, exception.getMessage());
	            FlurryAgent.logEvent("Error", parameters);
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        } 
	        return null;
	    }       
	    @Override
	    protected final void onPreExecute() {
	        super.onPreExecute();
	        headerLayout.setVisibility(View.VISIBLE);
	        blinkProgress(progressBar);
	    }
	    @Override
	    protected final void onProgressUpdate(String... values) {
	        super.onProgressUpdate(values);
	        blinkProgress(progressBar);
	    }
	}

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	
	/**
	 * Back finishes the activity and returns true; every other key is handled by the superclass.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
	  boolean handled=true;

	  switch(keyCode)
	  {
	  case KeyEvent.KEYCODE_BACK:
	   finish();
	    break;
	  default:
	    handled = super.onKeyDown( keyCode, event );
	    break;
	  }
	  
	  return handled;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last cell on screen, e.g. first 3 with 9 visible gives 11.
		lastVisibleIndex = firstVisibleItem+visibleItemCount-1;	    
		// Load the next page once the end of the grid is reached
		if(firstVisibleItem+visibleItemCount>=totalItemCount &&  totalItemCount>0 && !loading){
	        loading = true;
	        currentPage++;
	        // A new provider for each page means a database open and close on the UI thread per
	        // scroll trigger.
	        AccountIdProvider provider = new AccountIdProvider(this);
			RecommendationsLoadTask recommendationsTask = new RecommendationsLoadTask();
			recommendationsTask.url = recommendationsUrl;
			recommendationsTask.context = this;
			recommendationsTask.gridView = recommendationsGrid;  
			recommendationsTask.deviceId = DeviceInfo.getDeviceId(this);
			recommendationsTask.accountId = provider.getAccountId();            
			recommendationsTask.progressBar = loadingProgress;
			recommendationsTask.headerLayout = headerProgressLayout;            
			recommendationsTask.noDataLayout = noDataLayout;
			recommendationsTask.noDataTitle = noDataTitle;
			recommendationsTask.page = currentPage;
			recommendationsTask.execute(); 
	    }
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; the method returns false for all items.
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            break;
	        default:
				break;
			}
		return false;
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Crouton.cancelAllCroutons();
    }
	
	@Override
	protected void onStart() {
	    // Repeats on every return to the foreground, matched by the calls in onStop.
	    super.onStart();
	    
	    // Start the Flurry session
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	    EasyTracker.getInstance(this).activityStart(this);
	    FlurryAgent.logEvent(screenTitle);
	}

	@Override
	protected void onStop() {
	   super.onStop();

	    // stop the flurry session
	   FlurryAgent.onEndSession(this);
	   EasyTracker.getInstance(this).activityStop(this);
	}
	
}
