/*
 * Checks that the home-screen widget shows an app taken from the trending grid, and that tapping
 * the widget opens that app's description screen. The test calls logIn, creates a widget through
 * Robolectric's ShadowAppWidgetManager, opens the navigation drawer activity, and waits for the
 * widget's name text to change. It then compares the widget's name and icon with the app held in
 * MyWidgetIntentReceiver.androidApp. Finally it clicks the widget layout and follows the started
 * intent into AppDescriptionActivity.
 */
package com.lanvivik.appsplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.widget.MyWidgetIntentReceiver;
import com.lanvivik.appsplace.widget.MyWidgetProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppsTestBase {

	@Test
	public void showsTheTrendingAppPickedByRecommendationsAndATapOpensItsDetails() throws Exception {
		MyWidgetIntentReceiver.androidApp = null; // as in a fresh process: nothing picked yet
		logIn("1", "anna@example.com");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		IntermediateNavigationDrawerActivity main = open(IntermediateNavigationDrawerActivity.class, null);
		// The condition becomes true once the name text differs from the widget_loading string,
		// which means the widget has been filled with a picked app.
		awaitTimed(() -> !((TextView) widgets.getViewFor(id).findViewById(R.id.widgetAppName)).getText().toString()
				.equals(RuntimeEnvironment.getApplication().getString(R.string.widget_loading)));

		View widget = widgets.getViewFor(id);
		// This static field is read only after the wait, so it holds the app the widget is
		// showing.
		AndroidApp picked = MyWidgetIntentReceiver.androidApp;
		assertTrue(names((GridView) main.findViewById(R.id.gridViewTrending)).contains(picked.getAppName()));
		assertEquals(picked.getAppName(), ((TextView) widget.findViewById(R.id.widgetAppName)).getText().toString());
		// The server's icon is a solid PNG whose colour comes from its path.
		Bitmap icon = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widgetAppIcon)).getDrawable()).getBitmap();
		// The mask keeps the low 24 bits of the path's hash as an RGB value: a hash of 0x12ABCDEF
		// gives the colour 0xABCDEF.
		int colour = ("/img/" + picked.getBundleId() + "/icon.png").hashCode() & 0xFFFFFF;
		// getPixel returns ARGB and the PNG has no alpha, so full opacity is ORed in; in the
		// example above the expected pixel is 0xFFABCDEF.
		assertEquals(0xFF000000 | colour, icon.getPixel(0, 0));

		widget.findViewById(R.id.widgetLayout).performClick();
		// A one-element array lets the lambda store the intent, because a lambda cannot assign a
		// local variable.
		Intent[] next = new Intent[1];
		// Robolectric's getNextStartedActivity removes the intent it returns, so the assignment
		// inside the condition keeps the one that was found.
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(AppDescriptionActivity.class.getName(), next[0].getComponent().getClassName());
		AppDescriptionActivity details = open(AppDescriptionActivity.class, next[0]);
		assertEquals(picked.getAppName(), ((TextView) details.findViewById(R.id.appName)).getText().toString());
	}
}
