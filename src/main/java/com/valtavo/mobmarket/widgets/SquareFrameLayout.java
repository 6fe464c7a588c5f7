package com.valtavo.mobmarket.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout as high as it is wide; its children are measured for that square.
 */
public class SquareFrameLayout extends FrameLayout {

	public SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is measured first, then everything again with that width as exact height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
		super.onMeasure(size, size);
	}
}
