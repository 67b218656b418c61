/*
 * Creates an account by posting a signed request on a worker thread. The request carries the
 * email, password, device and push registration ids, an optional Facebook id, and the application
 * and privacy data. signUp parses the reply into accountId on success or into message when the
 * server reports an error, and onPostExecute reads those fields on the UI thread. On success it
 * stores the ids on the device through AccountIdProvider, opens
 * IntermediateNavigationDrawerActivity and closes the current screen. Otherwise it shows the
 * server message or a default error in a Crouton.
 */
package com.lanvivik.appsplace.persistence;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.lanvivik.appsplace.IntermediateNavigationDrawerActivity;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thread that creates sign up with email account
 *
 */
public final class SignUpEmailTask extends AsyncTask<Object, Object, JSONObject> {

    public Activity activity;
    public String url = null;
    /**
     * The caller leaves this null, because onPostExecute takes any non-null value as success and
     * signUp sets it only from data.account_id.
     */
    public String accountId = null;
    public String deviceId = null;
    public String gcmRegId = null;
    public String email = null;
    public String password = null;
    public String facebookId = null;
    public String applications;
    public String privacySettings;
    /**
     * Set only when the reply's data carries a response key; onPostExecute checks it after
     * accountId, so an account id takes priority.
     */
    private String message = null;
    private final String logTag = "SignUpEmailRequestAsynkTask";

    @Override
    protected JSONObject doInBackground(Object... params) {
        return signUp();
    }

    private JSONObject signUp(){
        Map<String, String> requestParameters = new HashMap<>();

        requestParameters.put("device_id",  deviceId);
        requestParameters.put("gcm_regid",  gcmRegId);
        requestParameters.put("email",  email);
        requestParameters.put("password",  password);
        requestParameters.put("facebook_id",  facebookId);
        // These two values are read before the try block, so both must be non-null when the task
        // starts.
        requestParameters.put("applications",  applications.toString());
        requestParameters.put("privacy_settings",  privacySettings.toString());

        try {
            HttpEntity httpEntity = HttpRequests.postSignedRequest(url,
                    requestParameters, deviceId);

            if (httpEntity != null) {
                String body = ResourceUtils.readStreamToString(httpEntity.getContent());
                JSONObject dataObject = new JSONObject(body);
                if(dataObject.has("data")){
                    dataObject =  dataObject.getJSONObject("data");
                    // Any response key, whatever its value, marks an error. If message is then
                    // missing, getString throws JSONException and the default error text is shown.
                    if(dataObject.has("response") ){
                        // Means error occured
                        message = dataObject.getString("message");
                    }else{
                        accountId = dataObject.getString("account_id");
                    }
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
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute( JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if(accountId != null){
            // Saving account id on the device
            AccountIdProvider accountProvider = new AccountIdProvider(activity);
            // Persists the new account id with the Facebook id, push id and email before leaving
            // the screen.
            accountProvider.saveAppsPlaceInfo(accountId, facebookId, gcmRegId,email);

            Intent mainIntent = new Intent(activity,
                    IntermediateNavigationDrawerActivity.class);
            activity.startActivity(mainIntent);
            // finish() closes the sign-up screen, so pressing Back from the new activity does not
            // return to it.
            activity.finish();
        }else if(message != null){
            /* Display the message */
            Crouton.makeText(activity, message, Style.ALERT).show();
        }else{
            /* Display default error message */
            Crouton.makeText(activity, activity.getString(R.string.error_creating_account), Style.ALERT).show();
        }
    }
}
