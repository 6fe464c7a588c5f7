package com.valtavo.mobmarket.widgets;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtavo.mobmarket.spmarket.R;

/**
 * Swipe a list row sideways, over half the list's width, to dismiss it. The callback removes the
 * row and returns an Undoable; an undo bar with its title and an Undo button then shows at the
 * bottom of the screen. Dismissals pile up while the bar shows, and Undo puts back the last one.
 * When the bar hides, after the auto-hide delay or as soon as the list leaves the window, discard()
 * runs for every dismissal not undone.
 */
public class SwipeDismissList {

	/** Only the second mode, the one the parking list picks, is done here: dismissals pile up and
	 * Undo puts them back last first. */
	public enum UndoMode {
		SINGLE_UNDO,
		MULTI_UNDO
	}

	public interface OnDismissCallback {
		/** Removes the row at this position and returns how to undo it. */
		public Undoable onDismiss(AbsListView listView, int position);
	}

	public interface Undoable {
		public String getTitle();
		public void undo();
		/** Runs once the dismissal can no longer be undone. */
		public void discard();
	}

	private AbsListView mListView;
	private OnDismissCallback mCallback;
	private int mSlop;
	private int mAutoHideDelay = 5000;
	private boolean mRequireTouch = true;
	private boolean mWaitingForTouch;

	private View mBar;
	private TextView mTitle;
	private List<Undoable> mPending = new ArrayList<Undoable>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	// The touch in progress: the row under the finger, while it may still be swiped.
	private View mRow;
	private int mPosition;
	private float mDownX, mDownY;
	private boolean mSwiping;

	private Runnable mHide = new Runnable() {
		@Override
		public void run() {
			for (Undoable undoable : mPending)
				undoable.discard();
			mPending.clear();
			mHandler.removeCallbacks(this);
			mWaitingForTouch = false;
			if (mBar.getParent() != null) {
				mBar.getViewTreeObserver().removeOnGlobalLayoutListener(mLeaveCheck);
				((ViewGroup) mBar.getParent()).removeView(mBar);
			}
		}
	};

	/**
	 * While the bar shows: once the list's screen is taken out of the window, the undo time ends at
	 * once, while the list's fragment is still attached. (A screen that fades out is cut off from
	 * its parent at once, but leaves the window only when the fade ends, after its fragment.)
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mLeaveCheck = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			ViewParent parent = mListView.getParent();
			while (parent instanceof View)
				parent = parent.getParent();
			if (parent == null)
				mHide.run();
		}
	};

	public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
		mListView = listView;
		mCallback = callback;
		mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();

		mBar = LayoutInflater.from(listView.getContext()).inflate(R.layout.row_undo_bar, null);
		mTitle = (TextView) mBar.findViewById(R.id.textview_undo_title);
		mBar.findViewById(R.id.button_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPending.remove(mPending.size() - 1).undo();
				if (mPending.isEmpty())
					mHide.run();
				else
					mTitle.setText(mPending.get(mPending.size() - 1).getTitle());
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return touch(event);
			}
		});
	}

	public void setAutoHideDelay(int delay) {
		mAutoHideDelay = delay;
	}

	/** true (the default): the auto-hide delay starts with the first touch on the list after a
	 * dismissal, not with the dismissal itself. */
	public void setRequireTouchBeforeDismiss(boolean require) {
		mRequireTouch = require;
	}

	private boolean touch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mWaitingForTouch) {
				mWaitingForTouch = false;
				mHandler.postDelayed(mHide, mAutoHideDelay);
			}
			mDownX = event.getX();
			mDownY = event.getY();
			mPosition = mListView.pointToPosition((int) mDownX, (int) mDownY);
			mRow = mListView.getChildAt(mPosition - mListView.getFirstVisiblePosition());
			mSwiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mRow == null)
				return false;
			float dx = event.getX() - mDownX;
			if (!mSwiping && Math.abs(event.getY() - mDownY) > mSlop) {
				// A scroll, not a swipe.
				mRow = null;
				return false;
			}
			if (!mSwiping && Math.abs(dx) > mSlop) {
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);
				// The list drops this touch: no click and no scroll come of it.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping)
				mRow.setTranslationX(dx);
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				mRow = null;
				return false;
			}
			mRow.setTranslationX(0);
			mRow = null;
			mSwiping = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(event.getX() - mDownX) > mListView.getWidth() / 2)
				dismiss();
			return true;
		}
		return false;
	}

	private void dismiss() {
		Undoable undoable = mCallback.onDismiss(mListView, mPosition);
		mPending.add(undoable);
		mTitle.setText(undoable.getTitle());
		if (mBar.getParent() == null) {
			((ViewGroup) mListView.getRootView().findViewById(android.R.id.content)).addView(mBar,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			mBar.getViewTreeObserver().addOnGlobalLayoutListener(mLeaveCheck);
		}
		// Each dismissal starts the delay again.
		mHandler.removeCallbacks(mHide);
		mWaitingForTouch = mRequireTouch;
		if (!mRequireTouch)
			mHandler.postDelayed(mHide, mAutoHideDelay);
	}
}
