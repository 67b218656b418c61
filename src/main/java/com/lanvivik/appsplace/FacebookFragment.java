/*
 * Shows a Facebook SDK login button inside a fragment and keeps the SDK's UiLifecycleHelper in
 * step with the fragment lifecycle. The helper is built in onCreate, and onActivityResult,
 * onResume, onPause, onSaveInstanceState and onDestroy each forward to it, so it must exist before
 * any of them run. Session changes reach onSessionStateChanged in two ways: through the helper's
 * status callback, and from onResume when an active session is already opened or closed.
 */
package com.lanvivik.appsplace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class FacebookFragment extends SherlockFragment {
	private UiLifecycleHelper  lifecycleHelper;
	/**
	 * Passed to the helper in onCreate; the helper invokes it when the active session changes
	 * state.
	 */
	private Session.StatusCallback statusCallback = 
	    new Session.StatusCallback() {
	    @Override
	    public void call(Session session, 
	            SessionState state, Exception exception) {
	      onSessionStateChanged(state);  
	    }
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, 
	       Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Hands the login result to the helper so the pending session can finish opening.
	  lifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  lifecycleHelper = new UiLifecycleHelper(getActivity(), statusCallback);
	  lifecycleHelper.onCreate(savedInstanceState);
	  
	  // The native action bar only exists from Honeycomb on; the support action bar icon below is
	  // set on every version.
	  if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		  getActivity().getActionBar().setTitle(R.string.action_settings);
		  getActivity().getActionBar().setIcon(R.drawable.icon);
	  }
	  getSherlockActivity().getSupportActionBar().setIcon(R.drawable.icon);	  
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	      Bundle savedInstanceState) {
	  View view = inflater.inflate(R.layout.facebook_login_btn, 
	        container, false);
	  LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
	  authButton.setReadPermissions(Arrays.asList("email","basic_info","user_location"));
	  // Makes the button start login from this fragment, so the result arrives in this fragment's
	  // onActivityResult.
	  authButton.setFragment(this);
	  return view;
	}
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  lifecycleHelper.onDestroy();
	}
	@Override
	public void onPause() {
	  super.onPause();
	  lifecycleHelper.onPause();
	}
	@Override
	public void onResume() {
	  super.onResume();
	  Session session = Session.getActiveSession();
	  // A session that is still opening is skipped; only the settled opened or closed states are
	  // reported.
	  if (session != null &&
	         (session.isOpened() || session.isClosed()) ) {
	        onSessionStateChanged(session.getState());
	    }
	  lifecycleHelper.onResume(); 
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  lifecycleHelper.onSaveInstanceState(outState);
	}
	
	private static void onSessionStateChanged(SessionState state) {
	    if (state.isOpened()) {
	    } else if (state.isClosed()) {   	    
		      
	    }
	}
}
