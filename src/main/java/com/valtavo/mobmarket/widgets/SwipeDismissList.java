package com.valtavo.mobmarket.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.mobmarket.spmarket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe a list row to the side to dismiss it. The callback removes the row and returns an
 * Undoable; an undo bar with the Undoable's title and an Undo button then shows over the bottom of
 * the screen. Undo calls undo(); when the bar hides after the auto-hide delay, discard() runs for
 * every dismissal not undone.
 *
 * Views are moved with the API 12 property animations; below that a swipe dismisses the row
 * without moving it.
 */
@SuppressLint("NewApi")
public class SwipeDismissList implements View.OnTouchListener {

	/**
	 * SINGLE_UNDO: only the last dismissal can be undone; a new dismissal discards the previous
	 * one. MULTI_UNDO: dismissals pile up until the bar hides, and Undo undoes them one by one, last
	 * first.
	 */
	public enum UndoMode {
		SINGLE_UNDO,
		MULTI_UNDO
	}

	public interface OnDismissCallback {
		/**
		 * Removes the row at this position and returns how to undo it, or null if it cannot be.
		 */
		public Undoable onDismiss(AbsListView listView, int position);
	}

	public interface Undoable {
		/** Text shown in the undo bar. */
		public String getTitle();
		/** Puts the dismissed row back. */
		public void undo();
		/** Runs once the dismissal can no longer be undone. */
		public void discard();
	}

	private static final boolean CAN_ANIMATE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

	private int mSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private long mAnimationTime;

	private AbsListView mListView;
	private OnDismissCallback mCallback;
	private UndoMode mMode;
	private int mViewWidth = 1;

	// State of the touch in progress
	private float mDownX;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;
	private int mDownPosition;
	private View mDownView;
	private boolean mPaused;

	// Undo
	private List<Undoable> mUndoActions = new ArrayList<Undoable>();
	private View mUndoBar;
	private TextView mUndoText;
	private Handler mHandler = new Handler();
	private int mAutoHideDelay = 5000;
	private boolean mTouchBeforeAutoHide = true;
	private boolean mHideScheduled;

	private Runnable mHideUndoBar = new Runnable() {
		@Override
		public void run() {
			discardAll();
			hideUndoBar();
		}
	};

	public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
		mListView = listView;
		mCallback = callback;
		mMode = mode;

		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

