/* Stand-in for the Facebook SDK 3 session (sign-in is not rebuilt): opening succeeds on the main looper,
   unless system property facebook.login is "cancel", which fails it as cancelled by the user. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    private static final String STATE_KEY = "com.facebook.Session.state";
    private static volatile Session active;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private volatile SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Context context) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        /**
         * The permission list is dropped, whereas the SDK's request carries it to the permission
         * dialog.
         */
        public NewPermissionsRequest(Context context, List<String> permissions) {
        }
    }

    /**
     * The context is ignored here, whereas the SDK's session uses it for its token cache.
     */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    /** Makes a new active session and opens it; without login UI there is no cached token to open from. */
    public static Session openActiveSession(Context context, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(context);
        setActiveSession(session);
        session.openForRead(new OpenRequest(context).setCallback(callback));
        return session;
    }

    /**
     * Only the state name is saved, whereas the SDK saves the whole session, including its token.
     */
    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString(STATE_KEY, session.state.name());
        }
    }

    public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
        String saved = bundle == null ? null : bundle.getString(STATE_KEY);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        SessionState restored = SessionState.valueOf(saved);
        // An open that was still pending is not carried over: the restored session can be opened again.
        session.state = restored == SessionState.OPENING ? SessionState.CREATED : restored;
        session.addCallback(callback);
        return session;
    }

    public void openForRead(OpenRequest request) {
        if (request != null) {
            addCallback(request.callback);
        }
        if (isClosed()) {
            throw new UnsupportedOperationException("session is closed");
        }
        if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
            return;
        }
        // Unlike the SDK, no login activity or dialog is started.
        state = SessionState.OPENING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != SessionState.OPENING) {
                    return;
                }
                if ("cancel".equals(System.getProperty("facebook.login"))) {
                    change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("login cancelled (facebook.login=cancel)"));
                } else {
                    change(SessionState.OPENED, null);
                }
            }
        });
    }

    /** Grants the permissions at once: the token is reported as updated. */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("session is not open");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isOpened()) {
                    change(SessionState.OPENED_TOKEN_UPDATED, null);
                }
            }
        });
    }

    /** Nothing is started by this session, so no result belongs to it. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * No cached token is cleared, because this stub keeps none; the SDK's version also empties its
     * token cache.
     */
    public void closeAndClearTokenInformation() {
        if (!isClosed()) {
            change(SessionState.CLOSED, null);
        }
    }

    private void change(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : callbacks) {
            callback.call(this, newState, exception);
        }
    }
}
