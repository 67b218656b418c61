/*
 * Sends a search text to the server as a signed request on a worker thread, then fills a grid with
 * the apps it returns or shows a no-results panel. The caller sets the views, ids, search text and
 * url before execute. onPreExecute shows the progress views and logs the query to Flurry, and
 * searchApps stores the reply's data array in results. onPostExecute turns each array entry into
 * an AndroidApp, binds the list to the grid, and hides the progress views in either outcome. The
 * background step returns null on every path, so results is the only hand-off between threads.
 */
package com.lanvivik.appsplace.persistence;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.AppBlockAdapter;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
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
 * A thread that handles to search applications by providing the text to be searched
 *
 */
public final class SearchAppsTask extends AsyncTask<Object, String, JSONObject> {

    public Activity activity;

    public RelativeLayout noResultsLayout;
    public RelativeLayout progressLayout;
    public GridView resultsGrid;
    public ProgressBar progressBar;
    public TextView noResultsText;

    public String deviceId;
    public String accountId;
    public String searchInput;
    private final String logTag = "SearchAppsAsynkTask";
    public String url = null;
    /**
     * Stays null if the request fails, the entity is null, or data is missing or not an array;
     * onPostExecute treats all of these like an empty result.
     */
    private JSONArray results = null;
    /**
     * Filled only in onPostExecute; an AsyncTask instance can run only once, so the list starts
     * empty for that run.
     */
    private List<AndroidApp> apps = new ArrayList<>();;

    @Override
    protected JSONObject doInBackground(Object... params) {
        return searchApps();
    }

    private JSONObject searchApps(){
        Map<String, String> requestParameters = new HashMap<>();

        requestParameters.put("device_id",  deviceId);
        requestParameters.put("account_id",  accountId);
        requestParameters.put("search_input",  searchInput);
        // Map values are strings, so the limit of 36 is sent as text.
        requestParameters.put("limit",  "36");

        try {
            HttpEntity httpEntity = HttpRequests.postSignedRequest(url,
                    requestParameters, deviceId);

            if (httpEntity != null) {
                String body = ResourceUtils.readStreamToString(httpEntity.getContent());
                JSONObject dataObject = new JSONObject(body);
                results =  dataObject.getJSONArray("data");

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
    protected void onPreExecute() {
        super.onPreExecute();
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("Search Input", searchInput);
        // The event name embeds the map's toString, e.g. searching cats gives "Searched query:
        // {Search Input=cats}", so each distinct query is logged under its own name.
        FlurryAgent.logEvent("Searched query: "+eventMap, eventMap);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Nothing calls publishProgress here, so this only delegates.
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute( JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if(results != null && results.length() > 0 ){
            for(int i = 0; i < results.length();i++){
                try {
                    // An entry that fails to parse is printed and skipped while the rest still
                    // show; if every entry fails, the grid is bound to an empty list.
                    AndroidApp androidApp = new AndroidApp(results.getJSONObject(i));
                    apps.add(androidApp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /* Display search results */
            resultsGrid.setVisibility(View.VISIBLE);
            AppBlockAdapter imageAdapter = new AppBlockAdapter(activity, apps);
            imageAdapter.notifyDataSetChanged();
            resultsGrid.invalidateViews();
            resultsGrid.setAdapter(imageAdapter);
            resultsGrid.setVisibility(View.VISIBLE);
        }else{
            // No search results
            resultsGrid.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
            // Appends the query in single quotes, e.g. the nosearchresults string followed by
            // 'cats'.
            noResultsText.setText(activity.getString(R.string.nosearchresults) +" '"+searchInput+"'");
        }
        // Runs after whichever branch was taken, so the progress views are hidden once results or
        // the no-results panel appear.
        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}
