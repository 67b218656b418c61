/*
 * Checks the search screen's matches and its no-results text, and the My Apps section. That
 * section lists only those of the account's apps that are installed on this device, or else a
 * no-apps text. myApps() reaches the section through drawer row 1 and waits for its progress
 * header to hide.
 */
package com.lanvivik.appsplace;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class SearchAndMyAppsTest extends AppsTestBase {

	@Test
	public void aQueryShowsTheAppsThatMatchOrTheNoResultsText() throws Exception {
		logIn("1", "anna@example.com");
		SearchActivity found = open(SearchActivity.class, new Intent().putExtra("search_input", "re"));
		GridView grid = (GridView) found.findViewById(R.id.gridViewFoundApps);
		await(() -> grid.getAdapter() != null);
		// The query "re" matches two app names, given in the order the grid shows them.
		assertEquals(asList("Green Pot Recipes", "Paper Kite Reader"), names(grid));

		// The trailing space must be trimmed before the query appears in the no-results title.
		SearchActivity none = open(SearchActivity.class, new Intent().putExtra("search_input", "chess "));
		View noResults = none.findViewById(R.id.noDataLayout);
		await(() -> noResults.getVisibility() == View.VISIBLE);
		assertEquals("No apps found for 'chess'", ((TextView) none.findViewById(R.id.nodataTitle)).getText().toString());
		assertEquals(View.GONE, none.findViewById(R.id.gridViewFoundApps).getVisibility());
	}

	@Test
	public void myAppsShowsTheUsersAppsInstalledHereOrTheNoAppsText() throws Exception {
		logIn("1", "anna@example.com"); // Anna has notes, weather, budget and radio
		install("com.brightleaf.notes", 0);
		install("com.echobeat.radio", 0);
		// Of the three installed packages only two belong to the account, and one of the account's
		// apps is not installed, so the grid holds just the two apps found in both sets.
		install("com.pixelforge.puzzle", 0);
		assertEquals(asList("Leaf Notes", "Echo Beat Radio"), names(myApps()));

		logIn("5", "new@example.com"); // an account the server has no apps for
		GridView grid = myApps();
		// With no apps for the account the grid is hidden, and the no-data title beside it shows
		// the no-apps string instead.
		assertEquals(View.GONE, grid.getVisibility());
		TextView text = (TextView) ((View) grid.getParent()).findViewById(R.id.nodataTitle);
		assertEquals(text.getContext().getString(R.string.nouserapps), text.getText().toString());
	}

	private static GridView myApps() throws Exception {
		IntermediateNavigationDrawerActivity activity = open(IntermediateNavigationDrawerActivity.class, null);
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		// The progress view is looked up again on each round because it may not exist yet right
		// after the click; the load is done once it is hidden.
		await(() -> activity.findViewById(R.id.linlaHeaderProgress) != null
				&& activity.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
		return (GridView) activity.findViewById(R.id.gridViewFoundApps);
	}
}
