/*
 * EditText that removes its right-hand compound drawable whenever its text is empty, and that
 * always uses the Roboto-Light font from the app's assets. Every constructor runs initialize.
 * initialize applies the drawable rule once, then applies it again on each text change through a
 * TextWatcher.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class CustomEditText extends EditText{

  public CustomEditText(Context context) {
    super(context);
    initialize();
  }

  public CustomEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }


  private void initialize() {
    updateDrawables();
    // Both branches return false, so this listener never consumes a touch and the EditText handles
    // it as usual.
    this.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if ((CustomEditText.this.getCompoundDrawables()[2] == null) || (event.getAction() != MotionEvent.ACTION_UP))
          return false;
        return false;
      }
    });
    this.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, 
          int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, 
          int before, int count) {
        updateDrawables();
      }
    });
  }

  /**
   * Drawable slots are ordered left, top, right, bottom. Empty text clears slot 2 and keeps the
   * other three unchanged.
   */
  final void updateDrawables() {
    if(this.getText().toString().equals("")){
      this.setCompoundDrawables(
          this.getCompoundDrawables()[0],
          this.getCompoundDrawables()[1],
          null,
          this.getCompoundDrawables()[3]
      );
    } else {
      this.setCompoundDrawables(
          this.getCompoundDrawables()[0],
          this.getCompoundDrawables()[1],
          this.getCompoundDrawables()[2],
          this.getCompoundDrawables()[3]
      );
    }
  }

  /**
   * Ignores both tf and style and always loads fonts/Roboto-Light.ttf. It creates a new Typeface
   * from assets on every call.
   */
  @Override
  public void setTypeface(Typeface tf, int style){
    super.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), 
        "fonts/Roboto-Light.ttf"));
  }
}
