/*
 * Looks up people who match a search text through a signed POST on a worker thread and shows the
 * matches in a list. The caller sets the ids, text, url, progress layout and list before execute.
 * searchPeople keeps the reply's data array in results. onPostExecute then builds a User for each
 * entry on the UI thread. It either binds the users through FollowerListAdapter and hides the
 * progress layout, or clears the list and shows the progress layout when nothing matched.
 */
package com.lanvivik.appsplace.persistence;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.adapters.FollowerListAdapter;
import com.lanvivik.appsplace.adapters.domain.User;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * A thread that handles to search people by providing the text to be searched
 *
 */
public final class SearchPeopleTask  extends AsyncTask<Object, Object, JSONObject> {

    public Activity activity;
    public String deviceId;
    public String accountId;
    private final String logTag = "Search people task";
    public String searchInput;
    public String url = null;

    public LinearLayout progressLayout;
    public ListView resultsList;

    /**
     * Built only in onPostExecute from results; whether it is empty, not whether results is null,
     * decides which branch runs.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Null until a reply with a data array arrives; onPostExecute skips parsing while it stays
     * null.
     */
    private JSONArray results = null;

    @Override
    protected JSONObject doInBackground(Object... params) {
        return searchPeople();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private JSONObject searchPeople(){
        Map<String, String> requestParameters = new HashMap<>();

        requestParameters.put("device_id",  deviceId);
        requestParameters.put("account_id",  accountId);
        requestParameters.put("search_input",  searchInput);

        try {
            HttpEntity httpEntity = HttpRequests.postSignedRequest(url,
                    requestParameters, deviceId);

            if (httpEntity != null) {
                String body = ResourceUtils.readStreamToString(httpEntity.getContent());
                JSONObject dataObject = new JSONObject(body);
                // has() lets a reply without data pass without an exception; a data value that is
                // not an array still throws JSONException, which is caught below.
                if(dataObject.has("data")) {
                    results = dataObject.getJSONArray("data");
                }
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
    protected void onPostExecute( JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        if(results != null){
            for(int i = 0; i < results.length();i++){
                try {
                    // An entry that fails to parse is printed and skipped, so results made up only
                    // of bad entries leave users empty and take the else branch.
                    User  user = new User(results.getJSONObject(i));
                    users.add(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // The found users replace what the list showed, as FriendsAppsTask binds its list.
        if(!users.isEmpty()){
            progressLayout.setVisibility(LinearLayout.GONE);
            resultsList.setAdapter(new FollowerListAdapter(activity, users));
        } else {
            progressLayout.setVisibility(LinearLayout.VISIBLE);
            // A null adapter empties the list instead of leaving earlier rows on screen.
            resultsList.setAdapter(null);
        }
    }
}
