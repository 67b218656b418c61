/* Stand-in for the smart image view library: an ImageView that loads its URL through the image loader. */
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SmartImageView extends ImageView {
    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }
}
