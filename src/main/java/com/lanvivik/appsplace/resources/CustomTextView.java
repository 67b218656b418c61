/*
 * TextView whose constructors all set the Roboto-Light font from the app's assets.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView{

  public CustomTextView(Context context) {
    super(context);
    applyRobotoFont();
  }

  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyRobotoFont();
  }

  public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    applyRobotoFont();
  }

  /**
   * Calls super.setTypeface directly, so the font is loaded from assets once for each view that is
   * constructed.
   */
  private void applyRobotoFont(){
    super.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), 
        "fonts/Roboto-Light.ttf"));
  }
}
