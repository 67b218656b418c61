/*
 * Turns a list of AndroidApp objects into app_block_view cells that show an icon, a name, a price
 * and a star rating. getView inflates a cell only when no recycled one is offered and caches the
 * cell's child views in a ViewHolder stored as the view tag. It then fills those cached views from
 * the app at that position. A click on a cell's description area starts an AppDescriptionTask for
 * that app's bundle ID. lastClickTime is shared by every cell and drops any click that comes
 * within a second of the previous accepted one.
 */
package com.lanvivik.appsplace.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.persistence.AppDescriptionTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.recommendations.SeeMoreDealsActivity;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.RatingStars;
import com.lanvivik.appsplace.resources.ResourceUtils;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public final class AppBlockAdapter extends ArrayAdapter<AndroidApp> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Elapsed-realtime timestamp, in milliseconds, of the last accepted description click; zero
	 * until the first one.
	 */
	private long lastClickTime = 0;

	/**
	 * Caches a cell's child views so a recycled cell skips the findViewById lookups.
	 */
	private static final class ViewHolder {
		public LinearLayout description;
		public TextView name;
		public SmartImageView icon;
		public TextView rating;
		public TextView price;
	}

	public AppBlockAdapter(Context context, List<AndroidApp> appList) {
		super(context, R.layout.app_block_view, appList);
		this.context = context;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.app_block_view, parent, false);
			holder = new ViewHolder();

			holder.price = (TextView) view.findViewById(R.id.customAppPrice);
			holder.icon = (SmartImageView) view.findViewById(R.id.customAppIcon);
			holder.name = (TextView) view.findViewById(R.id.customAppName);
			holder.description = (LinearLayout) view.findViewById(R.id.layoutDescription);
			holder.rating = (TextView) view.findViewById(R.id.customAppRating);

			// The rating text is drawn in the FontAwesome web font loaded from the assets.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
			holder.rating.setTypeface(font);

			// On Gingerbread and older, the price and name are set to black.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				holder.price.setTextColor(context.getResources().getColor(android.R.color.black));
				holder.name.setTextColor(context.getResources().getColor(android.R.color.black));
			}
			
			// Cells inside SeeMoreDealsActivity show the price struck through; the flag is set
			// once per inflated cell and stays on when the cell is reused.
			if(context instanceof SeeMoreDealsActivity) {
				holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			}
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final AndroidApp app = getItem(pos);
		// Only apps with a bundle ID are drawn; for any other item the cell's views keep what they
		// held.
		if (app != null && app.getBundleId() != null) {
			// set price if exists
			holder.price.setText(app.getPrice() != null ? app.getPrice().toString().toUpperCase() : "");

			// set app name
			holder.name.setText(app.getAppName() != null ? app.getAppName() : "");

			holder.description.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Example: an accepted click at 5000 ms sets lastClickTime to 5000; a click at
					// 5600 ms is dropped, while one at 6000 ms goes through because 1000 is not
					// below 1000.
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { // TO
																				// AVOID
																				// SHOWING
																				// THE
																				// DESCRIPTION
																				// TWICE
						return;
					}
					// The timestamp is taken before the task is built, so taps during its setup
					// are already throttled.
					lastClickTime = SystemClock.elapsedRealtime();

					String descUrl;
					// Get device account ID
					AccountIdProvider descAccountIdProvider = new AccountIdProvider(
							context);

					// Get the app description URL
					descUrl = ResourceUtils.loadPropertyValue(
							context.getResources(), context, "restapi.properties",
							"APP_DESCRIPTION");

					AppDescriptionTask appDescriptionTask = new AppDescriptionTask();

					appDescriptionTask.context = context;
					appDescriptionTask.url = descUrl;
					appDescriptionTask.accountId = descAccountIdProvider.getAccountId();
					appDescriptionTask.deviceId = DeviceInfo.getDeviceId(context);
					// The bundle ID comes from the app captured for this position; rebinding the
					// cell replaces the listener with one for the new app.
					appDescriptionTask.bundleId = app.getBundleId();
					appDescriptionTask.execute();
				}
			});

			// set icon if it exists
			if (app.getIconUrl() != null && app.getIconUrl().contains("=w300-rw")) {
				app.setIconUrl(app.getIconUrl().split("=w300-rw")[0]);
			}
			holder.icon.setImageUrl(app.getIconUrl());

			// set rating if it exists
			String ratingStr = app.getAllRating();
			// An app with no rating yet (null or empty) shows no stars.
			holder.rating.setText(ratingStr == null || ratingStr.isEmpty() ? "" : Html.fromHtml(RatingStars.buildStarRating(context,
					Double.parseDouble(ratingStr))));

			// The typeface is created from the assets again on every bind, not only at inflation.
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
			holder.rating.setTypeface(font);
		}

		return view;
	}
}
