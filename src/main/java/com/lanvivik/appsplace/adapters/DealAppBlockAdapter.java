/*
 * Turns DealAndroidApp items into dealapp_block_view cells that show an app's icon, name and star
 * rating, with its old price struck through beside its new price. getView reuses recycled cells
 * through a ViewHolder kept in the view tag and rebinds the cached views from the item at each
 * position. Tapping a cell's description area starts an AppDescriptionTask for the app's bundle
 * ID. Across all cells, lastClickTime lets through at most one accepted tap per second. Any
 * exception thrown while the task is set up or started is sent to Flurry as an "Error" event and
 * goes no further.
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

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.domain.DealAndroidApp;
import com.lanvivik.appsplace.persistence.AppDescriptionTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.RatingStars;
import com.lanvivik.appsplace.resources.ResourceUtils;
import com.loopj.android.image.SmartImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DealAppBlockAdapter extends ArrayAdapter<DealAndroidApp> {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Key under which failure messages are stored in the Flurry error parameters.
	 */
	private final String logTag = "DealsAppLayoutAdapter";
	/**
	 * Elapsed-realtime timestamp, in milliseconds, of the last accepted description tap, shared by
	 * every cell of this adapter.
	 */
	private long lastClickTime = 0;

	private static final class ViewHolder {
		public TextView oldPrice;
		public TextView newPrice;
		public LinearLayout description;
		public TextView name;
		public SmartImageView icon;
		public TextView rating;
	}

	public DealAppBlockAdapter(Context context, List<DealAndroidApp> appList) {
		super(context, R.layout.dealapp_block_view, appList);
		this.context = context;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.dealapp_block_view, parent, false);
			holder = new ViewHolder();

			holder.icon = (SmartImageView) view.findViewById(R.id.customAppIcon);
			holder.name = (TextView) view.findViewById(R.id.customAppName);
			holder.description = (LinearLayout) view.findViewById(R.id.layoutDescription);
			holder.rating = (TextView) view.findViewById(R.id.customAppRating);
			holder.oldPrice = (TextView) view.findViewById(R.id.oldAppPrice);
			holder.newPrice = (TextView) view.findViewById(R.id.newAppPrice);

			// Only the name colour is fixed at inflation; the price colours are set on each bind
			// below.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				holder.name.setTextColor(context.getResources().getColor(android.R.color.black));
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final DealAndroidApp app = getItem(pos);
		if (app != null) {
			// On Gingerbread and older, the old price is black and the new price uses the
			// facebook_blue colour resource.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				holder.oldPrice.setTextColor(context.getResources().getColor(android.R.color.black));
				holder.newPrice.setTextColor(context.getResources().getColor(R.color.facebook_blue));
			}

			// ORing the flag in keeps the view's other paint flags, and setting it again on a
			// reused cell changes nothing.
			holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			holder.name.setText(app.getAppName() != null ? app.getAppName() : "");

			holder.description.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Example: with an accepted tap at 5000 ms, a tap at 5400 ms returns at
						// once, while one at 6000 ms starts a new request.
						if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { // TO
																					// AVOID
																					// SHOWING
																					// THE
																					// DESCRIPTION
																					// TWICE
							return;
						}
						lastClickTime = SystemClock.elapsedRealtime();

						String descUrl;
						// Get device account ID
						AccountIdProvider descAccountIdProvider = new AccountIdProvider(
								context);

						// Get the app description URL
						descUrl = ResourceUtils.loadPropertyValue(
								context.getResources(), context, "restapi.properties",
								"APP_DESCRIPTION");

						// The task gets context, URL, account, device and bundle ID through public
						// fields before execute.
						AppDescriptionTask appDescriptionTask = new AppDescriptionTask();

						appDescriptionTask.context = context;
						appDescriptionTask.url = descUrl;
						appDescriptionTask.accountId = descAccountIdProvider.getAccountId();
						appDescriptionTask.deviceId = DeviceInfo.getDeviceId(context);
						appDescriptionTask.bundleId = app.getBundleId();
						appDescriptionTask.execute();
					} catch (Exception ex) {
						// getMessage can return null; the HashMap accepts null as the value.
						String exceptionMessage = ex.getMessage();
						Map<String, String> errorParams = new HashMap<String, String>();
						errorParams.put(logTag, exceptionMessage);
						// The failure is reported and swallowed, so the tap has no visible effect.
						FlurryAgent.logEvent("Error", errorParams);
					}
				}
			});

			// The resize marker is cut from the icon URL and the shortened URL is stored back in
			// the app, so "img=w300-rw" becomes "img" once.
			if (app.getIconUrl() != null && app.getIconUrl().contains("=w300-rw")) {
				app.setIconUrl(app.getIconUrl().split("=w300-rw")[0]);
			}
			holder.icon.setImageUrl(app.getIconUrl());

			// set rating if it exists
			String ratingStr = app.getAllRating();
			// Surrounding whitespace is removed before parsing; an app with no rating yet shows no stars.
			ratingStr = ratingStr == null ? "" : ratingStr.trim();
			// Example: " 4.5 " trims to "4.5", which parses to 4.5 for the star builder.
			holder.rating.setText(ratingStr.isEmpty() ? "" : Html.fromHtml(RatingStars.buildStarRating(context,
					Double.parseDouble(ratingStr))));

			Typeface font = Typeface.createFromAsset(context.getAssets(),
					"fonts/fontawesome-webfont.ttf");
			// The rating glyphs need the FontAwesome font, which is created from the assets on
			// every bind.
			holder.rating.setTypeface(font);

			// Prices are shown as given, with an empty string for a missing one.
			holder.oldPrice.setText(app.getOldPrice() != null ? app.getOldPrice() : "");
			holder.newPrice.setText(app.getPrice() != null ? app.getPrice() : "");
		}
		return view;
	}
}
