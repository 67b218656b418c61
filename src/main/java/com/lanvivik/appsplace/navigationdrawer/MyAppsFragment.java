/*
 * Inflates the My Apps layout, gives a UserAppsTask the endpoint, the stored account id, the
 * device id and the progress, empty-state and grid views, starts it, and returns the view at once,
 * before any result arrives.
 */
package com.lanvivik.appsplace.navigationdrawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.persistence.UserAppsTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.ResourceUtils;

/**
 * My Apps screen: the user's apps that are installed on this device, loaded by UserAppsTask.
 */
public class MyAppsFragment extends SherlockFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        // False because the fragment manager attaches the returned view to the container itself.
        View rootView = inflater.inflate(R.layout.myapps_layout, container, false);

        AccountIdProvider idProvider = new AccountIdProvider(getActivity());

        UserAppsTask task = new UserAppsTask();
        // getActivity() is non-null here since onCreateView runs while the fragment is attached;
        // the task keeps this activity, not the fragment.
        task.activity = getActivity();
        task.url = ResourceUtils.loadPropertyValue(getResources(), getActivity(), "restapi.properties", "USER_APPS");
        task.accountId = idProvider.getAccountId();
        task.deviceId = DeviceInfo.getDeviceId(getActivity());
        // Every view comes from rootView, not the activity, because the layout is not yet in the
        // activity's hierarchy.
        task.progressLayout = (RelativeLayout) rootView.findViewById(R.id.linlaHeaderProgress);
        task.progressBar = (ProgressBar) rootView.findViewById(R.id.loadingRelatedAppsProgress);
        task.emptyLayout = (RelativeLayout) rootView.findViewById(R.id.noDataLayout);
        task.emptyText = (TextView) rootView.findViewById(R.id.nodataTitle);
        task.appsGrid = (GridView) rootView.findViewById(R.id.gridViewFoundApps);
        task.execute();

        return rootView;
    }
}
