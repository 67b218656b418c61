/*
 * Checks the display and list rules that the screens rely on. Most tests build an adapter
 * directly, or open AppDescriptionActivity with an AndroidApp in the "androidApp" extra, so no
 * grid tap is needed. The app helper builds a complete AndroidApp from JSON in which only the
 * bundle, price and downloads vary. Packages registered through install decide the button label in
 * one test and the list filtering in another. The last test also needs a logged-in account and the
 * seeded server behind the deals grid.
 */
package com.lanvivik.appsplace;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvivik.appsplace.adapters.AppBlockAdapter;
import com.lanvivik.appsplace.adapters.DealAppBlockAdapter;
import com.lanvivik.appsplace.adapters.SectionedListAdapter;
import com.lanvivik.appsplace.adapters.UserAppsAdapter;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.adapters.domain.DealAndroidApp;
import com.lanvivik.appsplace.recommendations.SeeMoreDealsActivity;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.RatingStars;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AppRulesTest extends AppsTestBase {

	/**
	 * The Robolectric application, used where a test needs a context but no activity.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void ratingStarsRoundToTheNearestHalfAndFillUpToFive() {
		// Each pair is a rating and its expected stars, where ✬ is a half star. For example, 4.4
		// rounds to 4.5, which gives four ★ and one ✬. The rating 3.2 rounds down to three full
		// stars, while 3.3 already gives the half star.
		String[][] cases = { { "0.2", "☆☆☆☆☆" }, { "2.9", "★★★☆☆" }, { "3.2", "★★★☆☆" }, { "3.3", "★★★✬☆" },
				{ "4.4", "★★★★✬" }, { "4.8", "★★★★★" }, { "5", "★★★★★" } };
		for (String[] c : cases) {
			// The rating string doubles as the failure message, so a failing case names its input.
			assertEquals(c[0], c[1], RatingStars.buildStarRating(context, Double.parseDouble(c[0])));
		}
	}

	@Test
	public void detailsShortenTheDownloadsAndLabelTheButtonByPriceOrInstall() throws Exception {
		// Only the "Open" case uses this user-installed bundle. Every other case uses an
		// uninstalled bundle, so its label depends on the price alone.
		install("com.example.installed", 0);
		// The columns are downloads range, price, expected downloads text and expected button
		// label. For example, "10,000-50,000" becomes "10K+ downloads" and the button shows
		// "$0.99". A price of "FREE" still gives "Install", so the free check does not depend on
		// letter case.
		String[][] cases = { { "1,000-5,000", "Free", "1K+ downloads", "Install" },
				{ "10,000-50,000", "$0.99", "10K+ downloads", "$0.99" },
				{ "1,000,000-5,000,000", "FREE", "1M+ downloads", "Install" },
				{ "500-1,000", "$1.00", "500+ downloads", "$1.00" },
				{ "many", "Free", "", "Open" } }; // no range: the layout's (empty) text stays
		for (String[] c : cases) {
			AndroidApp app = app(c[3].equals("Open") ? "com.example.installed" : "com.example.other", c[1], c[0]);
			// Each case opens a fresh details activity, so no text carries over from the previous
			// case.
			AppDescriptionActivity details = open(AppDescriptionActivity.class, new Intent().putExtra("androidApp", app));
			assertEquals(c[2], ((TextView) details.findViewById(R.id.appDownloads)).getText().toString());
			assertEquals(c[3], ((TextView) details.findViewById(R.id.appInstallBtn)).getText().toString());
		}
	}

	@Test
	public void anAppWithNoRatingYetShowsNoStars() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// org.json accepts the single quotes and unquoted keys here. The rating is an empty string
		// for the plain app and missing altogether for the deal.
		AndroidApp unrated = new AndroidApp(new JSONObject("{price:'Free',bundle_id:'com.u',"
				+ "icon_url:'http://localhost/img/u.png',all_rating:'',app_name:'Unrated'}"));
		DealAndroidApp unratedDeal = new DealAndroidApp(new JSONObject("{price:'$1',old_price:'$3',bundle_id:'com.d',"
				+ "icon_url:'http://localhost/img/d.png'}"));
		// All three list adapters get one unrated app each, and each built row must leave
		// customAppRating empty.
		ArrayAdapter<?>[] lists = { new AppBlockAdapter(activity, asList(unrated)),
				new DealAppBlockAdapter(activity, asList(unratedDeal)), new UserAppsAdapter(activity, asList(unrated)) };
		for (ArrayAdapter<?> list : lists) {
			assertEquals("", ((TextView) list.getView(0, null, null).findViewById(R.id.customAppRating)).getText().toString());
		}
		AndroidApp details = app("com.u", "Free", "10-50");
		// The helper always sets all_rating to "4.0", so the field is blanked by reflection after
		// the app is built.
		ReflectionHelpers.setField(details, "allRating", "");
		AppDescriptionActivity screen = open(AppDescriptionActivity.class, new Intent().putExtra("androidApp", details));
		assertEquals("", ((TextView) screen.findViewById(R.id.appRatings)).getText().toString());
	}

	@Test
	public void sectionedListPutsAHeaderBeforeEachSectionAndShiftsItsViewTypes() {
		SectionedListAdapter list = new SectionedListAdapter(context);
		list.addSection("A", new ArrayAdapter<>(context, R.layout.list_item, new String[] { "a0", "a1" }));
		list.addSection("B", new ArrayAdapter<>(context, R.layout.list_item, new String[] { "b0", "b1", "b2" }));
		// The count of 7 is two headers plus two and three items.
		assertEquals(7, list.getCount());
		// Headers share type 0, and each section's items get their own type after it, which makes
		// three.
		assertEquals(3, list.getViewTypeCount());
		// Index 7 is past the end. It is expected to give a null item and type -1.
		Object[] items = { "A", "a0", "a1", "B", "b0", "b1", "b2", null };
		int[] types = { 0, 1, 1, 0, 2, 2, 2, -1 };
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], list.getItem(i));
			assertEquals(types[i], list.getItemViewType(i));
			// Only headers (type 0) are disabled. The past-the-end position, with type -1, is
			// expected to be enabled.
			assertEquals(types[i] != 0, list.isEnabled(i));
		}
		// Position 3 is the header of B, rendered as a TextView with its title. Position 6 is the
		// last item of B.
		assertEquals("B", ((TextView) list.getView(3, null, null)).getText().toString());
		assertEquals("b2", ((TextView) list.getView(6, null, null)).getText().toString());
	}

	@Test
	public void appsSurviveAParcelRoundTrip() throws Exception {
		AndroidApp app = app("com.example.a", "$1.00", "10-50");
		Parcel parcel = Parcel.obtain();
		app.writeToParcel(parcel, 0);
		// The read position must be rewound to 0 after writing, otherwise createFromParcel would
		// start reading at the end of the data.
		parcel.setDataPosition(0);
		AndroidApp back = AndroidApp.CREATOR.createFromParcel(parcel);
		assertEquals(asList(app.getAppName(), app.getPublisherName(), app.getPrice(), app.getDescription(),
				app.getBundleId(), app.getIconUrl(), app.getAllRating(), app.getDownloads(), app.getScreenshotUrls()),
				asList(back.getAppName(), back.getPublisherName(), back.getPrice(), back.getDescription(),
						back.getBundleId(), back.getIconUrl(), back.getAllRating(), back.getDownloads(),
						back.getScreenshotUrls()));

		// The deal carries old_price on top of the plain app's fields, and the round trip must
		// keep it as well.
		DealAndroidApp deal = new DealAndroidApp(new JSONObject("{price:'$1',old_price:'$3',bundle_id:'com.d',"
				+ "icon_url:'http://i/d.png',all_rating:'4.5',app_name:'Deal'}"));
		parcel = Parcel.obtain();
		deal.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		DealAndroidApp dealBack = DealAndroidApp.CREATOR.createFromParcel(parcel);
		assertEquals(asList("Deal", "$1", "$3", "com.d", "http://i/d.png", "4.5"), asList(dealBack.getAppName(),
				dealBack.getPrice(), dealBack.getOldPrice(), dealBack.getBundleId(), dealBack.getIconUrl(),
				dealBack.getAllRating()));
	}

	@Test
	public void onlyUserInstalledPackagesAreLeftOutOfTheLists() throws Exception {
		logIn("1", "anna@example.com");
		// One user-installed package and one system package, so the filter's two sides can be told
		// apart.
		install("com.pixelforge.puzzle", 0);
		install("com.tinyroute.maps", ApplicationInfo.FLAG_SYSTEM);
		assertTrue(DeviceInfo.getNonSystemPackageNames(context).contains("com.pixelforge.puzzle"));
		assertFalse(DeviceInfo.getNonSystemPackageNames(context).contains("com.tinyroute.maps"));
		SeeMoreDealsActivity deals = open(SeeMoreDealsActivity.class, new Intent());
		GridView grid = (GridView) deals.findViewById(R.id.gridViewApps);
		await(() -> grid.getAdapter() != null);
		assertEquals("Tiny Route Maps", names(grid).get(0)); // page 1 without puzzle, the system app kept
		// The user-installed puzzle app is among the seeded deals, but it must not appear in the
		// grid.
		assertFalse(names(grid).contains("Pixel Puzzle Quest"));
	}

	private static AndroidApp app(String bundle, String price, String downloads) throws Exception {
		return new AndroidApp(new JSONObject().put("genre", "Tools").put("screenshot_urls", new org.json.JSONArray()
				.put("http://localhost/img/" + bundle + "/screenshot1.png")).put("price", price)
				.put("description", "About it.").put("bundle_id", bundle).put("icon_url", "http://localhost/img/x.png")
				.put("all_rating", "4.0").put("downloads", downloads).put("app_name", "Some App")
				.put("publisher_name", "Someone"), (byte) 0);
	}
}
