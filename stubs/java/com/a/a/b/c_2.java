/* Stand-in for display image options under their short name: hands on to Universal Image Loader's
   DisplayImageOptions. Builder calls whose meaning is not plain are accepted and change nothing. */
package com.a.a.b;

import android.graphics.Bitmap;

import com.a.a.b.a.d;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** createSimple */
    public static c_2 u() {
        return new c_2(DisplayImageOptions.createSimple());
    }

    public static final class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a_2 a() { return this; }
        public a_2 b() { return this; }
        public a_2 c() { return this; }
        public a_2 d() { return this; }
        public a_2 e() { return this; }
        public a_2 f() { return this; }
        public a_2 g() { return this; }

        public a_2 a(d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public c_2 h() {
            return new c_2(builder.build());
        }
    }
}
