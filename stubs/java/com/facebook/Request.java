/* Stand-in for the Facebook SDK 3 graph request: the "me" request answers, on the main looper, with the
   user that system properties facebook.user.id, .name, .email (and optional .username) name; no id, no user. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Unlike the SDK, this sends no Graph API request; the answer is posted to the main looper, so
     * the callback runs only after that looper processes its queue.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                String error = null;
                String id = System.getProperty("facebook.user.id");
                if (session == null || !session.isOpened()) {
                    error = "Session is not open";
                } else if (id == null || id.isEmpty()) {
                    error = "No user";
                } else {
                    Map<String, Object> properties = new HashMap<String, Object>();
                    properties.put("id", id);
                    properties.put("name", System.getProperty("facebook.user.name"));
                    properties.put("email", System.getProperty("facebook.user.email"));
                    properties.put("username", System.getProperty("facebook.user.username"));
                    user = new GraphUser(properties);
                }
                if (callback != null) {
                    callback.onCompleted(user, new Response(error));
                }
            }
        });
    }
}
