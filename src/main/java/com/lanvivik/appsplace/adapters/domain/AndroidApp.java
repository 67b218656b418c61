/*
 * Holds one app's data, built from a JSON record or from a Parcel and written back to a Parcel so
 * it can pass between Android components. Both JSON constructors fill the fields one key at a time
 * inside a single try. The first missing or mistyped key therefore ends parsing, leaves the
 * remaining fields unset and sends the exception message to Flurry under the tag. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.lanvivik.appsplace.adapters.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AndroidApp extends AppDetails implements Parcelable {
    /**
     * Used as the map key of the Flurry error events.
     */
    private String tag = "AndroidApp ";

    public AndroidApp() {}

    /**
     * Short form for list rows, reading price, bundle_id, icon_url, all_rating and app_name in
     * that order; org.json's getString also turns a non-string value into its text form.
     */
    public AndroidApp(final JSONObject jObj) {
        try {
        this.price = jObj.getString("price");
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
     * Full detail form. fullDetails is never read and only selects this overload. Screenshots are read
     * second, so a missing screenshot_urls key leaves every field after genre unset.
     */
    public AndroidApp(final JSONObject jObj, final byte fullDetails) {
        try {
        this.genre = jObj.getString("genre");
        final JSONArray urls = jObj.getJSONArray("screenshot_urls");
        for (int i = 0; i < urls.length(); i++) {
            // Each array element is stored through toString, so a non-string element is kept as
            // its text.
            final String url = urls.get(i).toString();
            this.screenshotUrls.add(i, url);
        }
        this.price = jObj.getString("price");
        this.description = jObj.getString("description");
        this.bundleId = jObj.getString("bundle_id");
        this.iconUrl = jObj.getString("icon_url");
        this.allRating = jObj.getString("all_rating");
        this.downloads = jObj.getString("downloads");
        this.appName = jObj.getString("app_name");
        this.publisherName = jObj.getString("publisher_name");
        } catch (Exception e) {
            Map<String, String> params = new HashMap<>();
            params.put(tag, e.getMessage());
            FlurryAgent.logEvent("Error casting object:", params);
        }
    }

    /**
     * Must mirror writeToParcel field for field; any change in order would shift every later value
     * into the wrong field. readList adds the URLs into the existing screenshotUrls list.
     */
    private AndroidApp(Parcel p) {
        try {
            genre = p.readString();
            price = p.readString();
            p.readList(screenshotUrls, String.class.getClassLoader());
            description = p.readString();
            bundleId = p.readString();
            iconUrl = p.readString();
            allRating = p.readString();
            downloads = p.readString();
            appName = p.readString();
            publisherName = p.readString();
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

    /**
     * UserAppsAdapter calls this to store the icon URL after trimming it.
     */
    @Override
    public final void setIconUrl(final String value) { this.iconUrl = value; }

    @Override
    public String toString() {
        // The parts are joined with no separator, giving "Name: XPrice: 0Bundle id: …".
        final StringBuffer sb = new StringBuffer();
        sb.append("Name: " + appName)
                .append("Price: " + price)
                .append("Bundle id: " + bundleId)
                .append("Icon: " + iconUrl)
                .append("rating: " + allRating);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // Writes ten values in order: genre, price, the URL list, description, bundleId, iconUrl,
        // allRating, downloads, appName, publisherName.
        out.writeString(genre);
        out.writeString(price);
        out.writeList(screenshotUrls);
        out.writeString(description);
        out.writeString(bundleId);
        out.writeString(iconUrl);
        out.writeString(allRating);
        out.writeString(downloads);
        out.writeString(appName);
        out.writeString(publisherName);
    }

    /**
     * Parcelable needs this static CREATOR; Android calls createFromParcel to rebuild an object
     * and newArray to make typed arrays.
     */
    public static final Creator<AndroidApp> CREATOR = new Creator<AndroidApp>() {
        @Override
        public AndroidApp createFromParcel(Parcel p) {
            return new AndroidApp(p);
        }


        @Override
        public AndroidApp[] newArray(int size) {
            return new AndroidApp[size];
        }
    };
}
