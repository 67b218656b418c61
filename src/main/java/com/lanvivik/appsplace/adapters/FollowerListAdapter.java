/*
 * Turns User objects into follower_list_item rows, each with a name and an unfollow button.
 * getView reuses rows through a ViewHolder kept in the view tag. For each bound user with an
 * account ID, it sets a button listener that loads the UNFOLLOW_PERSON URL and starts an
 * UnfollowPersonTask naming the current account, the device and that user. The activity passed in
 * serves both as the adapter's context and as the task's activity.
 */
package com.lanvivik.appsplace.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.domain.User;
import com.lanvivik.appsplace.persistence.UnfollowPersonTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.util.List;

public final class FollowerListAdapter extends ArrayAdapter<User> { 
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Sent as the task's extra parameter to mark the request as an unfollow.
	 */
	private final String unfollowAction = "unfollow";

	private static final class ViewHolder {
		public TextView name;
		public Button unfollowButton;
	}

	public FollowerListAdapter(Activity context, List<User> followersList) {
		super(context, R.layout.follower_list_item, followersList);
		this.activity = context;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.follower_list_item, parent, false);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.unfollowerName);
			holder.unfollowButton = (Button) convertView.findViewById(R.id.unfollowBtn);

			// On Gingerbread and older, the name and button text are set to black.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				holder.name.setTextColor(activity.getResources().getColor(android.R.color.black));
				holder.unfollowButton.setTextColor(activity.getResources().getColor(android.R.color.black));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = getItem(position);
		// Rows are filled only when the item at this position is non-null.
		if (user != null) {
			holder.name.setText(user.getName());

			// A row whose user has no account ID drops the listener of a recycled view, so the
			// button cannot unfollow another user.
			if (user.getAccountId() != null) {
				// The listener captures this row's user, so it is set again on every bind to make
				// a recycled row act on its current user.
				holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// UnFollow user
						AccountIdProvider followerAccountIdProvider = new AccountIdProvider(activity);

						// Get the unfollow URL
						String unfollowUrl = ResourceUtils.loadPropertyValue(
								activity.getResources(), activity,
								"restapi.properties", "UNFOLLOW_PERSON");

						UnfollowPersonTask unfollowPersonTask = new UnfollowPersonTask();
						unfollowPersonTask.activity = activity;
						unfollowPersonTask.url = unfollowUrl;
						unfollowPersonTask.accountId = followerAccountIdProvider.getAccountId();
						unfollowPersonTask.deviceId = DeviceInfo.getDeviceId(activity);
						// The account being unfollowed; accountId above is the current user's own.
						unfollowPersonTask.followingAccountId = user.getAccountId();
						unfollowPersonTask.extraParam = unfollowAction;
						unfollowPersonTask.execute();
					}
				});
			} else {
				holder.unfollowButton.setOnClickListener(null);
			}
		}

		return convertView;
	}
}
