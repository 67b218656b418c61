/*
 * Covers the people screens against the stub server: the following list and its unfollow buttons,
 * suggested people with a name search, the share list of installed apps, and replies that must
 * leave things unchanged. Lists fill from background tasks, so the tests wait on an adapter or on
 * a started intent. An unfollow is judged by opening a new following screen from the intent the
 * old one started and reading its rows. Two tests replace the async-task executor, either to run
 * work inline or to capture it without running.
 */
package com.lanvivik.appsplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvivik.appsplace.adapters.FollowerListAdapter;
import com.lanvivik.appsplace.adapters.domain.User;
import com.lanvivik.appsplace.navigationdrawer.FollowingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class PeopleTest extends AppTest {

	/** What each row of the list shows: the person's name, or the row's own text. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		// The adapter is read again on each pass, and a null adapter ends the loop at once, so a
		// list with no adapter yields an empty result instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row that is itself a TextView, such as the share list's header, is read directly.
			// Any other row is a person row whose name sits in unfollowerName. A null convertView
			// gives each index its own fresh view.
			out.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.unfollowerName))).getText().toString());
		}
		return out;
	}

	private static ListView loaded(Activity activity, int id) throws Exception {
		ListView list = (ListView) activity.findViewById(id);
		// A non-null adapter is the sign that the load delivered rows. Screens leave the adapter
		// null when nobody is found, so this wait suits only lists expected to have rows.
		await(() -> list.getAdapter() != null);
		return list;
	}

	/** Clicks the main screen's menu item and opens the screen that its intent starts. */
	private static <T extends Activity> T fromMainScreen(int item, Class<T> screen) {
		IntermediateNavigationDrawerActivity main = open(IntermediateNavigationDrawerActivity.class, null);
		shadowOf(main).clickMenuItem(item);
		// The screen is built from the intent that the menu click started, so the menu's wiring is
		// checked along the way.
		return openStarted(main, screen);
	}

	@Test
	public void followingListsPeopleAndUnfollowReopensTheListWithoutThem() throws Exception {
		logIn("1", "anna@example.com");
		FollowingActivity activity = fromMainScreen(R.id.action_following, FollowingActivity.class);
		ListView list = loaded(activity, R.id.listFollowing);
		assertEquals(Arrays.asList("Ben Ortiz", "Carla Nunes"), rows(list));
		assertEquals(View.GONE, activity.findViewById(R.id.noFollowingLayout).getVisibility());

		// The unfollow for row 0 runs in the background, and on success the screen starts a new
		// following screen, which is the intent the next wait looks for.
		list.getAdapter().getView(0, null, list).findViewById(R.id.unfollowBtn).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		FollowingActivity reopened = open(FollowingActivity.class, started(activity));
		assertEquals(Arrays.asList("Carla Nunes"), rows(loaded(reopened, R.id.listFollowing)));
	}

	@Test
	public void anAccountThatFollowsNobodySeesTheEmptyLayout() throws Exception {
		logIn("3", "carla@example.com");
		// Running async tasks on the calling thread makes the load finish inside open(), so the
		// empty layout can be checked without waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the list loads within setup()
		FollowingActivity activity = open(FollowingActivity.class, new Intent());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noFollowingLayout).getVisibility());
		assertNull(((ListView) activity.findViewById(R.id.listFollowing)).getAdapter());
	}

	@Test
	public void suggestedPeopleAndASearchShowInTheSameListAndABlankSearchSendsNothing() throws Exception {
		logIn("1", "anna@example.com");
		SuggestedFollowingPeopleActivity activity = fromMainScreen(R.id.action_find_people, SuggestedFollowingPeopleActivity.class);
		ListView list = loaded(activity, R.id.listSuggestedFollowers);
		assertEquals(Arrays.asList("Dev Patel"), rows(list));

		EditText search = (EditText) activity.findViewById(R.id.followSearchTxt);
		search.setText("carla");
		activity.findViewById(R.id.searchUsersBtn).performClick();
		// The search reuses the suggestions list, so the wait is for its rows to become the single
		// match.
		await(() -> rows(list).equals(Arrays.asList("Carla Nunes")));

		search.setText("zzq"); // matches nobody: the list empties and says so
		activity.findViewById(R.id.searchUsersBtn).performClick();
		// A search with no match clears the adapter rather than setting an empty one.
		await(() -> list.getAdapter() == null);
		assertTrue(activity.findViewById(R.id.noFriendsLayout).isShown());
		assertTrue(shows(activity, activity.getString(R.string.nopeople)));

		List<Runnable> sent = new ArrayList<>();
		// From here tasks are collected instead of run. A query of only spaces must not queue any
		// task, so the list stays empty.
		ShadowPausedAsyncTask.overrideExecutor(sent::add);
		search.setText("   ");
		activity.findViewById(R.id.searchUsersBtn).performClick();
		assertTrue(sent.isEmpty());
	}

	@Test
	public void shareAppsListsTheLabelsOfTheInstalledApps() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.brightleaf.notes";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Leaf Notes";
		// The package is given a non-localized label so the share screen has a known app label to
		// list.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

		ShareAppsActivity activity = fromMainScreen(R.id.action_share_apps, ShareAppsActivity.class);
		// The share screen's list has no id to look up, so it is taken as the first child of the
		// content frame.
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		List<String> rows = rows(list);
		// Row 0 is a header text. The installed app is checked with contains rather than by
		// position; the list text goes in the failure message.
		assertEquals("Share your apps", rows.get(0));
		assertTrue(rows.toString(), rows.contains("Leaf Notes"));
	}

	@Test
	public void anUnfollowButtonActsOnlyOnThePersonItsRowShows() throws Exception {
		logIn("1", "anna@example.com");
		FollowingActivity activity = open(FollowingActivity.class, new Intent());
		Adapter loaded = loaded(activity, R.id.listFollowing).getAdapter();
		User nobody = new User();
		nobody.setName("Nobody");
		FollowerListAdapter adapter = new FollowerListAdapter(activity,
				Arrays.asList((User) loaded.getItem(0), nobody, (User) loaded.getItem(1)));
		ListView list = new ListView(activity);
		// one recycled row: Ben's, then a person with no account id, then Carla's
		View row = adapter.getView(0, null, list);
		// The same row view is rebound to index 1 and then to index 2. A button still tied to an
		// earlier binding would act on the wrong person; the expected outcome is that only the
		// second followed person is removed.
		adapter.getView(1, row, list).findViewById(R.id.unfollowBtn).performClick();
		adapter.getView(2, row, list).findViewById(R.id.unfollowBtn).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		FollowingActivity reopened = open(FollowingActivity.class, started(activity));
		assertEquals(Arrays.asList("Ben Ortiz"), rows(loaded(reopened, R.id.listFollowing)));
		// Only one reopen intent was started, which was consumed above: the click on the user with
		// no account id led to none.
		assertNull(started(activity));
	}

	@Test
	public void refusedOrEmptyRepliesChangeNothing() throws Exception {
		// Account 1 does not follow Dev: the server refuses to unfollow him, no list is reopened.
		logIn("1", "anna@example.com");
		SuggestedFollowingPeopleActivity activity = open(SuggestedFollowingPeopleActivity.class, new Intent());
		ListView list = loaded(activity, R.id.listSuggestedFollowers);
		// The refusal is checked at the end with started(activity) null, after the second screen's
		// wait has let background work run.
		list.getAdapter().getView(0, null, list).findViewById(R.id.unfollowBtn).performClick();
		// Account 4 follows everyone: no suggestions, the no-friends layout shows.
		logIn("4", "dev@example.com");
		SuggestedFollowingPeopleActivity none = open(SuggestedFollowingPeopleActivity.class, new Intent());
		// The wait is on the layout's visibility, because with no suggestions the adapter stays
		// null and loaded() would never return.
		await(() -> none.findViewById(R.id.noFriendsLayout).getVisibility() == View.VISIBLE);
		assertNull(((ListView) none.findViewById(R.id.listSuggestedFollowers)).getAdapter());
		assertNull(started(activity));
	}
}
