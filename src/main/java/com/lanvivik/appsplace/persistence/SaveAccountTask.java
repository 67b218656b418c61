/*
 * Posts the account id, device id, the user's email and name, and an action type to the configured
 * url as a signed request, off the UI thread, then tells the user whether the server accepted it.
 * The caller fills the public fields before execute. onPreExecute logs a Flurry event, saveAccount
 * runs on the worker thread and records the outcome in the saved field, and onPostExecute reads
 * that field on the UI thread to pick a Crouton message. The JSON returned from the background
 * step is null on every path, so the field is the only hand-off between the two threads.
 */
package com.lanvivik.appsplace.persistence;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.domain.User;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread that saves account details
 */
public final class SaveAccountTask extends AsyncTask<Object, Object, JSONObject> {

    public Activity activity;
    public String accountId;
    public String deviceId;
    public User user;
    public String actionType;
    public String url = null;

    /**
     * Stays false unless the reply holds data.response set to true, so a null entity, any caught
     * exception or a missing key all end in the error message.
     */
    private boolean saved;
    /**
     * Serves both as the Flurry event name in onPreExecute and as the key for the error text in
     * the NullPointerException handler.
     */
    private String eventName = "Save user account details";

    @Override
    protected JSONObject doInBackground(Object... params) {
        return saveAccount();
    }

    private JSONObject saveAccount(){
        Map<String, String> requestParameters = new HashMap<>();

        requestParameters.put("account_id",  accountId);
        requestParameters.put("device_id",  deviceId);
        requestParameters.put("email",  user.getEmail());
        requestParameters.put("name",  user.getName());
        requestParameters.put("action_type",  actionType);

        JSONObject dataObject;

        try {
            HttpEntity httpEntity = HttpRequests.postSignedRequest(url,
                    requestParameters, deviceId);

            if (httpEntity != null) {
                String body = ResourceUtils.readStreamToString(httpEntity.getContent());
                dataObject = new JSONObject(body);
                // getJSONObject throws JSONException when data is absent or not an object; that is
                // caught below and leaves saved false.
                JSONObject data =  dataObject.getJSONObject("data");
                if(data.has("response") ){
                    saved = data.getBoolean("response");
                }
            }
        } catch (NullPointerException npe) {
            Map<String, String> eventParams = new HashMap<>();
            // Sending the error message to Flurry
            eventParams.put(eventName,npe.getMessage() );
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
        FlurryAgent.logEvent(eventName);
    }

    @Override
    protected void onPostExecute( JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if(saved){
            Crouton.makeText(activity, activity.getString(R.string.saving_account_details), Style.ALERT).show();
        }else{
            Crouton.makeText(activity, activity.getString(R.string.error_saving_account_details), Style.ALERT).show();
        }
    }

}
