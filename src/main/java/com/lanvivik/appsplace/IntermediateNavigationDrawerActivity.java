/*
 * Hosts the main screen. It builds a full-screen FrameLayout in code, places a
 * NavigationDrawerMainFragment in it on first creation, and shows a warning banner when offline.
 * Its action bar carries a search view whose submitted text opens SearchActivity under the
 * "search_input" extra. It also has menu items that open the following, share and suggested-people
 * screens. searchView, searchMenuItem and searchQuery are shared between menu creation, the search
 * listeners and onResume.
 */
package com.lanvivik.appsplace;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.navigationdrawer.FollowingActivity;
import com.lanvivik.appsplace.navigationdrawer.RecommendationsFragment;
import com.lanvivik.appsplace.resources.NetworkUtils;

@SuppressLint("NewApi")
public class IntermediateNavigationDrawerActivity extends
		SherlockFragmentActivity {

	private SearchView searchView;
	private MenuItem searchMenuItem;
	private String searchQuery;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final FrameLayout frame = new FrameLayout(this);
		// The frame needs an id for the fragment transaction below; 666 is used both here and in
		// add().
		frame.setId(666);
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// This runs only on a fresh start. After recreation the fragment manager restores the
		// fragment already in the frame, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(666, NavigationDrawerMainFragment.newInstance())
					.commit();
		}

		final boolean isOnline = NetworkUtils.isOnline(this);
		if (!isOnline) {
			Crouton.makeText(this, getString(R.string.nonetwork),
					Style.ALERT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search, menu);

		// If any lookup here returns null, the rest of the search setup is skipped without error,
		// and the menu is still returned through super.
		try {
			searchView = (SearchView) menu.findItem(R.id.action_search)
					.getActionView();

			searchView.setFocusable(true);

			searchMenuItem = menu.findItem(R.id.action_search);
			searchMenuItem.collapseActionView();

			final AutoCompleteTextView searchEditText = (AutoCompleteTextView) searchView
					.findViewById(R.id.abs__search_src_text);
			searchEditText.setTextColor(getResources().getColor(
					android.R.color.white));
			searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchView.setQueryHint(getResources().getString(
					R.string.search_hint));

			final MenuItem searchItem = searchMenuItem;

			// Restores the text kept from the last close; searchQuery is null until the search
			// view has been closed once.
			searchView.setQuery(searchQuery, false);

			searchView
					.setOnCloseListener(new SearchView.OnCloseListener() {
						@Override
						public boolean onClose() {
							// On close the trimmed query is kept in searchQuery and written back,
							// so the next menu creation shows it again; returning false lets the
							// view run its own close handling.
							searchView.clearFocus();
							searchQuery = searchView.getQuery()
									.toString().trim();
							searchView.setQuery(searchQuery, false);
							searchView.setFocusable(false);
							searchMenuItem.collapseActionView();
							return false;
						}
					});

			searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextChange(final String newText) {
							return false;
						}

						@Override
						public boolean onQueryTextSubmit(final String query) {
							// The trimmed query travels in a Bundle, so " cats " arrives as
							// "cats". overridePendingTransition(0, 0) removes the switch
							// animation, and returning false leaves the default submit handling in
							// place.
							searchView.setFocusable(true);

							searchView.requestFocus();

							final Intent searchActivityIntent = new Intent(
									IntermediateNavigationDrawerActivity.this,
									SearchActivity.class);
							final Bundle extras = new Bundle();
							extras.putString("search_input", query.trim());
							searchActivityIntent.putExtras(extras);
							startActivity(searchActivityIntent);
							overridePendingTransition(0, 0);
							return false;
						}
					});

			// Both return true so the search item is allowed to expand and collapse.
			searchItem
					.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionCollapse(
								final MenuItem item) {
							return true;
						}

						@Override
						public boolean onMenuItemActionExpand(
								final MenuItem item) {
							return true;
						}
					});

		} catch (final NullPointerException exception) {

		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Crouton.cancelAllCroutons();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result;
		// On back, a new RecommendationsFragment is always committed into frame_container. Only
		// when that container already held a RecommendationsFragment does the activity finish,
		// move its task to the back and return true. Any other key, or back from another fragment,
		// returns false.
		final FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.frame_container);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			transaction.replace(R.id.frame_container,
					new RecommendationsFragment()).commit();
			if (fragment instanceof RecommendationsFragment) {
				transaction.detach(fragment);
				finish();
				moveTaskToBack(true);
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_search: {
			// searchMenuItem is null when menu setup stopped early, so the collapse is skipped
			// then.
			if (searchMenuItem != null) {
				searchMenuItem.collapseActionView();
			}
			result = true;
			break;
		}
		case R.id.action_following:
			startActivity(new Intent(this, FollowingActivity.class));
			result = true;
			break;
		case R.id.action_share_apps:
			startActivity(new Intent(this, ShareAppsActivity.class));
			result = true;
			break;
		case R.id.action_find_people:
			startActivity(new Intent(this, SuggestedFollowingPeopleActivity.class));
			result = true;
			break;
		default: {
			result = super.onOptionsItemSelected(item);
			break;
		}
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Collapses search whenever the screen returns, for example after SearchActivity finishes;
		// before the menu exists searchMenuItem is null and nothing happens.
		if (searchMenuItem != null) {
			searchView.clearFocus();
			searchMenuItem.collapseActionView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
}
