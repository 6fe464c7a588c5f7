/*
 * Serves the tutorial's pager a fixed set of full-size picture pages. instantiateItem creates an
 * ImageView, adds it to the container and returns that view as the page key; destroyItem removes
 * the same view, and isViewFromObject matches them by identity.
 */
package com.valtavo.mobmarket.items;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtavo.mobmarket.spmarket.R;

/**
 * The tutorial pages: one picture per page, built when the pager asks for the page.
 */
public class TutorialAdapter extends PagerAdapter {

	int[] mPages = {
			R.drawable.tutorial_page_1,
			R.drawable.tutorial_page_2,
			R.drawable.tutorial_page_3
	};

	@Override
	public int getCount() {
		return mPages.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// position indexes mPages directly, so it is valid from 0 up to getCount minus 1.
		imageView.setImageResource(mPages[position]);

		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
