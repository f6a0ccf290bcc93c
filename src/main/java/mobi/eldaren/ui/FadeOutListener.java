/*
 * Listens to the flash overlay's fade-out and sets the overlay to GONE once the animation ends, so
 * the fully transparent view is no longer drawn. Start, cancel and repeat do nothing, so a
 * cancelled fade leaves the view as it was.
 */
package mobi.eldaren.ui;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class FadeOutListener implements Animator.AnimatorListener {

  final FadeOutRunnable owner;

  FadeOutListener(FadeOutRunnable owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationStart(Animator animator) {

  }

  @Override
  public void onAnimationEnd(Animator animator) {
    if (owner.view.flashView != null) {
      owner.view.flashView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAnimationCancel(Animator animator) {

  }

  @Override
  public void onAnimationRepeat(Animator animator) {

  }
}
