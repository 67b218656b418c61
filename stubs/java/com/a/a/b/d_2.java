/* Stand-in for the image loader under its short name: hands on to Universal Image Loader's ImageLoader. */
package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    /** init */
    public void a(e_2 config) {
        ImageLoader.getInstance().init(config.config);
    }

    /** displayImage */
    public void a(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
