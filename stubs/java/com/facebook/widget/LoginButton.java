/* Stand-in for the Facebook SDK 3 login button: a Button that, unless the screen sets its own click
   listener, opens a new active session (or closes the open one) on click. */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    Session.openActiveSession(getContext(), true, null);
                }
            }
        });
    }

    /** Kept; the stand-in session grants every permission. */
    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    /** Accepted: the stand-in starts no login activity whose result a fragment would need. */
    public void setFragment(Fragment fragment) {
    }
}
