/*
 * Shows the user's joker points and jokers in a badge that animates in and out. getUserStats
 * fetches the current user's stats, stores them as the app-wide JokerStats and calls
 * updateJokerUI. The receiver, which is active only between onStart and onStop, also calls
 * updateJokerUI. updateJokerUI either hides the badge or animates it in with the new counts, then
 * posts hideRunnable on handler to shrink it three seconds later. Nothing happens until a subclass
 * assigns joker_view.
 */
package mobi.eldaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.TerenApp;
import mobi.eldaren.models.JokerStats;
import mobi.eldaren.models.ProfileStats;
import mobi.eldaren.network.Api;
import mobi.eldaren.network.RequestListener;
import mobi.eldaren.network.TerenError;
import mobi.eldaren.ui.JokerView;

/**
 * Base activity that shows a JokerView badge of joker points and jokers from the app-wide
 * JokerStats, and redraws it when a local "mobi.eldaren.joker_received" broadcast arrives.
 */
public class JokerActivity extends BaseActionBarActivity {

	protected JokerView joker_view;
	final Handler handler = new Handler();
	/**
	 * Shrinks the badge to zero scale but leaves its visibility VISIBLE, so a later update takes
	 * the pulse branch in updateJokerUI rather than the grow-from-GONE branch.
	 */
	Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (joker_view != null) {
				scaleOut(joker_view, 750);
			}

		}
	};

	/**
	 * Makes the first non-empty update animate even when the view already holds the same counts.
	 */
	boolean hasShownJokers = false;

	@Override
	protected void onStart() {
		super.onStart();
		// Updates broadcast while the activity is stopped are missed; the badge only catches up on
		// the next broadcast, getUserStats or updateJokerUI call.
		LocalBroadcastManager.getInstance(this).registerReceiver(jokerReceiver, new IntentFilter("mobi.eldaren.joker_received"));
	}

	@Override
	protected void onStop() {
		super.onStop();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(jokerReceiver);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending hide so it cannot animate a view that has already been cleaned up below.
		handler.removeCallbacks(hideRunnable);
		if (joker_view != null) {
			joker_view.cleanup();
		}
		super.onDestroy();
	}

	protected void getUserStats() {
		Api.getInstance().getUserStats("me", new RequestListener() {

			@Override
			public void onRequestFailure(TerenError error) {
				if (!isFinishing()) {
					handleError(error);
				}
			}

			@Override
			public void onRequestSuccess(Object data) {
				onProfileLoaded((ProfileStats) data);
			}

			// A null result leaves the stored JokerStats and the badge unchanged.
			public void onProfileLoaded(final ProfileStats profileStats) {

				if (isFinishing()) {
					return;
				}

				if (profileStats != null) {
					TerenApp.getApp().setJokerStats(new JokerStats(profileStats));
					updateJokerUI(false);
				}
			}

		});
	}

	/**
	 * With firstInit the counts are written straight to the view, with no animation and no change
	 * to visibility or the hide timer.
	 */
	protected void updateJokerUI(boolean firstInit) {
		JokerStats jokerStats = TerenApp.getApp().getJokerStats();
		if (joker_view != null && jokerStats != null) {
			if (firstInit) {
				// Starting points are privilegedStartPoints only when isMtsUser is true, otherwise
				// 0.
				joker_view.setInitialPoints(TerenApp.getApp().isMtsUser() ? jokerStats.privilegedStartPoints : 0L);
				joker_view.setPoints(jokerStats.currentJokerPoints);
				joker_view.setJokers(jokerStats.jokers);

			} else {
				// For example, 0 points and 0 jokers: a visible badge scales to zero over 1500 ms
				// and is then set GONE, while an invisible or GONE badge is set GONE at once.
				if (jokerStats.currentJokerPoints <= 0 && jokerStats.jokers <= 0) {
					if (joker_view.getVisibility() == View.VISIBLE) {// Hide view
						AnimatorSet scaleOutSet = scaleOut(joker_view, 1500);
						scaleOutSet.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animator) {
							}

							@Override
							public void onAnimationRepeat(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								joker_view.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}
						});
					} else {
						joker_view.setVisibility(View.GONE);
					}
				} else if (!hasShownJokers || jokerStats.currentJokerPoints != joker_view.getCurrentPoints() || jokerStats.jokers != joker_view.getJokers()) {

					// Reached on the first non-empty update, or when the counts differ, for
					// example when the view shows 5 points and the stats now hold 8; equal counts
					// after the first show do nothing.
					hasShownJokers = true;

					// From GONE the badge grows from zero over 750 ms, and the counts are written
					// only after it has finished growing.
					if (joker_view.getVisibility() == View.GONE) {

						joker_view.setVisibility(View.VISIBLE);
						AnimatorSet animatorSet = scaleIn(joker_view, 750);
						animatorSet.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {

								joker_view.setInitialPoints(TerenApp.getApp().isMtsUser() ? jokerStats.privilegedStartPoints : 0L);
								joker_view.setPoints(jokerStats.currentJokerPoints);
								joker_view.setJokers(jokerStats.jokers);
								// Hides the badge 3000 ms after it has finished growing, unless a
								// broadcast removes this callback first.
								handler.postDelayed(hideRunnable, 3 * 1000);

							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
					} else {
						// An already visible badge pulses: it shrinks to 0.75 over 250 ms, takes
						// the new counts, grows back over 750 ms and then schedules the hide.
						AnimatorSet scaleOut = scaleOut(joker_view, 250, false);
						scaleOut.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {

								joker_view.setInitialPoints(TerenApp.getApp().isMtsUser() ? jokerStats.privilegedStartPoints : 0L);
								joker_view.setPoints(jokerStats.currentJokerPoints);
								joker_view.setJokers(jokerStats.jokers);

								AnimatorSet scaleIn = scaleIn(joker_view, 750, false);
								scaleIn.addListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator animation) {
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}

									@Override
									public void onAnimationEnd(Animator animation) {
										handler.postDelayed(hideRunnable, 3 * 1000);
									}

									@Override
									public void onAnimationCancel(Animator animation) {
									}
								});

							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});

					}

				}
			}
		}
	}

	protected final BroadcastReceiver jokerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Updates are ignored while finishing or before registration is complete. Removing the
			// pending hide keeps the old timer from shrinking the badge during the new animation;
			// a fresh hide is posted when that animation ends.
			if (!isFinishing() && TerenApp.getApp().isRegistrationCompleted()) {
				if (handler != null && hideRunnable != null) {
					handler.removeCallbacks(hideRunnable);
				}
				updateJokerUI(false);
			}

		}
	};

	private AnimatorSet scaleIn(View v, int duration) {
		return scaleIn(v, duration, true);
	}

	/**
	 * Grows the view to full scale with a bounce, starting from 0 when to1dot0 is true and from
	 * 0.75 otherwise. The set is already running when it is returned, and callers attach their end
	 * listeners afterwards.
	 */
	private AnimatorSet scaleIn(View v, int duration, boolean to1dot0) {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", to1dot0 ? 0f : 0.75f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", to1dot0 ? 0f : 0.75f, 1f);
		set.playTogether(scaleX, scaleY);
		set.setInterpolator(new BounceInterpolator());
		set.setDuration(duration).start();

		return set;
	}

	private AnimatorSet scaleOut(View v, int duration) {
		return scaleOut(v, duration, true);
	}

	/**
	 * Shrinks the view from full scale with acceleration, ending at 0 when to0dot0 is true and at
	 * 0.75 otherwise; like scaleIn, it starts before returning.
	 */
	private AnimatorSet scaleOut(View v, int duration, boolean to0dot0) {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1f, to0dot0 ? 0f : 0.75f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, to0dot0 ? 0f : 0.75f);
		set.playTogether(scaleX, scaleY);
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(duration).start();

		return set;
	}

}
