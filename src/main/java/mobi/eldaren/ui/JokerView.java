/*
 * Compound view that shows a joker count and two pie graphs of points, seeded from the app's
 * JokerStats when it is built. setPoints and setInitialPoints rebuild two-slice graphs that
 * animate toward goal values, with points read as a share of 100. setJokers updates the count text
 * and icon, and flashes an overlay when the count rises. The flash passes through showFlashView,
 * then FadeOutRunnable and FadeOutListener, which share the package-visible flashView field.
 * cleanup removes a fade-out still waiting on the handler.
 */
package mobi.eldaren.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.nineoldandroids.animation.ObjectAnimator;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.JokerStats;

public class JokerView extends FrameLayout {
	private PieGraph pointsGraph;
	private PieGraph initialPointsGraph;

	private long currentPoints;
	private long jokers;
	private long initialPoints;

	private ImageView jokersIcon;
	private ImageView initialPointsIcon;

	private TextView jokersText;

	/**
	 * Made on the constructing thread's looper and used only to delay the fade-out.
	 */
	private Handler handler = new Handler();

	/**
	 * A single shared instance, so cleanup can remove exactly the callback that showFlashView
	 * posted.
	 */
	private Runnable hideRunnable = new FadeOutRunnable(this);
	
	/**
	 * Package-visible so FadeOutRunnable and FadeOutListener can animate and hide it. Every use
	 * checks for null in case the layout has no flasheffect view.
	 */
	View flashView;

	public JokerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public JokerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JokerView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Without stats, all three counters stay 0. The first setPoints then animates up from
		// zero, and the first positive setJokers flashes.
		JokerStats jokerStats = TerenApp.getApp().getJokerStats();

		if (jokerStats != null) {
			initialPoints = jokerStats.privilegedStartPoints;
			currentPoints = jokerStats.currentJokerPoints;
			jokers = jokerStats.jokers;
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Children are attached to this view. Their lookups happen in onFinishInflate, called
		// here so that a view made in code has them too (from XML it runs once more, finding the
		// same children), so the setters below can rely on it having run.
		inflater.inflate(R.layout.joker_layout, this, true);
		onFinishInflate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pointsGraph = (PieGraph) findViewById(R.id.pointsgraph);
		jokersIcon = (ImageView) findViewById(R.id.jokericon);

		initialPointsGraph = (PieGraph) findViewById(R.id.initialpointsgraph);
		// Both initial-points views start hidden. setInitialPoints shows them only for a positive
		// value.
		initialPointsGraph.setVisibility(View.GONE);
		initialPointsIcon = (ImageView) findViewById(R.id.initialappearence);
		initialPointsIcon.setVisibility(View.GONE);
		
		flashView = findViewById(R.id.flasheffect);
		jokersText = (TextView) findViewById(R.id.jokersnumber);
	}

	public void setInitialPoints(long initialPoints) {
		// Old slices are dropped so that each call leaves exactly two.
		if (initialPointsGraph.getSlices() != null) {
			initialPointsGraph.removeSlices();
		}

		// With 30, the red slice grows from 0 to 30 and the transparent one moves from 30 to 70,
		// so red ends up covering 30 of 100. Zero or a negative value just hides the graph and its
		// icon.
		if (initialPoints > 0) {
			PieSlice redSlice = new PieSlice();
			redSlice.setColor(Color.parseColor("#dc1f22"));
			initialPointsGraph.addSlice(redSlice);

			PieSlice nullSlice = new PieSlice();
			nullSlice.setColor(Color.parseColor("#00000000"));
			initialPointsGraph.addSlice(nullSlice);

			redSlice.setValue(0);
			redSlice.setGoalValue(initialPoints);
			nullSlice.setValue(initialPoints);
			nullSlice.setGoalValue(100 - initialPoints);

			initialPointsGraph.setVisibility(View.VISIBLE);
			initialPointsIcon.setVisibility(View.VISIBLE);

			initialPointsGraph.setInterpolator(new AccelerateDecelerateInterpolator());
			initialPointsGraph.setDuration(750);
			initialPointsGraph.animateToGoalValues();
		} else {
            initialPointsGraph.setVisibility(View.GONE);
            initialPointsIcon.setVisibility(View.GONE);
        }

        this.initialPoints = initialPoints;
	}

	/**
	 * Animates from the previously shown value to the new one. For example, 20 then 45 moves the
	 * orange slice from 20 to 45 and the dark slice from 80 to 55.
	 */
	public void setPoints(long points) {
		if (pointsGraph.getSlices() != null) {
			pointsGraph.removeSlices();
		}

		PieSlice redSlice = new PieSlice();
		redSlice.setColor(Color.parseColor("#fdb301"));
		pointsGraph.addSlice(redSlice);

		PieSlice nullSlice = new PieSlice();
		nullSlice.setColor(Color.parseColor("#99000000"));
		pointsGraph.addSlice(nullSlice);

		// The animation starts from currentPoints, the last value shown, so the arc moves rather
		// than jumping.
		redSlice.setValue(currentPoints);
		redSlice.setGoalValue(points);
		nullSlice.setValue(100 - currentPoints);
		nullSlice.setGoalValue(100 - points);

		pointsGraph.setInterpolator(new AccelerateDecelerateInterpolator());
		pointsGraph.setDuration(750);
		pointsGraph.animateToGoalValues();

		// Stored so the next call animates from here. getCurrentPoints returns this value.
		currentPoints = points;
	}

	public void setJokers(long jokers) {
		jokersText.setText(Long.toString(jokers));

        // Flashes only on an increase, such as 2 to 3. The same or a lower count only updates the
        // text and icon.
        if (jokers > this.jokers) {
            showFlashView();
        }

		this.jokers = jokers;
		// The gray icon is used for zero or fewer jokers.
		jokersIcon.setImageResource(this.jokers > 0 ? R.drawable.joker_active : R.drawable.joker_gray);
	}

	public long getCurrentPoints() {
		return currentPoints;
	}

	public long getJokers() {
		return jokers;
	}
	
  private void showFlashView() {
      if (flashView != null) {
          flashView.setVisibility(View.VISIBLE);
          ObjectAnimator.ofFloat(flashView, "alpha", 0f, 1f).setDuration(500).start();
          // FadeOutRunnable fades the overlay 2000 ms later. A second rise before then posts
          // another fade without removing the first one.
          handler.postDelayed(hideRunnable, 2000);
      }
  }
  
  public void cleanup() {
      // Removes pending fade-outs only. A fade that has already started still runs and hides the
      // overlay.
      handler.removeCallbacks(hideRunnable);
  }
}
