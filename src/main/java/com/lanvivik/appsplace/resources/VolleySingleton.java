/*
 * Holds one lazily created Volley request queue and an image loader for the whole process. The
 * first getInstance call builds both, and the image loader reads and writes bitmaps through a
 * small in-memory cache keyed by URL.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class VolleySingleton {
	
	private static VolleySingleton instance = null;
	private RequestQueue requestQueue;
	/**
	 * Static, but it is only assigned in the constructor, so getImageLoader returns null until
	 * getInstance has been called once.
	 */
	private static ImageLoader imageLoader;
	
	private VolleySingleton(final Context cx) {
		requestQueue = Volley.newRequestQueue(cx);
		imageLoader = new ImageLoader(this.requestQueue,
					new ImageLoader.ImageCache() {
						// Built with the default entry size, so the cache keeps at most 20 bitmaps
						// and evicts the least recently used one.
						private final LruCache<String, Bitmap> cache =
									new LruCache<String, Bitmap>(20);
			
		
						@Override
						public Bitmap getBitmap(String url) {
							return this.cache.get(url);
						}
						
						
						@Override
						public void putBitmap(String url, Bitmap bitmap) {
							this.cache.put(url, bitmap);
						}
					});
	}
	
	
	/**
	 * Only the first caller's context builds the queue; later contexts are ignored.
	 */
	public static VolleySingleton getInstance(final Context cx) {
		if(instance == null) {
			instance = new VolleySingleton(cx);
		}
		return instance;
	}
	
	
	public static ImageLoader getImageLoader(){
		return imageLoader;
	}
	
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

}
