/*
 * Runs each of the three see-more screens. They page in apps as the grid's end comes into view,
 * and they stop once a page comes back empty. When the first request fails, each shows its own
 * no-data text.
 */
package com.lanvivik.appsplace;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvivik.appsplace.recommendations.SeeMoreDealsActivity;
import com.lanvivik.appsplace.recommendations.SeeMoreRecommendationsActivity;
import com.lanvivik.appsplace.recommendations.SeeMoreTrendingActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SeeMoreTest extends AppsTestBase {

	/**
	 * The order here sets the index used below: index 1, the deals screen, uses a different grid
	 * id, and the no-data strings follow the same order.
	 */
	private static final Class<?>[] SCREENS = { SeeMoreRecommendationsActivity.class, SeeMoreDealsActivity.class,
			SeeMoreTrendingActivity.class };

	@Test
	public void eachScreenLoadsPagesAtTheGridsEndUntilOneComesBackEmpty() throws Exception {
		logIn("1", "anna@example.com");
		List<String> fiveDeals = asList("Pixel Puzzle Quest", "Tiny Route Maps", "Starfield Runner", "Green Pot Recipes",
				"Paper Kite Reader");
		// Recommendations and deals both end with five apps and trending with seven, each spread
		// over more than one page.
		List<?>[] expected = { fiveDeals, fiveDeals, asList("Leaf Notes", "Skyward Weather", "Quiet Coin Budget",
				"Pixel Puzzle Quest", "Tiny Route Maps", "Green Pot Recipes", "Echo Beat Radio") };
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = open(SCREENS[i].asSubclass(Activity.class),
					new Intent(RuntimeEnvironment.getApplication(), SCREENS[i]));
			GridView grid = (GridView) screen.findViewById(i == 1 ? R.id.gridViewApps : R.id.gridViewFoundApps);
			View progress = screen.findViewById(R.id.linlaHeaderProgress);
			// Page 1 holds four apps; the grid's end shows, which asks for page 2, and so on. Once a
			// page came back empty, a scroll to the end starts no further load.
			await(() -> {
				int count = grid.getAdapter() == null ? 0 : grid.getCount();
				((AbsListView.OnScrollListener) screen).onScroll(grid, 0, count, count);
				// More than four items proves a second page arrived, and a hidden progress view
				// means no load is still running.
				return count > 4 && progress.getVisibility() == View.GONE;
			});
			assertEquals(expected[i], names(grid));
			assertEquals(View.GONE, screen.findViewById(R.id.noDataLayout).getVisibility());
		}
	}

	@Test
	public void whenTheFirstRequestFailsTheNoDataTextShows() {
		logIn("1", "anna@example.com");
		// With the server stopped, the first request of every screen fails.
		stopServer();
		int[] texts = { R.string.norecommendations, R.string.nodeals, R.string.notrends };
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = open(SCREENS[i].asSubclass(Activity.class),
					new Intent(RuntimeEnvironment.getApplication(), SCREENS[i]));
			TextView noData = (TextView) screen.findViewById(R.id.nodataTitle);
			try {
				await(() -> screen.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			assertEquals(screen.getString(texts[i]), noData.getText().toString());
		}
	}
}
