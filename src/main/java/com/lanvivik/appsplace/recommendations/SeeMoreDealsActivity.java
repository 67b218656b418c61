/*
 * Shows a grid of deals loaded page by page from the endpoint stored under the DEALS key in
 * restapi.properties. onCreate starts the first page, and onScroll starts each later one when the
 * grid is scrolled to its end. Each page is a DealsLoadTask that the activity configures through
 * public fields. The task posts device id, account id and page number in the background, then on
 * the UI thread appends the parsed deals to the shared deals list and rebinds the grid. The
 * activity and task share the loading, currentPage and lastVisibleIndex fields.
 */
package com.lanvivik.appsplace.recommendations;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.graphics.Color;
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
import com.lanvivik.appsplace.adapters.DealAppBlockAdapter;
import com.lanvivik.appsplace.adapters.domain.DealAndroidApp;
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

public class SeeMoreDealsActivity extends SherlockActivity implements OnClickListener, OnScrollListener, OnItemClickListener {
    int dealCount;
    private String dealsUrl;
    /**
     * Accumulates deals across pages; each finished task appends to it and hands the whole list to
     * a fresh adapter.
     */
    private List<DealAndroidApp> deals;
    private RelativeLayout headerProgressLayout;
    private GridView dealsGrid;  
    private ProgressBar loadingProgress;
    private final String screenTitle;
    private RelativeLayout noDataLayout;
    private TextView noDataTitle;
    /**
     * Page of the latest request: 1 for the request from onCreate, and each scroll trigger
     * increments it before building the task.
     */
    private int currentPage;
	/**
	 * Set by onScroll when a page starts, and cleared in onPostExecute only when that page
	 * returned at least one entry, so after an empty or failed page no further pages are
	 * requested.
	 */
	private boolean loading;
	/**
	 * Stays -1 until the grid first reports a scroll; onPostExecute restores the scroll position
	 * only after that.
	 */
	private int lastVisibleIndex;
    public SeeMoreDealsActivity(){
        deals = new ArrayList<DealAndroidApp>();
        dealCount=0;
        currentPage =1;
        loading = false;
        lastVisibleIndex=-1;
        screenTitle = "See more deals";
    }
    public void onClick(View v) {

        v.getId();	        
    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deals_layout);
        getWindow().setSoftInputMode( 
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);	    
        getSupportActionBar().setIcon(R.drawable.icon);
        getSupportActionBar().setHomeButtonEnabled(true); 
        getSupportActionBar().setTitle(R.string.deals);
        dealsUrl = ResourceUtils.loadPropertyValue(getResources(), this, "restapi.properties","DEALS");                                       
        noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);        
        noDataTitle = (TextView) findViewById(R.id.nodataTitle);
        loadingProgress = (ProgressBar) findViewById(R.id.loadingRelatedAppsProgress);
        headerProgressLayout = (RelativeLayout) findViewById(R.id.linlaHeaderProgress);   
        dealsGrid = (GridView)findViewById(R.id.gridViewApps);
        dealsGrid.setCacheColorHint(Color.TRANSPARENT);
        dealsGrid.setOnScrollListener(this);
        // Without a network the no-data layout is shown and no task is started.
        if(!NetworkUtils.isNetworkAvailable(this)){
            Crouton.makeText(this,  getString(R.string.nonetwork),Style.ALERT).show();
            noDataLayout.setVisibility(View.VISIBLE);
        }else{
            // The account id is read here on the UI thread, before the task starts.
            AccountIdProvider provider = new AccountIdProvider(this);
            DealsLoadTask loadTask = new DealsLoadTask();  
            loadTask.url = dealsUrl;
            loadTask.context = this;
            loadTask.gridView = dealsGrid;  	            
            loadTask.deviceId = DeviceInfo.getDeviceId(this);
            loadTask.accountId = provider.getAccountId();            
            loadTask.progressBar = loadingProgress;
            loadTask.headerLayout = headerProgressLayout;
            loadTask.noDataLayout = noDataLayout;
            loadTask.noDataTitle = noDataTitle;
            loadTask.execute();  
            // The first page is not guarded by loading; onScroll cannot start another request yet,
            // because totalItemCount stays 0 until the first adapter is set.
            loading = false;
        }                                       
    }
    /**
     * Loads one page: callers fill the public fields and then call execute once. doInBackground
     * stores the parsed array in results and returns null, so onPostExecute reads results rather
     * than its argument.
     */
    public final class DealsLoadTask extends AsyncTask<Void, String,JSONObject>{
        private String taskTag;
        public String url = null;
        public String accountId = null;
        public String deviceId = null;
		public GridView gridView;
		private DealAppBlockAdapter adapter;
		public ProgressBar progressBar;
		public RelativeLayout headerLayout;
		public RelativeLayout noDataLayout;
		public TextView noDataTitle;
		public int page = 1;
		private JSONArray results = null;
		/**
		 * Sent only when not null; nothing in this activity sets it, so requests carry no limit
		 * parameter.
		 */
		public String limit = null;
		public Activity context;
	    public DealsLoadTask(){
	        super();
	        taskTag = "GetDealsRequestAsynkTask";
	    }
	    @Override
	    protected final JSONObject doInBackground(Void... params) {
	    	return requestDeals();
	    }
	    
	    /**
	     * Acts only on a visible bar, hiding it and showing it again; a bar that is invisible or
	     * gone is left as it is.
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
	        // A non-empty array appends deals, a null array (failed request) may show the no-data
	        // view, and an empty array changes only the progress views.
	        if(results!=null && results.length()>0){
	        	List<String> installedPkgNames = DeviceInfo.getNonSystemPackageNames(context);
	        	JSONObject dealObject;
	        	for(int i=0;i<results.length();i++){
	                try {
	                    dealObject = results.getJSONObject(i);
	                    DealAndroidApp dealApp = new DealAndroidApp(dealObject);	                    
	                    // Entries whose bundle id appears in the list from
	                    // DeviceInfo.getNonSystemPackageNames are skipped.
	                    if(!installedPkgNames.contains(dealApp.getBundleId())){
	                    	deals.add(dealApp);
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        	adapter = new DealAppBlockAdapter(context,deals);
	        	// Keeps the user's place when a later page arrives: with first visible position 12
	        	// and its child 40 px above the grid edge, top is 40, and setSelection(12) then
	        	// scrollBy(0, 40) run before the new adapter is set.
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
	        	gridView.setAdapter(adapter);
	            gridView.setVisibility(View.VISIBLE);
	            gridView.invalidateViews();
	            loading = false;
		    }else if(results==null){
		        // The no-data message appears only if no earlier page supplied deals; a failed
		        // later page keeps the existing grid.
		        if(deals.isEmpty()){
		            gridView.setVisibility(View.GONE);
		            noDataLayout.setVisibility(View.VISIBLE);
		            noDataTitle.setText(context.getString(R.string.nodeals));  
		        }
		    }
		    progressBar.setVisibility(View.GONE);
		    headerLayout.setVisibility(View.GONE);
	    }
	    
	    private JSONObject requestDeals(){
	        HttpEntity entity;
	        HashMap<String, String> postParameters = new HashMap<String, String>();
	        postParameters.put("device_id", deviceId);
	        // May be null when getAccountId found no row or failed.
	        postParameters.put("account_id", accountId);
	        postParameters.put("page", String.valueOf(page));
	        if(limit!=null){
	        	postParameters.put("limit",String.valueOf(limit));
	        }
	        try{
	            // A null entity leaves results null, which onPostExecute treats as a failed
	            // request.
	            entity = HttpRequests.postSignedRequest(url, postParameters,deviceId);	            
	            if (entity != null) {
	                String resultString = ResourceUtils.readStreamToString(entity.getContent());
	                JSONObject jObject = new JSONObject(resultString);
	                // getJSONArray throws JSONException when data is missing or not an array, so
	                // such a reply also leaves results null.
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
	 * Back finishes the activity and consumes the key by returning true; other keys go to the
	 * superclass.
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
		// Index of the last visible cell: firstVisibleItem 6 with 6 visible cells gives 11.
		lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
		// Load the next page once the end of the grid is reached
	    if(firstVisibleItem+visibleItemCount>=totalItemCount &&  totalItemCount>0 && !loading){
	        loading = true;
	        currentPage++;
	        // Each trigger builds a new AccountIdProvider and opens the database on the UI thread
	        // to read the account id.
	        AccountIdProvider provider = new AccountIdProvider(this);
			DealsLoadTask dealsTask = new DealsLoadTask();
			dealsTask.url = dealsUrl;
			dealsTask.context = this;
			dealsTask.gridView = dealsGrid;  
			dealsTask.deviceId = DeviceInfo.getDeviceId(this);
			dealsTask.accountId = provider.getAccountId();            
			dealsTask.progressBar = loadingProgress;
			dealsTask.headerLayout = headerProgressLayout;
			dealsTask.noDataLayout = noDataLayout;
			dealsTask.noDataTitle = noDataTitle;
			dealsTask.page = currentPage;
			dealsTask.execute(); 
	    }
		
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; false is returned for every item, home included.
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
	    // Runs each time the screen becomes visible, so these calls repeat on every return and
	    // pair with the calls in onStop.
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
