/*
 * Stand-in for the SlidingMenu library's SlidingMenu view (the library is not served by any Maven
 * repository). It is a small working replacement, not the library: a FrameLayout that holds the
 * menu ("behind") view under the content ("above") view. While the content shows, the menu view is
 * invisible; showMenu() makes it visible and moves the content to the right, leaving a strip of the
 * content at the right edge, and a tap on that strip shows the content again. A drag to the right
 * opens the menu from where the touch mode above allows it.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** A drag from the left margin of the content opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag from anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Only code opens the menu. */
	public static final int TOUCHMODE_NONE = 2;

	/** The whole window, action bar included, slides. */
	public static final int SLIDING_WINDOW = 0;
	/** Only the activity's content slides; the action bar stays. */
	public static final int SLIDING_CONTENT = 1;

	private final int mBehindOffset;
	private final int mMarginWidth;
	private final int mTouchSlop;

	private View mBehind;
	private View mContent;
	private boolean mMenuShowing;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	private float mDownX;
	private boolean mClosingTap;

	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mBehindOffset = (int) (60 * density);
		mMarginWidth = (int) (48 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets the menu view; it leaves the content's strip free at the right. */
	public void setMenu(View view) {
		mBehind = view;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		addView(mBehind, 0, params);
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	public void setContent(View view) {
		mContent = view;
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Puts this view in the activity's window in place of the decor's first child (SLIDING_WINDOW)
	 * or of the content view (SLIDING_CONTENT), which becomes the content above the menu.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW)
			parent = (ViewGroup) activity.getWindow().getDecorView();
		else
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		View above = parent.getChildAt(0);
		parent.removeView(above);
		parent.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContent(above);
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		requestLayout();
	}

	public void showContent() {
		mMenuShowing = false;
		mBehind.setVisibility(View.INVISIBLE);
		requestLayout();
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mMenuShowing)
			mContent.offsetLeftAndRight(getWidth() - mBehindOffset);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mClosingTap = mMenuShowing && mDownX >= getWidth() - mBehindOffset;
		}
		// The strip of content beside the open menu takes no touches of its own: a tap on it closes the menu.
		if (mClosingTap) {
			if (ev.getAction() == MotionEvent.ACTION_UP)
				showContent();
			return true;
		}
		if (!mMenuShowing && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() - mDownX > mTouchSlop && mayOpenFrom(mDownX)) {
			showMenu();
			// the content's own gesture ends here
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// A touch that may become a drag opening the menu stays with this view, even if the content takes none of it.
		return handled || ev.getAction() == MotionEvent.ACTION_DOWN && !mMenuShowing && mayOpenFrom(mDownX);
	}

	private boolean mayOpenFrom(float x) {
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN || mTouchModeAbove == TOUCHMODE_MARGIN && x < mMarginWidth;
	}
}
