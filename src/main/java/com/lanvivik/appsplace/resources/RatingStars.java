/*
 * Builds a five-slot star string from a rating rounded to the nearest half, using full, half and
 * empty star strings from resources.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;

import com.lanvivik.appsplace.R;

public final class RatingStars {
	
	public static String buildStarRating(final Context context, double rating) {
		// Rounds to the nearest half: 3.7 gives 3.5, so three full stars, one half star and
		// floor(1.5)=1 empty star, five symbols in all.
		double halfRounded = Math.round(2.0 * rating) / 2.0;
		String stars = "";
		for(int i = 0; i < Math.floor(halfRounded); i++) {
			stars += context.getString(R.string.full_star);
		}
		
		if (halfRounded - (int) halfRounded != 0) {
			stars += context.getString(R.string.half_empty_star);
		}
		
		for (long i = 0; i < Math.floor(5.0 - halfRounded); i++) {
			stars += context.getString(R.string.empty_star);
		}
		return stars;
	}
}
