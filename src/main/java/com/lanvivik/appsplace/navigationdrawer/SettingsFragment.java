/*
 * Builds the settings screen as a sectioned list and routes taps on its rows to the matching
 * activities. The account section holds profile and a set- or change-password entry, the privacy
 * section holds terms of service and privacy policy, and a logout section follows. onCreateView
 * reads the account id and the stored hasPwd preference, chooses the password label, assembles a
 * SectionedListAdapter and returns a ListView built in code. onItemClick maps fixed item ids to
 * actions, so it depends on the order in which the sections are added. Logout closes any Facebook
 * session, clears the login preferences and finishes the activity. onStart and onStop open and
 * close Flurry and EasyTracker sessions.
 */
package com.lanvivik.appsplace.navigationdrawer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.AppsPlaceApplication;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.SectionedListAdapter;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.settings.AccountSettingsActivity;
import com.lanvivik.appsplace.settings.ChangePasswordSettingsActivity;
import com.lanvivik.appsplace.settings.PrivacySettings;
import com.lanvivik.appsplace.settings.SetPasswordSettingsActivity;
import com.lanvivik.appsplace.settings.PrivacyPolicyActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Settings screen with account, privacy and logout options
 */
public class SettingsFragment extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemClickListener  {

	/**
	 * Holds the inflated settings layout, which is not the view this fragment returns.
	 */
	private View rootView;
    private ListView settingsList;
    /**
     * Logged as a Flurry event each time the fragment starts.
     */
    private  final String screenName="Settings activity"; // screen name for analytics
    
    private String accountId = null;
    /**
     * Raw preference value: only the string "false" means no password is set yet; null or any
     * other value is treated as having one.
     */
    private String hasPassword = null;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.settings_layout, container, false);
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	getActivity().getActionBar().setTitle(R.string.action_settings);
        	getActivity().getActionBar().setIcon(R.drawable.icon);
        }
        getSherlockActivity().getSupportActionBar().setIcon(R.drawable.icon);
    	
    	// Default label, replaced below once the preference has been read.
    	String passwordLabel = getString(R.string.change_pass);
    
        // If the provider throws a NullPointerException, accountId stays null and the screen is
        // still built.
        try
        {
        	AccountIdProvider idProvider = new AccountIdProvider(getActivity());
        	accountId = idProvider.getAccountId();
        }catch(NullPointerException ex){}
        AppsPlaceApplication.getInstance();
        AppsPlaceApplication.getPreferences();
        hasPassword = AppsPlaceApplication.getPreference("hasPwd",getActivity());
        // For example, "false" gives the Set password label, while null or "true" gives Change
        // password.
        if(hasPassword!=null && hasPassword.equals("false"))
        	passwordLabel = getString(R.string.set_pass);
        else
       	 	passwordLabel = getString(R.string.change_pass);       
        final List<Map<String, String>> actions = new LinkedList<Map<String, String>>();
    	 
        String shareApps = getActivity().getString(R.string.share_apps);
        String whatToShare = getActivity().getString(R.string.what_to_share);
        Map<String, String> titleItem = new HashMap<String, String>();
        titleItem.put("title", shareApps);
        titleItem.put("caption", whatToShare);
        actions.add(titleItem);
          
        // onItemClick expects ids 1 and 2 for the account rows, 4 and 5 for the privacy rows and 7
        // for logout, which matches the order of the three addSection calls below.
        SectionedListAdapter adapterAllInfo = new SectionedListAdapter(getActivity());
               
        ArrayAdapter<String> accountAdapter =  null;
        // The second entry is the label chosen above, matching the two-way choice made in
        // onItemClick for id 2.
        String [] accountActionsArray = {getActivity().getString(R.string.profile_settings),passwordLabel};
        accountAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, accountActionsArray);
        adapterAllInfo.addSection(getActivity().getString(R.string.account_settings), accountAdapter);
        
        ArrayAdapter<String> privacyArrAdapter =  null;
    	String [] privacyArray = new String[2];
        privacyArray[0] = getString(R.string.terms_of_service);
        privacyArray[1] = getString(R.string.privacy_policy);;
        privacyArrAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, privacyArray);
        adapterAllInfo.addSection(getActivity().getString(R.string.privacy_settings), privacyArrAdapter);
        
        ArrayAdapter<String> logoutAdapter =  null;
    	String [] logoutArray = new String[1];
    	logoutArray[0] = getString(R.string.logout);
    	logoutAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item, logoutArray);
    	adapterAllInfo.addSection(getActivity().getString(R.string.logout), logoutAdapter);
        
        // The list is created in code and returned in place of the inflated rootView.
        settingsList = new ListView(getActivity());
        settingsList.setAdapter(adapterAllInfo);
        settingsList.setOnItemClickListener(this);
       
        return settingsList;
    }
    
    @Override
    public void onClick(View v) {
	}
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }
    
  //Called when an item in the ListView is clicked 
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)  
    {  
    	// Dispatches on the adapter's item id, not the raw position; ids with no case here, such
    	// as 0, 3 and 6, do nothing.
    	switch((int)settingsList.getItemIdAtPosition(position)) {
    	
    	case 1:
    		startActivity(new Intent(getActivity(), AccountSettingsActivity.class));
    		return;
    	case 2:
    		Intent changePassIntent = null;
    		// Uses the same test as onCreateView, so the activity opened matches the label the
    		// user saw.
    		if(hasPassword!=null && hasPassword.equals("false"))
    			changePassIntent = new Intent(getActivity(), SetPasswordSettingsActivity.class);
    		else
    			changePassIntent = new Intent(getActivity(), ChangePasswordSettingsActivity.class);
    		startActivity(changePassIntent);
    		return;
    	// Id 4 (terms of service) opens PrivacySettings and id 5 (privacy policy) opens
    	// PrivacyPolicyActivity.
    	case 4:
    		startActivity(new Intent(getActivity(), PrivacySettings.class));
    		return;
    	case 5:
    		startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
    		return;
    	
    	// For logout, any Facebook session that is still open is closed and its cached token
    	// cleared. Then null is saved for both emaillogin and hasPwd.
    	case 7:
    		if(Session.getActiveSession()!=null)
    		{
    		    if(!Session.getActiveSession().isClosed()){
    		      Session.getActiveSession().closeAndClearTokenInformation();
    		    }
    		  }
    		AppsPlaceApplication.getInstance();
            AppsPlaceApplication.getPreferences();
            AppsPlaceApplication.savePreference("emaillogin",null,getActivity());
            AppsPlaceApplication.getPreferences();
            AppsPlaceApplication.savePreference("hasPwd",null,getActivity());
             // Sends the task to the background and finishes the hosting activity, leaving the
             // app.
             getActivity().moveTaskToBack(true);
             getActivity().finish();
    		return;
    	}
    }

	@Override
    public void onStart() {
        super.onStart();
		// The Flurry key is read from the flurry_key string resource; onStop ends the session
		// opened here.
		FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_key));
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.activityStart(getActivity());
		FlurryAgent.logEvent(screenName);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    // Ends the Flurry and EasyTracker sessions started in onStart.
	    FlurryAgent.onEndSession(getActivity());
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
	    easyTracker.activityStop(getActivity());
	}
}
