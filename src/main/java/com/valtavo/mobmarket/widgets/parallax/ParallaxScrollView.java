package com.valtavo.mobmarket.widgets.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose top picture follows the scroll at half speed: the picture's content is
 * shifted down by half the scroll offset, so it stays clipped to the picture's own bounds.
 */
public class ParallaxScrollView extends ScrollView {

	View mImageView;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageViewToParallax(View imageView) {
		mImageView = imageView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mImageView != null) {
			mImageView.scrollTo(0, -t / 2);
		}
	}
}
