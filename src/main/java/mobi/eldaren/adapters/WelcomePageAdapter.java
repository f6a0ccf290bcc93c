/*
 * Supplies three welcome pages to a ViewPager, each built from the same index in three string
 * arrays plus an icon chosen by position.
 */
package mobi.eldaren.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.eldaren.R;

public class WelcomePageAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private String[] titles;
	private String[] subtitles;
	private String[] descriptions;
	
	public WelcomePageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		titles = context.getResources().getStringArray(R.array.welcome_titles);
		subtitles = context.getResources().getStringArray(R.array.welcome_subtitles);
		descriptions = context.getResources().getStringArray(R.array.welcome_descriptions);
	}
	
	@Override
	public int getCount() {
		// Fixed at three pages, so each welcome array needs at least three entries, or
		// instantiateItem goes out of bounds.
		return 3;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the page key, so an identity check is
		// enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent; the container receives it below.
		View view = inflater.inflate(R.layout.main_fragment, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.mainIconView);
		TextView titleView = (TextView) view.findViewById(R.id.mainTitleView);
		TextView subtitleView = (TextView) view.findViewById(R.id.mainSubtitleView);
		TextView descriptionView = (TextView) view.findViewById(R.id.mainDescriptionView);

		titleView.setText(titles[position]);
		subtitleView.setText(subtitles[position]);
		descriptionView.setText(descriptions[position]);

		switch (position) {
		case 0:
			iconView.setImageResource(R.drawable.ic_bus);
			break;
		case 1:
			iconView.setImageResource(R.drawable.ic_camera);
			break;
		case 2:
			iconView.setImageResource(R.drawable.ic_hand);
			break;
		}
		
		// The same view is added to the container and returned as the key that isViewFromObject
		// compares.
		container.addView(view, 0);
		
		return view;
	}

	/**
	 * Removes the page view that instantiateItem added, casting the container to ViewPager.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
