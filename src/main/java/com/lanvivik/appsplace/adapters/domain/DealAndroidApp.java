/*
 * Holds an app on offer, adding its previous price to the shared app fields. It is built from a
 * JSON record or a Parcel and written back to a Parcel for passing between components. The JSON
 * constructor stops at the first failing key and reports it to Flurry, leaving later fields unset.
 * The Parcel constructor and writeToParcel use one shared field order, with oldPrice right after
 * price.
 */
package com.lanvivik.appsplace.adapters.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DealAndroidApp extends AppDetails implements Parcelable {
    /**
     * Map key of the Flurry error events.
     */
    private String tag = "DealAndroidApp ";

    /**
     * Price before the deal, read from old_price.
     */
    protected String oldPrice;

    public DealAndroidApp() {}

    /**
     * Reads price, old_price, bundle_id, icon_url, all_rating and app_name in that order. A
     * missing old_price, for instance, leaves bundleId and every field after it null.
     */
    public DealAndroidApp(final JSONObject jObj) {
        try {
            this.price = jObj.getString("price");
            this.oldPrice = jObj.getString("old_price");
            this.bundleId = jObj.getString("bundle_id");
            this.iconUrl = jObj.getString("icon_url");
            this.allRating = jObj.getString("all_rating");
            this.appName = jObj.getString("app_name");
        } catch (Exception e) {
            Map<String, String> params = new HashMap<>();
            params.put(tag, e.getMessage());
            FlurryAgent.logEvent("Error casting object:", params);
        }
    }

    /**
     * Reads the same ten values writeToParcel writes, in the same order; reordering either side
     * would put values into the wrong fields.
     */
    private DealAndroidApp(Parcel p) {
        try {
            genre = p.readString();
            price = p.readString();
            oldPrice = p.readString();
            p.readList(screenshotUrls, String.class.getClassLoader());
            description = p.readString();
            bundleId = p.readString();
            iconUrl = p.readString();
            allRating = p.readString();
            downloads = p.readString();
            appName = p.readString();
        } catch (Exception e) {
            Map<String, String> params = new HashMap<>();
            params.put(tag, e.getMessage());
            FlurryAgent.logEvent("Error", params);
        }
    }

    @Override
    public final String getAppName() {
        return appName;
    }

    @Override
    public final String getDownloads() {
        return downloads;
    }

    @Override
    public final String getAllRating() { return allRating; }

    @Override
    public final String getDescription() { return description; }

    @Override
    public final String getIconUrl() {
        return iconUrl;
    }

    @Override
    public final String getPrice() {
        return price;
    }

    @Override
    public final List<String> getScreenshotUrls() {
        return screenshotUrls;
    }

    @Override
    public final String getBundleId() {
        return bundleId;
    }

    @Override
    public final void setIconUrl(final String value) { this.iconUrl = value; }

    /**
     * The price before the deal, alongside getPrice for the current one.
     */
    public final String getOldPrice() { return this.oldPrice; }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        // oldPrice is not part of this text, and the parts are joined with no separator.
        sb.append("Name: " + appName)
                .append("Price: " + price)
                .append("Bundle id: " + bundleId)
                .append("Icon: " + iconUrl)
                .append("rating: " + allRating);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are held.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // Writes genre, price, oldPrice, the URL list, description, bundleId, iconUrl, allRating,
        // downloads, appName, which is the order the Parcel constructor reads.
        out.writeString(genre);
        out.writeString(price);
        out.writeString(oldPrice);
        out.writeList(screenshotUrls);
        out.writeString(description);
        out.writeString(bundleId);
        out.writeString(iconUrl);
        out.writeString(allRating);
        out.writeString(downloads);
        out.writeString(appName);
    }

    /**
     * Static CREATOR that Parcelable needs so Android can rebuild objects and arrays of this type.
     */
    public static final Creator<DealAndroidApp> CREATOR = new Creator<DealAndroidApp>() {
        @Override
        public DealAndroidApp createFromParcel(Parcel p) {
            return new DealAndroidApp(p);
        }


        @Override
        public DealAndroidApp[] newArray(int size) {
            return new DealAndroidApp[size];
        }
    };
}
