/*
 * Checks the recommendations section of the drawer screen. Three grids are filled from the server
 * with installed packages left out, and the deals grid shows a struck-through old price beside the
 * new one. The three see-more buttons pass each grid's apps on to a list screen as parcelable
 * extras. The test waits until the trending grid has children and then reads all three grids.
 */
package com.lanvivik.appsplace;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvivik.appsplace.adapters.domain.AppDetails;
import com.lanvivik.appsplace.recommendations.SeeMoreDealsActivity;
import com.lanvivik.appsplace.recommendations.SeeMoreRecommendationsActivity;
import com.lanvivik.appsplace.recommendations.SeeMoreTrendingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RecommendationsTest extends AppsTestBase {

	@Test
	public void fillsTheThreeGridsWithoutInstalledAppsAndSeeMoreOpensEachList() throws Exception {
		logIn("1", "anna@example.com");
		// Installing the puzzle package is what the grids below are checked against: it must be
		// missing from every one of them.
		install("com.pixelforge.puzzle", 0);
		IntermediateNavigationDrawerActivity activity = open(IntermediateNavigationDrawerActivity.class, null);
		GridView recommended = (GridView) activity.findViewById(R.id.gridViewRecommendations);
		GridView deals = (GridView) activity.findViewById(R.id.gridViewDeals);
		GridView trending = (GridView) activity.findViewById(R.id.gridViewTrending);
		await(() -> trending.getChildCount() > 0);

		// The server sends five of each, puzzle among them; it is installed, so it is left out.
		List<String> dealNames = asList("Tiny Route Maps", "Starfield Runner", "Green Pot Recipes", "Paper Kite Reader");
		// Recommendations and deals come back with the same four apps, so one expected list serves
		// both.
		assertEquals(dealNames, names(recommended));
		assertEquals(dealNames, names(deals));
		assertEquals(asList("Leaf Notes", "Skyward Weather", "Quiet Coin Budget", "Tiny Route Maps"), names(trending));
		TextView oldPrice = (TextView) deals.getChildAt(0).findViewById(R.id.oldAppPrice);
		assertEquals("$4.99", oldPrice.getText().toString());
		// The old price is struck through by the paint flag on the view, not by markup in its
		// text.
		assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("$1.99", ((TextView) deals.getChildAt(0).findViewById(R.id.newAppPrice)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dealsPanelTitle).getVisibility());

		// Each row pairs a button id, the screen it must start, the extra key holding the apps,
		// and the grid whose names that extra must match.
		Object[][] buttons = { { R.id.seeMoreRecommendationsBtn, SeeMoreRecommendationsActivity.class, "recommendedApps", recommended },
				{ R.id.seeMoreDealsBtn, SeeMoreDealsActivity.class, "dealsApps", deals },
				{ R.id.seeMoreTrendingBtn, SeeMoreTrendingActivity.class, "trendingApps", trending } };
		for (Object[] button : buttons) {
			activity.findViewById((Integer) button[0]).performClick();
			Intent next = started(activity);
			assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
			List<String> sent = new ArrayList<>();
			for (Object app : next.getParcelableArrayListExtra((String) button[2])) {
				sent.add(((AppDetails) app).getAppName());
			}
			// The extra must carry the grid's apps in the same order, with the installed package
			// already left out.
			assertEquals(names((GridView) button[3]), sent);
		}
	}
}
