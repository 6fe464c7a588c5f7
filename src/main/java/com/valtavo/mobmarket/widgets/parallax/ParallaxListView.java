package com.valtavo.mobmarket.widgets.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose header picture follows the scroll at half speed: while the header is on
 * screen, the picture's content is shifted down by half of what the header has scrolled away, so
 * it stays clipped to the header.
 */
public class ParallaxListView extends ListView {

	View mImageView;

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view that moves; it must sit in the list's first header.
	 */
	public void setImageViewToParallax(View imageView) {
		mImageView = imageView;
	}

	/**
	 * AbsListView calls this (with dummy values) whenever its rows scroll or are laid out.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mImageView != null && getChildCount() > 0 && getFirstVisiblePosition() == 0) {
			// top is 0 or negative: minus the height scrolled away
			int top = getChildAt(0).getTop();
			mImageView.scrollTo(0, top / 2);
		}
	}
}