		mUndoBar = LayoutInflater.from(listView.getContext()).inflate(R.layout.row_undo_bar, null);
		mUndoText = (TextView) mUndoBar.findViewById(R.id.textview_undo_title);
		mUndoBar.findViewById(R.id.button_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undo();
			}
		});

		listView.setOnTouchListener(this);
		// No swipe starts while the list is being scrolled.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mPaused = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Time in milliseconds the undo bar stays before it hides and the dismissals are discarded.
	 */
	public void setAutoHideDelay(int delay) {
		mAutoHideDelay = delay;
	}

	/**
	 * true (the default): the auto-hide delay only starts with the first touch on the list after
	 * the undo bar shows, so the bar cannot go unseen. false: it starts when the bar shows.
	 */
	public void setRequireTouchBeforeDismiss(boolean require) {
		mTouchBeforeAutoHide = require;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// A touch while dismissals wait for it starts the auto-hide delay.
		if (!mUndoActions.isEmpty() && mTouchBeforeAutoHide && !mHideScheduled
				&& motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			scheduleHide();
		}

		if (mViewWidth < 2) {
			mViewWidth = mListView.getWidth();
		}

		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			if (mPaused) {
				return false;
			}

			// Find the row under the finger
			Rect rect = new Rect();
			int x = (int) motionEvent.getX();
			int y = (int) motionEvent.getY();
			mDownView = null;
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View child = mListView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					mDownView = child;
					break;
				}
			}

			if (mDownView != null) {
				mDownX = motionEvent.getRawX();
				mDownPosition = mListView.getPositionForView(mDownView);

				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(motionEvent);
			}
			// The list still gets the touch, for clicks and scrolling.
			return false;
		}

		case MotionEvent.ACTION_UP: {
			if (mVelocityTracker == null) {
				break;
			}

			float deltaX = motionEvent.getRawX() - mDownX;
			mVelocityTracker.addMovement(motionEvent);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = Math.abs(mVelocityTracker.getXVelocity());
			float velocityY = Math.abs(mVelocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			// A row dragged over half the list's width, or flung sideways, goes away.
			if (mSwiping && Math.abs(deltaX) > mViewWidth / 2) {
				dismiss = true;
				dismissRight = deltaX > 0;
			} else if (mSwiping && mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity
					&& velocityY < velocityX) {
				dismiss = true;
				dismissRight = mVelocityTracker.getXVelocity() > 0;
			}

			boolean swiped = mSwiping;
			if (dismiss) {
				dismissView(mDownView, mDownPosition, dismissRight);
			} else if (mSwiping) {
				restoreView(mDownView);
			}

			resetTouch();
			if (swiped) {
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			if (mVelocityTracker == null) {
				break;
			}
			if (mSwiping) {
				restoreView(mDownView);
			}
			resetTouch();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (mVelocityTracker == null || mPaused) {
				break;
			}

			mVelocityTracker.addMovement(motionEvent);
			float deltaX = motionEvent.getRawX() - mDownX;
			if (!mSwiping && Math.abs(deltaX) > mSlop) {
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);

				// The list drops its own handling of this touch (no click, no long press).
				MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}

			if (mSwiping) {
				if (CAN_ANIMATE) {
					mDownView.setTranslationX(deltaX);
					mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
				}
				return true;
			}
			break;
		}
		}
		return false;
	}

	private void resetTouch() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = null;
		mDownX = 0;
		mDownView = null;
		mDownPosition = ListView.INVALID_POSITION;
		mSwiping = false;
	}

	private void restoreView(View view) {
		if (CAN_ANIMATE) {
			view.animate()
					.translationX(0)
					.alpha(1)
					.setDuration(mAnimationTime)
					.setListener(null);
		}
	}

	private void dismissView(final View view, final int position, boolean right) {
		if (!CAN_ANIMATE) {
			performDismiss(view, position);
			return;
		}

		view.animate()
				.translationX(right ? mViewWidth : -mViewWidth)
				.alpha(0)
				.setDuration(mAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.animate().setListener(null);
						performDismiss(view, position);
					}
				});
	}

	private void performDismiss(View view, int position) {
		Undoable undoable = mCallback.onDismiss(mListView, position);

		// The row view is used again for another row: put it back in place.
		if (CAN_ANIMATE) {
			view.setTranslationX(0);
			view.setAlpha(1);
		}

		if (undoable != null) {
			if (mMode == UndoMode.SINGLE_UNDO) {
				discardAll();
			}
			mUndoActions.add(undoable);
			showUndoBar();
		}
	}

	private void undo() {
		Undoable undoable = mUndoActions.remove(mUndoActions.size() - 1);
		undoable.undo();

		if (mUndoActions.isEmpty()) {
			hideUndoBar();
		} else {
			mUndoText.setText(mUndoActions.get(mUndoActions.size() - 1).getTitle());
		}
	}

	private void discardAll() {
		for (Undoable undoable : mUndoActions) {
			undoable.discard();
		}
		mUndoActions.clear();
	}

	private void showUndoBar() {
		mUndoText.setText(mUndoActions.get(mUndoActions.size() - 1).getTitle());

		if (mUndoBar.getParent() == null) {
			ViewGroup parent = findBarParent();
			if (parent != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				params.bottomMargin = (int) (16 * mListView.getResources().getDisplayMetrics().density);
				parent.addView(mUndoBar, params);
			}
		}

		// Each dismissal starts the delay again.
		mHandler.removeCallbacks(mHideUndoBar);
		mHideScheduled = false;
		if (!mTouchBeforeAutoHide) {
			scheduleHide();
		}
	}

	private void scheduleHide() {
		mHandler.postDelayed(mHideUndoBar, mAutoHideDelay);
		mHideScheduled = true;
	}

	private void hideUndoBar() {
		mHandler.removeCallbacks(mHideUndoBar);
		mHideScheduled = false;
		if (mUndoBar.getParent() != null) {
			((ViewGroup) mUndoBar.getParent()).removeView(mUndoBar);
		}
	}

	/**
	 * The undo bar goes over the activity's content (the FrameLayout android.R.id.content), or
	 * else over the outermost FrameLayout holding the list.
	 */
	private ViewGroup findBarParent() {
		ViewGroup fallback = null;
		ViewParent parent = mListView.getParent();
		while (parent instanceof ViewGroup) {
			if (parent instanceof FrameLayout) {
				if (((View) parent).getId() == android.R.id.content) {
					return (ViewGroup) parent;
				}
				fallback = (ViewGroup) parent;
			}
			parent = parent.getParent();
		}
		return fallback;
	}
}
