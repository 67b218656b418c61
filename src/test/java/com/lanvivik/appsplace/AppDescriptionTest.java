/*
 * Drives the path from the trending grid to the details screen. It logs in a seeded account, opens
 * the trending list and waits for its seven cells. It then taps the sixth cell and opens the
 * activity that the tap started. Finally it checks the details texts, and checks that the icon and
 * both screenshots arrive as bitmaps of the expected shapes. Image loaders deliver after a delay,
 * so the final wait advances the main looper's clock instead of only idling it.
 */
package com.lanvivik.appsplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivik.appsplace.recommendations.SeeMoreTrendingActivity;
import com.lanvivik.appsplace.resources.VolleySingleton;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AppDescriptionTest extends AppsTestBase {

	@Test
	public void aGridCellFetchesTheAppAndShowsItsDetails() throws Exception {
		// The process-wide image queue delivers on the main looper it was made with; each test has its own.
		ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
		// The account must be stored before open, because open runs the whole create, start and
		// resume setup of the screen.
		logIn("1", "anna@example.com");
		SeeMoreTrendingActivity trending = open(SeeMoreTrendingActivity.class, new Intent());
		GridView grid = (GridView) trending.findViewById(R.id.gridViewFoundApps);
		// await idles the main looper every 20 ms and fails after ten seconds. Seven children
		// means the grid has built all its cells.
		await(() -> grid.getChildCount() == 7);
		// tap first lets one second pass, because the grids ignore a tap that comes within a
		// second of the previous one.
		tap(grid.getChildAt(5)); // Green Pot Recipes
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it found. Robolectric's
		// getNextStartedActivity hands each started intent out only once, so a second call would
		// not return it again.
		await(() -> (next[0] = started(trending)) != null);
		AppDescriptionActivity details = open(AppDescriptionActivity.class, next[0]);

		assertEquals("Trending", details.getSupportActionBar().getTitle().toString());
		String[] expected = { "Green Pot Recipes", "Green Pot", "★★★★☆", "1K+ downloads", "$2.49",
				"Vegetarian recipes with shopping lists and step-by-step timers." };
		// ids is parallel to expected: the text of ids[i] must equal expected[i].
		int[] ids = { R.id.appName, R.id.publisherName, R.id.appRatings, R.id.appDownloads, R.id.appInstallBtn,
				R.id.appDescription };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) details.findViewById(ids[i])).getText().toString());
		}
		ImageView icon = (ImageView) details.findViewById(R.id.appIcon);
		// The first child of hListView1 is the row that holds one cell per screenshot.
		ViewGroup shots = (ViewGroup) ((ViewGroup) details.findViewById(R.id.hListView1)).getChildAt(0);
		assertEquals(2, shots.getChildCount());
		awaitTimed(() -> icon.getDrawable() != null && bitmap(shots.getChildAt(0)) != null
				&& bitmap(shots.getChildAt(1)) != null);
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth()); // the server's icon
		for (int i = 0; i < 2; i++) { // the server's screenshots are portrait, the fallback icon square
			assertTrue(bitmap(shots.getChildAt(i)).getHeight() > bitmap(shots.getChildAt(i)).getWidth());
		}
	}

	/**
	 * Returns null while the cell's image has no BitmapDrawable, so the timed wait keeps polling
	 * until a real bitmap is set.
	 */
	private static Bitmap bitmap(android.view.View cell) {
		ImageView image = (ImageView) cell.findViewById(R.id.image);
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}
}
