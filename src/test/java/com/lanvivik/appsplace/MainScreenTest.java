/*
 * Exercises the drawer screen shown after login. The home menu item opens the side drawer, and its
 * rows swap the fragment in the frame container and set the action bar title. Back first returns
 * from another section to recommendations and only then finishes. A submitted search leaves,
 * trimmed, for the search screen. The two helpers read the fragment now in the frame and step the
 * drawer's slide, which Robolectric would otherwise leave unfinished.
 */
package com.lanvivik.appsplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.lanvivik.appsplace.navigationdrawer.MyAppsFragment;
import com.lanvivik.appsplace.navigationdrawer.RecommendationsFragment;
import com.lanvivik.appsplace.navigationdrawer.SettingsFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTest {

	@Test
	public void homeOpensTheDrawerWhoseItemsSwitchSectionsAndBackReturnsToRecommendations() throws Exception {
		logIn("1", "anna@example.com");
		IntermediateNavigationDrawerActivity activity = open(IntermediateNavigationDrawerActivity.class, null);
		assertTrue(section(activity) instanceof RecommendationsFragment);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView list = (ListView) activity.findViewById(R.id.list_slidermenu);
		// Rows 0, 1 and 2 must map to the three section classes in the array below, with row 1
		// being My Apps.
		assertEquals("My Apps", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

		shadowOf(activity).clickMenuItem(android.R.id.home); // the platform's home item, through ABS
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(list));

		Class<?>[] sections = { RecommendationsFragment.class, MyAppsFragment.class, SettingsFragment.class };
		// Picking Settings before My Apps makes My Apps the last pick, so the title check and the
		// first back press both start from a section other than recommendations.
		for (int i : new int[] { 0, 2, 1 }) { // My Apps picked after Settings
			list.performItemClick(list.getChildAt(i), i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(sections[i].isInstance(section(activity)));
		}
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(list));
		assertEquals("My Apps", activity.getSupportActionBar().getTitle());

		// The first back press from a non-home section swaps back to recommendations and keeps the
		// activity alive; only a second press, made from recommendations, finishes it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(section(activity) instanceof RecommendationsFragment);
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSubmittedSearchOpensSearchActivityWithTheQuery() {
		logIn("1", "anna@example.com");
		IntermediateNavigationDrawerActivity activity = open(IntermediateNavigationDrawerActivity.class, null);
		SearchView search = ReflectionHelpers.getField(activity, "searchView");
		// The second argument submits the query. The extra must arrive with leading and trailing
		// spaces removed, so "  maps " is sent as "maps".
		search.setQuery("  maps ", true);
		Intent next = started(activity);
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("maps", next.getStringExtra("search_input"));
	}

	private static Fragment section(IntermediateNavigationDrawerActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Runs the drawer's slide to its end: Robolectric draws no frames, which would do so. */
	private static void settle(DrawerLayout drawer) {
		// Fifty rounds of 20 ms move the clock a full second. Calling computeScroll after each
		// round lets the drawer's scroller advance its offset, since no drawn frame would call it.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
	}
}
