/*
 * A TextView that fades in, holds and fades out, then removes itself from the layout.
 * AnimationSet(true) makes both alpha animations share the set's interpolator.
 */
package com.dalbevio.watch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

public class ToastView extends TextView {
  public ToastView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ToastView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ToastView(Context context) {
    super(context);
  }

  /**
   * The view fades in over 0–1000 ms and stays fully opaque until 3000 ms. It fades out over
   * 3000–4000 ms and is then set to GONE. Callers must make it visible again before reusing it.
   */
  public void startAnimation() {
    AnimationSet set = new AnimationSet(true);
    AlphaAnimation aniIn = new AlphaAnimation(0.0F, 1F);
    aniIn.setDuration(1000);

    AlphaAnimation aniOut = new AlphaAnimation(1.0F, 0.0F);
    aniOut.setStartOffset(3000);
    aniOut.setDuration(1000);

    set.addAnimation(aniIn);
    set.addAnimation(aniOut);
    startAnimation(set);
    // fillAfter keeps the final alpha of 0 after the set ends.
    set.setFillAfter(true);
    set.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }
}
