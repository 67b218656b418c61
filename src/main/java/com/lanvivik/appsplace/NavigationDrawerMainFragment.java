/*
 * Hosts a navigation drawer whose three entries swap RecommendationsFragment, MyAppsFragment and
 * SettingsFragment into frame_container. onCreate reads the entry titles, and onCreateView builds
 * the drawer list, the action bar helper and the toggle, then shows the first entry when there is
 * no saved state. Taps go through DrawerItemClickListener to selectItem. Drawer events go through
 * DrawerListener to the toggle and to ActionBarHelper, which shows the activity's own title while
 * the drawer is open and the selected entry's title once it closes. The host activity must be a
 * SherlockFragmentActivity for the action bar cast to work.
 */
package com.lanvivik.appsplace;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanvivik.appsplace.adapters.DrawerListAdapter;
import com.lanvivik.appsplace.adapters.domain.DrawerItem;
import com.lanvivik.appsplace.navigationdrawer.MyAppsFragment;
import com.lanvivik.appsplace.navigationdrawer.RecommendationsFragment;
import com.lanvivik.appsplace.navigationdrawer.SettingsFragment;
import com.sherlock.navigationdrawer.toggle.DrawerToggleHelper;

import java.util.ArrayList;

public class NavigationDrawerMainFragment extends SherlockFragment {

	private final String fragmentTag = "NavigationDrawerMainFragment";

	private DrawerLayout drawerLayout;

	private ListView drawerList;

	private TextView titleView;

	private ActionBarHelper actionBarHelper;

	private DrawerToggleHelper drawerToggle;

	private DrawerListAdapter drawerAdapter;

	private ArrayList<DrawerItem> drawerItems;

	private String[] navItems;

	private CharSequence initialTitle;

	private CharSequence currentTitle;

	public static Fragment newInstance() {

		return new NavigationDrawerMainFragment();
	}

	/**
	 * Positions 0 to 2 map to the three screens, and any other position changes nothing. The title
	 * is only stored here; it reaches the action bar when the drawer-closed event calls
	 * showCurrentTitle. Example: position 1 shows MyAppsFragment, checks row 1, stores navItems[1]
	 * and closes the drawer, which then displays that title.
	 */
	private void selectItem(final int position, final String title) {

		SherlockFragment fragment = null;
		switch (position) {
			case 0:
				fragment = new RecommendationsFragment();
				break;
			case 1:
				fragment = new MyAppsFragment();
				break;
			case 2:
				fragment = new SettingsFragment();
				break;

			default:
				break;
		}
		if( fragment != null) {
			// replace removes whatever fragment frame_container held before adding the new one.
			getFragmentManager().beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
			drawerList.setItemChecked(position, true);
			drawerList.setSelection(position);
			actionBarHelper.setTitle(title);
			drawerLayout.closeDrawer(drawerList);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Keeps the toggle's indicator in step with the new configuration.
		drawerToggle.onConfigurationChanged();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// With the instance retained, fields such as navItems survive a configuration change,
		// while the view is rebuilt by onCreateView.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		// The array needs at least three entries, since onCreateView reads indexes 0 to 2.
		navItems = getResources().getStringArray(R.array.nav_drawer_items);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.drawer_main, container,
				false);

		drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

		drawerList = (ListView) view.findViewById(R.id.list_slidermenu);

		titleView = (TextView) view.findViewById(R.id.title);

		drawerLayout.setDrawerListener(new DrawerListener());
		drawerLayout.closeDrawers();

		currentTitle = initialTitle;

		drawerItems = new ArrayList<DrawerItem>();

		drawerItems.add(new DrawerItem(navItems[0]));
		drawerItems.add(new DrawerItem(navItems[1]));
		drawerItems.add(new DrawerItem(navItems[2]));

		drawerAdapter = new DrawerListAdapter(getActivity(), drawerItems);

		drawerList.setAdapter(drawerAdapter);

		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		// A cache color hint of 0 keeps the list background transparent while it scrolls.
		drawerList.setCacheColorHint(0);
		drawerList.setScrollingCacheEnabled(false);
		drawerList.setScrollContainer(false);
		drawerList.setFastScrollEnabled(true);
		drawerList.setSmoothScrollbarEnabled(true);

		actionBarHelper = new ActionBarHelper();
		actionBarHelper.init();

		drawerToggle = new DrawerToggleHelper(getActivity(),
				drawerLayout);
		drawerToggle.syncState();

		// On recreation the saved state is non-null, so the content fragment already shown is kept
		// and the first entry is not forced back.
		if( savedInstanceState == null) {
			selectItem(0, navItems[0]);
		}
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The toggle sees the item first, so the home button can open or close the drawer.
		drawerToggle.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps two titles: the one the activity had at init, shown while the drawer is open, and the
	 * last selected entry, shown once it closes.
	 */
	private final class ActionBarHelper {

		private final ActionBar actionBar;

		private CharSequence initialTitle;

		private CharSequence currentTitle;

		private ActionBarHelper() {

			actionBar = ((SherlockFragmentActivity) getActivity())
					.getSupportActionBar();
		}

		public final void init() {

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(R.drawable.ic_launcher);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			initialTitle = getActivity().getTitle();
			currentTitle = this.initialTitle;
			actionBar.setTitle(currentTitle);
		}

		/**
		 * Only records the title; showCurrentTitle applies it.
		 */
		public final void setTitle(final CharSequence title) {

			currentTitle = title;
		}

		public final void showCurrentTitle() {

			actionBar.setTitle(currentTitle);
		}

		public final void showDrawerOpenTitle() {

			actionBar.setTitle(initialTitle);
		}
	}

	private final class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(final AdapterView<?> parent,
				final View view, final int position, final long id) {

			// The title is looked up by position, so the list rows must stay in the same order as
			// navItems.
			final String title = navItems[position];
			actionBarHelper.setTitle(title);
			selectItem(position, title);
			drawerLayout.closeDrawer(drawerList);
		}
	}

	/**
	 * Passes each drawer event on to the toggle so its indicator follows the drawer. Open and
	 * close also switch the title shown.
	 */
	private final class DrawerListener implements
			DrawerLayout.DrawerListener {

		@Override
		public final void onDrawerClosed(final View drawerView) {

			drawerToggle.onDrawerClosed(drawerView);
			actionBarHelper.showCurrentTitle();
		}

		@Override
		public final void onDrawerOpened(final View drawerView) {

			drawerToggle.onDrawerOpened(drawerView);
			actionBarHelper.showDrawerOpenTitle();
		}

		@Override
		public final void onDrawerSlide(final View drawerView,
				final float slideOffset) {

			drawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public final void onDrawerStateChanged(final int newState) {

			drawerToggle.onDrawerStateChanged(newState);
		}
	}
}
