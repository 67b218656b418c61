/*
 * Lists the device's non-system apps under a single "Share your apps" section. onCreate builds a
 * ShareAppsAdapter whose one section wraps an ArrayAdapter over the app labels from DeviceInfo. It
 * then makes a ListView created in code the content view. The back key and the action bar home
 * button both go to the default back behaviour.
 */
package com.lanvivik.appsplace;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanvivik.appsplace.adapters.ShareAppsAdapter;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.resources.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareAppsActivity extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private List<AndroidApp> apps = new ArrayList<AndroidApp>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.shareapps_layout);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The up arrow is shown only from Honeycomb on; the home button is enabled on every
		// version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(this);
		// Each app label becomes one row of the section, drawn with the list_item layout.
		shareAppsAdapter.addSection("Share your apps",new ArrayAdapter<>(this, R.layout.list_item, DeviceInfo.getNonSystemAppLabels(this)));
		ListView view = new ListView(this);
		view.setAdapter(shareAppsAdapter);
		// This ListView replaces the layout set above as the screen's content.
		setContentView(view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater();
		// Returning true lets the menu be shown, though nothing is inflated into it here.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Runs the default back handling and consumes the key so it is not handled a
				// second time.
				super.onBackPressed();
				retValue = true;
				break;

			default:
				retValue = super.onKeyDown(keyCode, event);
				break;
		}

		return retValue;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;

		// Only the home button is handled; every other item returns false without reaching the
		// superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				retValue = true;
				break;

			default:
				break;
		}

		return retValue;
	}
}
