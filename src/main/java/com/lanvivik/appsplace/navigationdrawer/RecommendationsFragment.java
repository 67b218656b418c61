/*
 * Builds the recommendations screen from a layout holding three sections and a loading panel. Each
 * section has a title panel, a grid and a "see more" button. onCreateView hides the soft keyboard,
 * sets the action bar icon and looks up every view. When a network is available, it hands those
 * views, the API URL, the account id and the device id to a RecommendationsTask and starts it.
 * Without a network it only shows an alert Crouton. The task receives the views themselves, so
 * filling the grids and showing or hiding the panels is done by the task, not by this fragment.
 */
package com.lanvivik.appsplace.navigationdrawer;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.persistence.RecommendationsTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.AppConfig;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.NetworkUtils;
import com.lanvivik.appsplace.resources.ResourceUtils;

/**
 * Recommendations screen with recommendations, deals and trending sections
 */
public class RecommendationsFragment extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemClickListener  {

    /**
     * These buttons, grids and title panels are looked up in onCreateView and handed to the
     * RecommendationsTask, which is the code that fills and toggles them.
     */
    private Button seeMoreRecommendationsButton;
    private Button seeMoreDealsButton;
    private Button seeMoreTrendingButton;
    private GridView recommendationsGrid;
    private GridView dealsGrid;
    private GridView trendingGrid;
    /**
     * Recreated on every onCreateView; its title field is set only on API 11 and later.
     */
    private AppConfig appConfig;
    private RelativeLayout recommendationPanelTitle ;
    private RelativeLayout dealsPanelTitle;
    private RelativeLayout trendingPanelTitle;
    private RelativeLayout loadingLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeats the keyboard hide once the view is attached to the activity, since in
        // onCreateView the freshly inflated root is not attached yet and its window token may
        // still be null.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    @SuppressLint("NewApi")
	public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.listviewrecommendations,container, false);
        // Asks the window to keep the keyboard hidden when this screen opens, in addition to the
        // explicit hide calls.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        appConfig = new AppConfig(getActivity());
        appConfig.configureActionBar(getActivity());
        // The platform getActionBar exists only from Honeycomb (API 11), which is why the NewApi
        // lint check is suppressed; older devices only get the support action bar update below.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	appConfig.title = getActivity().getString(R.string.app_name);
        	getActivity().getActionBar().setIcon(R.drawable.icon);
        }
        
        // The support action bar works on every API level, so the icon is set here regardless of
        // the version check above.
        getSherlockActivity().getSupportActionBar().setIcon(R.drawable.icon);
        recommendationPanelTitle = (RelativeLayout)rootView.findViewById(R.id.recommendationPanelTitle);
        dealsPanelTitle = (RelativeLayout)rootView.findViewById(R.id.dealsPanelTitle);
        trendingPanelTitle = (RelativeLayout)rootView.findViewById(R.id.trendingPanelTitle);
        
        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.loadingLayout);
        
        seeMoreRecommendationsButton = ((Button)rootView.findViewById(R.id.seeMoreRecommendationsBtn));
        seeMoreRecommendationsButton.setTextColor(getResources().getColor(android.R.color.white));
        seeMoreDealsButton = ((Button)rootView.findViewById(R.id.seeMoreDealsBtn));
        seeMoreDealsButton.setTextColor(getResources().getColor(android.R.color.white));
        seeMoreTrendingButton = ((Button)rootView.findViewById(R.id.seeMoreTrendingBtn));
        seeMoreTrendingButton.setTextColor(getResources().getColor(android.R.color.white));
        recommendationsGrid = (GridView)rootView.findViewById(R.id.gridViewRecommendations);
        dealsGrid = (GridView)rootView.findViewById(R.id.gridViewDeals);
        trendingGrid = (GridView)rootView.findViewById(R.id.gridViewTrending);
        // All three buttons report to this fragment's onClick.
        seeMoreRecommendationsButton.setOnClickListener(this);
        seeMoreDealsButton.setOnClickListener(this);
        seeMoreTrendingButton.setOnClickListener(this);
        
       // With no network the task is never created or started, and the grids stay as the layout
       // inflated them.
       if(!NetworkUtils.isNetworkAvailable(getActivity())) {
        	
        	Crouton.makeText(getActivity(), getString(R.string.nonetwork), Style.ALERT).show();
        } else {
             // The endpoint comes from restapi.properties under the key ALL_RECOMMENDATIONS.
             String apiUrl = ResourceUtils.loadPropertyValue(getResources(), getActivity(),"restapi.properties", "ALL_RECOMMENDATIONS");
             
             // The provider is closed as soon as the account id has been read.
             AccountIdProvider idProvider = new AccountIdProvider(getActivity());
     		 String accountId = idProvider.getAccountId();
     		 idProvider.close();
             
             // Inputs are assigned to fields instead of being passed to execute(), so every field
             // must be set before execute() is called. Because an AsyncTask instance can run only
             // once, each onCreateView builds a new task.
             RecommendationsTask task = new RecommendationsTask();
             task.apiUrl = apiUrl;
             task.activity = getActivity();
             task.accountId = accountId;
             task.deviceId = DeviceInfo.getDeviceId(getActivity());
             task.seeMoreRecommendedButton = seeMoreRecommendationsButton;
             task.seeMoreDealsButton = seeMoreDealsButton;
             task.seeMoreTrendingButton = seeMoreTrendingButton;
             task.loadingLayout = loadingLayout;
             task.recommendedLayout = recommendationPanelTitle;
             task.dealsLayout = dealsPanelTitle;
             task.trendingLayout = trendingPanelTitle;
             task.recommendedGrid = recommendationsGrid;
             task.dealsGrid = dealsGrid;
             task.trendingGrid = trendingGrid;
             
             task.execute();
        }
        
        // The view is returned immediately; the task fills it in asynchronously.
        return rootView;
    }

    
    @Override
	public void onDestroy() {
		super.onDestroy();
    	// Pairs with the Crouton messages shown by this fragment when it is torn down.
    	Crouton.cancelAllCroutons();
	}

	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // With no cases in the switch, every menu item goes on to the superclass handling.
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
		
	}

   
}
