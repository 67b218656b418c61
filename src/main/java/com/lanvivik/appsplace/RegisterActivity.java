/*
 * Last step of sign-up: the user chooses which maturity levels to allow, and the app then submits
 * the sign-up request. Email, password, facebookId and from_facebook come from the intent extras.
 * All four levels start ticked and selected, and tapping a row toggles it in selectedLevels. The
 * Next button builds a SignUpEmailTask from the REST URL, the device id, the stored push
 * registration id, the labels of the non-system apps and the chosen levels. Back, through the key
 * or the home id, closes any Facebook session that is not closed and returns to LaunchingActivity.
 */
package com.lanvivik.appsplace;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.persistence.SignUpEmailTask;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ListView levelList;

	private ArrayAdapter<String> levelAdapter;

	private boolean fromFacebook;

	private String email;

	private String password;

	private String facebookId;

	/**
	 * Holds the chosen level labels in the order they were chosen; it is saved and restored across
	 * recreation.
	 */
	private List<String> selectedLevels;

	private Button nextButton;
	
	private String eventName = "Perform registration";

	public RegisterActivity() {

		fromFacebook = false;
		selectedLevels = new ArrayList<String>();
		
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {

	}

	/**
	 * Both cases leave this screen in their own way: home abandons sign-up, and the Next button
	 * submits it.
	 */
	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
			case android.R.id.home:
				final Session activeSession = Session.getActiveSession();
				if( (activeSession != null) && !activeSession.isClosed()) {
					activeSession.closeAndClearTokenInformation();
				}
				startActivity(new Intent(RegisterActivity.this,
						LaunchingActivity.class));
				RegisterActivity.this.finish();
				break;
			case R.id.registerNextBtn: 
				FlurryAgent.logEvent(eventName);
				final String registrationKey = "registrationID";
				AppsPlaceApplication.getInstance();
				// The labels are joined into one string, for example "Maps, Notes".
				final String applications = TextUtils.join(", ",
						DeviceInfo.getNonSystemAppLabels(RegisterActivity.this));
				final SignUpEmailTask signUp = new SignUpEmailTask();
				final Resources resources = getResources();
				final String propertiesFile = "restapi.properties";
				final String key = "SIGN_UP_WITH_EMAIL";
				String apiUrl = ResourceUtils.loadPropertyValue(resources, this,
						propertiesFile, key);
				signUp.url = apiUrl;
				signUp.activity = RegisterActivity.this;
				signUp.deviceId = DeviceInfo
						.getDeviceId(RegisterActivity.this);
				signUp.email = email;
				AppsPlaceApplication.getPreferences();
				// The push id is read from the application's preferences under "registrationID".
				signUp.gcmRegId = AppsPlaceApplication
						.getPreference(registrationKey, this);
				signUp.password = password;
				signUp.applications = applications;
				// Levels are joined in selection order, not list order. Example: starting from
				// high, medium, low, everyone, tapping medium twice gives "high, low, everyone,
				// medium", using the label texts.
				signUp.privacySettings = TextUtils.join(", ",
						selectedLevels);
				signUp.facebookId = facebookId;
				signUp.execute();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if(getIntent().getExtras() != null) {
			email = getIntent().getExtras().getString("email");
			password = getIntent().getExtras().getString("password");
			facebookId= getIntent().getExtras().getString("facebookId");
			fromFacebook = getIntent().getExtras().getBoolean(
					"from_facebook");
		}

		levelList = (ListView) findViewById(R.id.levelList);
		final String[] levels = { getString(R.string.levelhighmaturity),
				getString(R.string.levelmediummaturity),
				getString(R.string.levellowmaturity),
				getString(R.string.leveleveryone) };
		levelAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_list_item_checked, levels);
		levelList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		levelList.setAdapter(levelAdapter);
		// Every row starts ticked, to match the full selection set just below.
		for (int i = 0; i < levels.length; i++) {
			levelList.setItemChecked(i, true);
		}
		// A fresh instance always has an empty list here, so all four labels are added; the
		// saved-state branch then replaces the list on recreation.
		if(selectedLevels.isEmpty()) {
			selectedLevels.add(getString(R.string.levelhighmaturity));
			selectedLevels.add(getString(R.string.levelmediummaturity));
			selectedLevels.add(getString(R.string.levellowmaturity));
			selectedLevels.add(getString(R.string.leveleveryone));
		}
		// A recreated screen keeps the levels left ticked, as the list keeps its checks.
		if(savedInstanceState != null) {
			selectedLevels = savedInstanceState.getStringArrayList("selectedLevels");
		}
		
		// Toggles the tapped level in the selection
		levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row texts and the stored labels come from the same getString calls, so contains
				// and remove match them by equality.
				final String item = (String) levelList
						.getItemAtPosition(position);
				if(selectedLevels.contains(item)) {
					selectedLevels.remove(item);
				} else {
					selectedLevels.add(item);
				}
			}
		});
		nextButton = (Button) findViewById(R.id.registerNextBtn);
		nextButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Back behaves like home: any session that is not closed is cleared, and LaunchingActivity
		// replaces this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			final Session activeSession = Session.getActiveSession();
			if((activeSession != null) && !activeSession.isClosed()) {
				activeSession.closeAndClearTokenInformation();
			}
			startActivity(new Intent(RegisterActivity.this,
					LaunchingActivity.class));
			RegisterActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {

		super.onSaveInstanceState(outState);
		// The list is copied into an ArrayList because putStringArrayList needs one.
		outState.putStringArrayList("selectedLevels", new ArrayList<String>(selectedLevels));
	}

	@Override
	protected void onStart() {

		super.onStart();
		FlurryAgent.onStartSession(this,
				getString(R.string.flurry_key));
		EasyTracker.getInstance(this).activityStart(this);
		FlurryAgent.logEvent(eventName);
	}

	@Override
	protected void onStop() {

		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
}
