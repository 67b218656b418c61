/* Stand-in for the image loader configuration under its short name: hands on to Universal Image
   Loader's ImageLoaderConfiguration. Builder calls whose meaning is not plain (and the compress format,
   which this loader version does not take) are accepted and change nothing. */
package com.a.a.b;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class e_2 {
    final ImageLoaderConfiguration config;

    e_2(ImageLoaderConfiguration config) {
        this.config = config;
    }

    public static final class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 a(Bitmap.CompressFormat format) { return this; }
        public a_2 a() { return this; }
        public a_2 b() { return this; }
        public a_2 c() { return this; }
        public a_2 d() { return this; }
        public a_2 e() { return this; }
        public a_2 f() { return this; }
        public a_2 g() { return this; }

        public a_2 a(MemoryCache cache) {
            builder.memoryCache(cache);
            return this;
        }

        /** defaultDisplayImageOptions */
        public a_2 a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public e_2 h() {
            return new e_2(builder.build());
        }
    }
}
