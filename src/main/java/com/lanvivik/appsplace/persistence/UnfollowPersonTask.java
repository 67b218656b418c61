/*
 * Asks the server, through a signed POST on a worker thread, to stop following the account in
 * followingAccountId for the caller's account. unfollowPerson records the reply's data.response in
 * unfollowed. onPostExecute reads it on the UI thread and opens FollowingActivity only when it is
 * true. A failure shows nothing to the user.
 */
package com.lanvivik.appsplace.persistence;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.navigationdrawer.FollowingActivity;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread that handles to unfollow a person
 *
 */
public final class UnfollowPersonTask  extends AsyncTask<Object, Object, JSONObject> {

    public Activity activity;
    /**
     * Public so callers can read the outcome; false covers a null entity, a caught exception or a
     * response of false.
     */
    public boolean unfollowed;
    public String deviceId;
    public String accountId;
    public String followingAccountId;
    public String extraParam;
    private final String logTag = "Unfollow people task";
    public String url = null;

    public UnfollowPersonTask() {
        // Repeats the field's default, so false is the starting state before any reply.
        this.unfollowed = false;
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        return unfollowPerson();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private JSONObject unfollowPerson(){
        Map<String, String> requestParameters = new HashMap<>();

        requestParameters.put("account_id",  accountId);
        requestParameters.put("device_id",  deviceId);
        requestParameters.put("following_account_id",  followingAccountId);

        try {
            HttpEntity httpEntity = HttpRequests.postSignedRequest(url,
                    requestParameters, deviceId);

            if (httpEntity != null) {
                String body = ResourceUtils.readStreamToString(httpEntity.getContent());
                JSONObject dataObject = new JSONObject(body);
                // Both getJSONObject here and getBoolean below throw JSONException when their key
                // is missing. getBoolean also accepts the strings "true" and "false", so the
                // server may send either form.
                dataObject =  dataObject.getJSONObject("data");
                this.unfollowed = dataObject.getBoolean("response");
            }
        } catch (NullPointerException npe) {
            Map<String, String> eventParams = new HashMap<>();
            // Sending the error message to Flurry
            eventParams.put(logTag,npe.getMessage() );
            FlurryAgent.logEvent("Error",eventParams);

        } catch (IOException e) {
            // Writing exception to LogCat
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if(this.unfollowed){
            // The current activity is not finished, so it stays on the back stack under
            // FollowingActivity.
            Intent followingIntent = new Intent(activity, FollowingActivity.class);
            activity.startActivity(followingIntent);
        }
    }
}
