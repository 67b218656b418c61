/*
 * Builds the following screen: sets up the action bar, then hands a FriendsAppsTask the endpoint,
 * the stored account id, the device id and the two views it works on, and starts it.
 */
package com.lanvivik.appsplace.navigationdrawer;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.persistence.FriendsAppsTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.ResourceUtils;

/**
 * The people the user follows, each with an Unfollow button; FriendsAppsTask fills the list.
 */
public class FollowingActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.following_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.following);

		FriendsAppsTask task = new FriendsAppsTask();
		task.activity = this;
		// The endpoint address is read from restapi.properties under the FOLLOWING key, so
		// changing it needs no code change.
		task.url = ResourceUtils.loadPropertyValue(getResources(), this, "restapi.properties", "FOLLOWING");
		task.accountId = new AccountIdProvider(this).getAccountId();
		task.deviceId = DeviceInfo.getDeviceId(this);
		// The task receives both the empty-state layout and the list; this activity never changes
		// them itself.
		task.emptyLayout = (LinearLayout) findViewById(R.id.noFollowingLayout);
		task.friendsList = (ListView) findViewById(R.id.listFollowing);
		task.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes the activity, returning to whichever screen is beneath it
		// rather than to a fixed parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
