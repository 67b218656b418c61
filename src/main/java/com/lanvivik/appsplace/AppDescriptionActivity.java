/*
 * Shows one app's detail screen, built from an app object passed in the intent extras. onCreate
 * binds the views, picks the action bar title from the calling screen's class name, then fills the
 * name, publisher, HTML description, icon, star rating and download count through populateDetails,
 * and gives the screenshot URLs to ScreenshotAdapter. populateDetails also makes the install
 * button an Open launcher when the package is already installed, or a Play Store link labelled
 * Install or with the price. Screenshots load through the shared Volley image loader and are
 * rescaled in its response callback. onStart and onStop open and close the analytics sessions as a
 * pair.
 */
package com.lanvivik.appsplace;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.adapters.domain.AppDetails;
import com.lanvivik.appsplace.adapters.domain.DealAndroidApp;
import com.lanvivik.appsplace.recommendations.SeeMoreDealsActivity;
import com.lanvivik.appsplace.recommendations.SeeMoreRecommendationsActivity;
import com.lanvivik.appsplace.recommendations.SeeMoreTrendingActivity;
import com.lanvivik.appsplace.resources.CustomTextView;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.RatingStars;
import com.lanvivik.appsplace.resources.VolleySingleton;
import com.loopj.android.image.SmartImageView;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class AppDescriptionActivity extends SherlockFragmentActivity implements OnClickListener {

	private CustomTextView nameView, publisherView;
	private TextView descriptionView, downloadsView, ratingsView;
	private SmartImageView iconView;
	private Button installButton;
	private HListView screenshotList;
	/**
	 * Shared Universal Image Loader instance. AppsPlaceApplication.onCreate initializes it with
	 * its configuration before any screen loads an icon through it.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	/**
	 * Only one of these two is set per launch: androidApp comes from the extras, and
	 * dealAndroidApp is read only when androidApp is absent.
	 */
	private AndroidApp androidApp;
	private DealAndroidApp dealAndroidApp;

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Overridden methods of the activity's life cycle
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_description_layout);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Activate app navigation by icon in ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Enable the home button in the action bar
		getSupportActionBar().setHomeButtonEnabled(true);
		// Set the app icon into the action bar
		getSupportActionBar().setIcon(R.drawable.icon);

		downloadsView = (TextView) findViewById(R.id.appDownloads);
		nameView = (CustomTextView) findViewById(R.id.appName);
		ratingsView = (TextView) findViewById(R.id.appRatings);
		descriptionView = (TextView) findViewById(R.id.appDescription);
		publisherView = (CustomTextView) findViewById(R.id.publisherName);
		// Making the publisher textview to be selected, so that it appears to
		// scroll
		publisherView.setSelected(true);
		publisherView.setSingleLine();
		publisherView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		publisherView.setHorizontallyScrolling(true);
		iconView = (SmartImageView) findViewById(R.id.appIcon);

		installButton = (Button) findViewById(R.id.appInstallBtn);
		// This listener does nothing. populateDetails replaces it with an Open or install handler,
		// so the button stays inert when the intent has no extras.
		installButton.setOnClickListener(this);

		screenshotList = (HListView) findViewById(R.id.hListView1);
		screenshotList.z();
		screenshotList.A();
		screenshotList.a();

		// Solves problem of compatibility for gingerbread
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			downloadsView.setTextColor(getResources().getColor(android.R.color.black));
			nameView.setTextColor(getResources().getColor(android.R.color.black));
			descriptionView.setTextColor(getResources().getColor(android.R.color.black));
			publisherView.setTextColor(getResources().getColor(android.R.color.black));
		}

		final ScrollView scrollPanel = (ScrollView) findViewById(R.id.scrollDescriptionPanel);
		scrollPanel.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Asks the ScrollView's parent not to intercept this gesture, so the panel keeps
				// its vertical scroll. Returning false still lets the ScrollView handle the touch
				// itself.
				scrollPanel.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Extra used to populate the activity
		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			androidApp = extras.getParcelable("androidApp");

			// Set the action bar title depending on the calling activity
			String parentClass = extras.getString("context");
			if (parentClass != null) {
				// The extra holds a fully qualified class name. A class that loads but matches
				// none of the four falls through to the deals title. A name that cannot be loaded
				// leaves the title unchanged and only prints the stack trace.
				try {
					if (Class.forName(parentClass).equals(SeeMoreDealsActivity.class)) {
						getSupportActionBar().setTitle(getString(R.string.deals));
					} else if (Class.forName(parentClass).equals(SeeMoreRecommendationsActivity.class)) {
						getSupportActionBar().setTitle(getString(R.string.recommendations));
					} else if (Class.forName(parentClass).equals(SeeMoreTrendingActivity.class)) {
						getSupportActionBar().setTitle(getString(R.string.trending));
					} else if (Class.forName(parentClass).equals(IntermediateNavigationDrawerActivity.class)) {
						getSupportActionBar().setTitle(getString(R.string.myapps));
					} else {
						getSupportActionBar().setTitle(getString(R.string.deals));
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			if (androidApp != null) {

				populateDetails(androidApp);

				// The adapter is set only when the app carries screenshot URLs; otherwise the list
				// stays empty.
				if (androidApp.getScreenshotUrls() != null) {
					ScreenshotAdapter screenshotAdapter = new ScreenshotAdapter(this, androidApp.getScreenshotUrls());
					screenshotList.setAdapter(screenshotAdapter);
				}
			} else {

				dealAndroidApp = extras.getParcelable("dealAndroidApp");

				populateDetails(this.dealAndroidApp);

				if (dealAndroidApp.getScreenshotUrls() != null) {
					ScreenshotAdapter screenshotAdapter = new ScreenshotAdapter(this, dealAndroidApp.getScreenshotUrls());
					screenshotList.setAdapter(screenshotAdapter);
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Overridden methods from OnClickListener
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Overridden methods from ActionBarSherlock
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only Up/Home is handled, and it acts as a back press. Other items return false and are
		// left to other handlers.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			super.onBackPressed();
			return true;

		}
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// KeyListener
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// Private methods
	// //////////////////////////////////////////////////////////////////////////////////////

	private void populateDetails(final AppDetails details) {
		nameView.setText(details.getAppName());
		publisherView.setText(details.getPublisherName());
		// The description is parsed as HTML and given a link movement method, so its anchors can
		// be tapped.
		descriptionView.setText(Html.fromHtml(details.getDescription()), TextView.BufferType.SPANNABLE);
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		// Cuts the size suffix and everything after it, so a URL ending in "=w300-rw" loads from
		// its base address. The shortened URL is written back into details.
		if (details.getIconUrl().contains("=w300-rw")) {
			details.setIconUrl(details.getIconUrl().split("=w300-rw")[0]);
		}
		// The icon loads only when the layout provides the icon view.
		if (iconView != null) {
			imageLoader.displayImage(details.getIconUrl(), iconView);
		}

		// An app with no rating yet shows no stars.
		String allRating = details.getAllRating() == null ? "" : details.getAllRating().trim();

		// setting the rating stars
		ratingsView.setText(allRating.isEmpty() ? "" : Html.fromHtml(RatingStars.buildStarRating(this, Double.parseDouble(allRating))));
		// The star markup from RatingStars is shown in this icon font, which is loaded from assets
		// on every call.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		ratingsView.setTypeface(tf);

		// Only the lower bound before "-" is shown. "1,000-5,000" gives "1K+" and "10,000-50,000"
		// gives "10K+". "1,000,000-5,000,000" holds ",000" twice, so it skips the first branch and
		// gives "1M+", and "1,000,000,000-5,000,000,000" gives "1B+". Without a "-", the view keeps
		// its layout text.
		if (details.getDownloads() != null && details.getDownloads().contains("-")) {
			// Keeps the trimmed text before the first "-". For example, "100,000 - 500,000" gives
			// "100,000", which holds ",000" once and so becomes "100K".
			String downloadNumber = details.getDownloads().substring(0, details.getDownloads().indexOf("-")).trim();
			// 1,000-5,000
			if (downloadNumber.contains(",000")
					&& downloadNumber.indexOf(",000") == downloadNumber.lastIndexOf(",000")) {
				downloadNumber = downloadNumber.replace(",000", "K");
			} else if (downloadNumber.contains(",000,000,000")) {
				downloadNumber = downloadNumber.replace(",000,000,000", "B");
			} else if (downloadNumber.contains(",000,000")) {
				downloadNumber = downloadNumber.replace(",000,000", "M");
			}
			// Adds "+ downloads", as in "1K+ downloads". A number under a thousand, such as "500",
			// matches no branch and shows as "500+ downloads".
			downloadsView.setText(downloadNumber + "+ downloads");
		}

		// Handle installation or open functionality
		if (DeviceInfo.getNonSystemPackageNames(this).contains(details.getBundleId())) {

			// The app counts as installed when its bundle ID is among the device's non-system
			// package names.
			installButton.setText("Open");
			installButton.setOnClickListener(new OnClickListener() {
				public void onClick(final View view) {
					try {
						// Looks up the launch intent for the package. A NullPointerException from
						// this lookup or from the launch is caught, so the tap then does nothing.
						Intent launchIntent = AppDescriptionActivity.this.getPackageManager().getLaunchIntentForPackage(
								details.getBundleId());
						startActivity(launchIntent);
					} catch (NullPointerException exception) {
						// Nothing
					}
				}
			});
		} else {
			Drawable storeIcon = getResources().getDrawable(R.drawable.googleplay);
			// The bounds are half the drawable's intrinsic size, so the store icon draws at half
			// size beside the label.
			storeIcon.setBounds(0, 0, (int) (storeIcon.getIntrinsicWidth() * 0.5), (int) (storeIcon.getIntrinsicHeight() * 0.5));
			ScaleDrawable scaledStoreIcon = new ScaleDrawable(storeIcon, 0, 20.0f, 20.0f);
			installButton.setCompoundDrawables(scaledStoreIcon.getDrawable(), null, null, null);

			final String price = details.getPrice();
			// A price of "Free", in any letter case, reads Install. Any other price text is shown
			// as it is.
			installButton.setText(price.equalsIgnoreCase("Free") ? "Install" : price);
			installButton.setOnClickListener(new OnClickListener() {
				public void onClick(final View view) {
					try {
						// Tries the market: URI first. When no installed activity handles it,
						// ActivityNotFoundException falls back to the Play Store web URL with the
						// same id.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ details.getBundleId())));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://play.google.com/store/apps/details?id=" + details.getBundleId())));
					}
				}
			});
		}
	}

	// ///////////////////////////
	// Adapter for screenshots
	// //////////////////////////

	final class ScreenshotAdapter extends ArrayAdapter<String> {

		/**
		 * Kept for getView, which reads the raw URL at each position.
		 */
		List<String> urls;

		public ScreenshotAdapter(Context context, List<String> urls) {
			super(context, R.layout.view_image, android.R.id.text1, urls);
			this.urls = urls;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Three view types chosen by position modulo 3 mean a view is reused only at positions
			// with the same remainder. For example, position 4 has type 1 and reuses views from
			// positions 1 or 7.
			return (position % 3);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String urlUsed = urls.get(position);
			// Strips the height suffix and what follows, so the screenshot is requested by its
			// base URL.
			if (urlUsed.contains("=h310")) {
				urlUsed = urlUsed.split("=h310")[0];
			}

			// super.getView inflates R.layout.view_image or reuses convertView; the image view
			// found inside it is then loaded.
			View view = super.getView(position, convertView, parent);
			final NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.image);

			VolleySingleton.getInstance(AppDescriptionActivity.this).getRequestQueue();
			ImageLoader volleyImageLoader = VolleySingleton.getImageLoader();

			// A recycled view cancels the request of the screenshot it showed before, so a late
			// answer to that request does not land on it.
			if (imageView.getTag() instanceof ImageLoader.ImageContainer) {
				((ImageLoader.ImageContainer) imageView.getTag()).cancelRequest();
			}
			// The container the loader returns is stored as the tag, which the cancel check above
			// reads the next time this view is reused.
			imageView.setTag(volleyImageLoader.get(urlUsed, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// If any error it loads app's default icon
					imageView.setImageResource(R.drawable.ic_launcher);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley can call back with no bitmap before the download completes. Only a
					// non-null bitmap is drawn and resized.
					if (response.getBitmap() != null) {

						imageView.setImageBitmap(response.getBitmap());

						double maxImageWidth = imageView.getDrawable().getIntrinsicWidth();

						Bitmap originalBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

						int originalWidth = originalBitmap.getWidth();
						int originalHeight = originalBitmap.getHeight();

						float scaleToFull;

						// Taking the smaller ratio fits both sides within maxImageWidth. For a
						// maxImageWidth of 300 and a 300×600 bitmap, widthScale is 1.0 and
						// heightScale is 0.5, so the bitmap is scaled to 150×300.
						float widthScale = (float) maxImageWidth / originalWidth;
						float heightScale = (float) maxImageWidth / originalHeight;

						if (widthScale <= heightScale) {
							scaleToFull = widthScale;
						} else {
							scaleToFull = heightScale;
						}

						Matrix scaleMatrix = new Matrix();
						scaleMatrix.postScale(scaleToFull, scaleToFull);

						Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, scaleMatrix, true);

						int scaledWidth = scaledBitmap.getWidth();
						int scaledHeight = scaledBitmap.getHeight();

						imageView.setImageBitmap(scaledBitmap);

						android.widget.LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) imageView
								.getLayoutParams();

						int viewHeight;

						// Every branch ends at 350: below 350 the sum 350 - h + h is 350, above
						// 350 the height is capped at 350, and an equal height is already 350. The
						// example's height of 300 therefore gives a view height of 350.
						if (scaledHeight < 350) {
							viewHeight = 350 - scaledHeight;
							viewHeight += scaledHeight;
						} else if (scaledHeight > 350) {
							viewHeight = 350;
						} else {
							viewHeight = scaledHeight;
						}

						// Widths under 200 become 200 by the same kind of sum, so the 150-wide
						// example gets a 200-wide view. Wider images keep their scaled width.
						if (scaledWidth < 200) {
							scaledWidth = (200 - scaledWidth) + scaledWidth;
						}

						param.width = scaledWidth;
						param.height = viewHeight;

						imageView.setLayoutParams(param);

					}
				}
			}));

			// The same URL and loader are also handed to the NetworkImageView.
			imageView.setImageUrl(urlUsed, volleyImageLoader);
			return view;
		}

	}

	////////////////////////////////////////////////////////////////////////////////////////
	// Overridden methods from Activity (to integrate Flurry and Google Analytics) 
	////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onStart() {
		// Each start opens a Flurry session with the key from resources, starts Google Analytics
		// tracking and logs one view event. onStop closes both sessions.
		super.onStart();
		// Setting Flurry Analytics up
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		// Setting Google Analytics up
		EasyTracker.getInstance(this).activityStart(this);
		// Log this screen to Flurry
		FlurryAgent.logEvent("See app description");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

}
