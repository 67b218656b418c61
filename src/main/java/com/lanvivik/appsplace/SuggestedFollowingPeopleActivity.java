/*
 * Shows people the user may follow and lets the user search for others by name. onCreate binds the
 * views and registers the activity as the search button's listener. It then starts a
 * SuggestedPeopleTask that fills the list from the SUGGESTED_FOLLOWERS URL. A click on the search
 * button starts a SearchPeopleTask with the typed text, which writes into that same list. Both
 * tasks take the account ID from the provider created in onCreate, so onClick relies on onCreate
 * having run first. Back and the home button both take the default back path.
 */
package com.lanvivik.appsplace;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanvivik.appsplace.persistence.SearchPeopleTask;
import com.lanvivik.appsplace.persistence.SuggestedPeopleTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.CustomEditText;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.ResourceUtils;

public class SuggestedFollowingPeopleActivity extends SherlockActivity implements View.OnClickListener {
	private ListView suggestedFollowersList;
	private LinearLayout noFriendsLayout;
	/**
	 * Created once in onCreate and reused by every search click.
	 */
	private AccountIdProvider accountIdProvider;
	private CustomEditText followSearchText;
	private Button searchUsersButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.searchUsersBtn:
				// Blank input starts no search; for example "  " trims to length 0 and the click
				// does nothing.
				if (followSearchText.getText().toString().trim().length() > 0) {
					// Get the search followers URL
					String searchFollowersUrl = ResourceUtils.loadPropertyValue(getResources(), this,
							"restapi.properties", "SEARCH_FOLLOWERS");

					// search person
					SearchPeopleTask searchPeopleTask = new SearchPeopleTask();
					searchPeopleTask.activity = this;
					searchPeopleTask.url = searchFollowersUrl;
					searchPeopleTask.accountId = accountIdProvider.getAccountId();
					searchPeopleTask.deviceId = DeviceInfo.getDeviceId(this);
					// The no-friends layout also serves as the task's progress layout, as in the
					// suggestion task started in onCreate.
					searchPeopleTask.progressLayout = noFriendsLayout;
					searchPeopleTask.searchInput = followSearchText.getText().toString().trim();
					// Search results go into the same list the suggestions filled, replacing them
					// on screen.
					searchPeopleTask.resultsList = suggestedFollowersList;
					searchPeopleTask.execute();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.fragment_suggested_following_people);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The up arrow is shown only from Honeycomb on, while the home button is enabled on every
		// version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.following);

		noFriendsLayout = (LinearLayout) findViewById(R.id.noFriendsLayout);
		followSearchText = (CustomEditText) findViewById(R.id.followSearchTxt);
		suggestedFollowersList = (ListView) findViewById(R.id.listSuggestedFollowers);
		searchUsersButton = (Button) findViewById(R.id.searchUsersBtn);

		// Only the search button is wired to this activity's onClick.
		searchUsersButton.setOnClickListener(this);

		// Get the follower suggestions URL
		String suggestedFollowersUrl = ResourceUtils.loadPropertyValue(getResources(), this,
				"restapi.properties", "SUGGESTED_FOLLOWERS");

		// Get device account ID
		accountIdProvider = new AccountIdProvider(this);

		// load suggested followers
		SuggestedPeopleTask suggestedPeopleTask = new SuggestedPeopleTask();
		// The suggestion task gets its view, URL and identity fields before execute so it starts
		// with a complete request.
		suggestedPeopleTask.activity = this;
		suggestedPeopleTask.url = suggestedFollowersUrl;
		suggestedPeopleTask.accountId = accountIdProvider.getAccountId();
		suggestedPeopleTask.deviceId = DeviceInfo.getDeviceId(this);
		suggestedPeopleTask.progressLayout = noFriendsLayout;
		suggestedPeopleTask.peopleList = suggestedFollowersList;
		suggestedPeopleTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Consumes the back key after running the default back handling.
				super.onBackPressed();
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
			case android.R.id.home:
				// The home button takes the same default back path as the back key.
				super.onBackPressed();
				retValue = true;
				break;

			default:
				// Items other than home are passed to the superclass.
				retValue = super.onOptionsItemSelected(item);
				break;
		}

		return retValue;
	}
}
