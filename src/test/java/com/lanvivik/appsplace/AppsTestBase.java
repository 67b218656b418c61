package com.lanvivik.appsplace;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.lanvivik.appsplace.adapters.domain.AppDetails;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


/** Helpers of the apps tests: the names a grid shows, time that passes. */
abstract class AppsTestBase extends AppTest {

	static List<String> names(AdapterView<?> grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			names.add(((AppDetails) grid.getAdapter().getItem(i)).getAppName());
		}
		return names;
	}

	/** Lets the clock run (image loaders deliver after a delay) until the condition holds. */
	static void awaitTimed(Callable<Boolean> condition) throws Exception {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** A tap a while after the last one (the grids drop taps within a second of each other). */
	static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
	}
}
