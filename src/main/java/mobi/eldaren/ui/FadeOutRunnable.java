/*
 * JokerView posts this two seconds after showing its flash overlay. It fades the overlay's alpha
 * from 1 to 0 over 500 ms, and FadeOutListener hides the overlay afterwards.
 */
package mobi.eldaren.ui;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

class FadeOutRunnable implements Runnable {

  final JokerView view;

  FadeOutRunnable(JokerView view) {
    this.view = view;
  }

  @Override
  public void run() {
    if (view.flashView != null) {
      AnimatorSet set = new AnimatorSet();
      set.play(ObjectAnimator.ofFloat(view.flashView, "alpha", 1f, 0f));
      set.setDuration(500);
      set.addListener(new FadeOutListener(this));
      set.start();
    }
  }
}
