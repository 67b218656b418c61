/*
 * Holds an account's name, id, email and installed-app count, built from a JSON record or a
 * Parcel. The JSON constructor stops at the first failing key and reports it to Flurry; the Parcel
 * constructor and writeToParcel share one field order.
 */
package com.lanvivik.appsplace.adapters.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class User implements Parcelable {

    /**
     * Map key of the Flurry error events.
     */
    private String tag = "User ";
    private String name;
    private String accountId;
    private int installedApps;
    private String email;

    public User() {}

    /**
     * Reads account_id, installed_apps, email and name in that order; a missing key leaves it and
     * the later fields unset. org.json's getInt also accepts a numeric string.
     */
    public User(final JSONObject jObj){
        try {
            this.accountId = jObj.getString("account_id");
            this.installedApps = jObj.getInt("installed_apps");
            this.email = jObj.getString("email");
            this.name = jObj.getString("name");
        } catch (Exception e) {
            Map<String, String> params = new HashMap<>();
            params.put(tag, e.getMessage());
            FlurryAgent.logEvent("Error casting object:", params);
        }
    }

    /**
     * Has no try, unlike the JSON constructor, so any exception from reading the parcel reaches
     * the caller.
     */
    private User(Parcel p) {
        // same order as writeToParcel
        this.accountId = p.readString();
        this.installedApps = p.readInt();
        this.email = p.readString();
        this.name = p.readString();
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getEmail() { return (this.email); }

    public final void setEmail(final String email) { this.email = email; }

    public final String getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        // Gives "Name, account_id 12", or "null, account_id null" when nothing was set.
        sb.append(name)
           .append(", account_id " + accountId);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // Order: accountId, installedApps, email, name, matching the Parcel constructor.
        out.writeString(accountId);
        out.writeInt(installedApps);
        out.writeString(email);
        out.writeString(name);
    }

    /**
     * Static CREATOR that Parcelable needs so Android can rebuild User objects and arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel p) {
           return new User(p);
        }


        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
