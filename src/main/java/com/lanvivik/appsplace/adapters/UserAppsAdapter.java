/*
 * Binds a list of AndroidApp items to rows built from app_block_view, showing each app's name,
 * icon and star rating. Tapping a row's description area starts an AppDescriptionTask for that
 * app. getView reuses rows through a ViewHolder kept in the view's tag. Every row's click handler
 * reads and sets the adapter's single lastClickTime, so taps are throttled across the whole list,
 * not per row.
 */
package com.lanvivik.appsplace.adapters;

import android.content.Context;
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
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.RatingStars;
import com.lanvivik.appsplace.resources.ResourceUtils;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public final class UserAppsAdapter extends ArrayAdapter<AndroidApp> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Time of the last accepted description tap in elapsedRealtime milliseconds; starting at 0
     * lets the first tap through.
     */
    private long lastClickTime = 0;

    public UserAppsAdapter(Context context, List<AndroidApp> objects) {
        super(context, R.layout.app_block_view, objects);
        this.context = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row gets them
        // back from its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_block_view, parent, false);
            holder = new ViewHolder();
            holder.icon = (SmartImageView) convertView.findViewById(R.id.customAppIcon);
            holder.name = (TextView) convertView.findViewById(R.id.customAppName);
            holder.description = (LinearLayout) convertView.findViewById(R.id.layoutDescription);
            holder.rating = (TextView) convertView.findViewById(R.id.customAppRating);
            // On API level 10 and below, the name text is set to black.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                holder.name.setTextColor(context.getResources().getColor(android.R.color.black));
            }
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If the item is null, a recycled row keeps whatever it showed before.
        final AndroidApp app = getItem(position);

        if (app != null) {
            holder.name.setText(app.getAppName() != null ? app.getAppName() : "");
            // A new listener is set on every bind, so a recycled row opens the app it now shows,
            // not the one it was first bound to.
            holder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps within 1000 ms of the last accepted one are ignored; elapsedRealtime is
                    // monotonic, so changing the wall clock has no effect on this.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                            return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    AccountIdProvider accountIdProvider = new AccountIdProvider(context);
                    // The request URL comes from the APP_DESCRIPTION key in restapi.properties;
                    // the task then gets the context, account id, device id and bundle id before
                    // execute.
                    String descriptionUrl = ResourceUtils.loadPropertyValue(context.getResources(),
                                                              context,
                                                              "restapi.properties",
                                                              "APP_DESCRIPTION");
                    AppDescriptionTask appInfoTask = new AppDescriptionTask();
                    appInfoTask.context = context;
                    appInfoTask.url = descriptionUrl;
                    appInfoTask.accountId = accountIdProvider.getAccountId();
                    appInfoTask.deviceId = DeviceInfo.getDeviceId(context);
                    appInfoTask.bundleId = app.getBundleId();
                    appInfoTask.execute();
                }
            });
            // Cuts "=w300-rw" and everything after it, so "…/abc=w300-rw" becomes "…/abc". The
            // change is stored on the app object, so later binds skip this step.
            if (app.getIconUrl() != null && app.getIconUrl().contains("=w300-rw")) {
                app.setIconUrl(app.getIconUrl().split("=w300-rw")[0]);
            }
            holder.icon.setImageUrl(app.getIconUrl());
            // An app with no rating yet shows no stars.
            String rate = app.getAllRating() == null ? "" : app.getAllRating().trim();
            // A non-empty rating must parse as a double, which RatingStars turns into HTML for the
            // stars.
            holder.rating.setText(rate.isEmpty() ? "" : Html.fromHtml(RatingStars.buildStarRating(context, Double.parseDouble(rate))));
            // The typeface is loaded from the asset on every bind and applied to the rating text.
            Typeface fontAwesome = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
            holder.rating.setTypeface(fontAwesome);
        }

        return convertView;
    }

    private static final class ViewHolder {
        public SmartImageView icon;
        public LinearLayout description;
        public TextView name;
        public TextView rating;
    }
}
