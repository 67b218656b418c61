/* Stand-in for the Facebook SDK 3 UI lifecycle helper: keeps an active session and the callback in step
   with the screen's lifecycle. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session session = Session.restoreSession(activity, null, callback, savedInstanceState);
            Session.setActiveSession(session != null ? session : new Session(activity));
        }
    }

    /**
     * This stub only re-adds the callback on resume; the Facebook SDK's helper also opens an
     * active session in CREATED_TOKEN_LOADED state for reading here.
     */
    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(callback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Session.saveSession(Session.getActiveSession(), outState);
    }

    public void onDestroy() {
    }
}
