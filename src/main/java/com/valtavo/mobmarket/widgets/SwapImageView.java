/*
 * Cross-fades between two stacked ImageViews, loading the next URL image into the incoming view on
 * each swap. onFinishInflate inflates the layout and fills the two-slot view array, so
 * setDataImage and setResourceIds must come after it. Attaching posts a self-rescheduling Runnable
 * on the Handler, and detaching removes it. Each swap flips the active slot, wraps the URL index
 * and fades the two views' alpha in opposite directions.
 */
package com.valtavo.mobmarket.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.spmarket.R;

@SuppressLint("NewApi")
public class SwapImageView extends FrameLayout {

	private static final String TAG = "SwapImageView";
	/**
	 * -1 means no swap has run yet: the first swap only sets it to 1, the view setDataImage
	 * already filled, with no animation.
	 */
	private int mActiveImageIndex = -1;
	private ImageView[] mImageViews;
	private int[] mResourceIds;

	private String[] mUrlImages;

	private int mSwapMs = 10000;
	private int mFadeInOutMs = 400;

	/**
	 * Holds the next URL position and also serves as the flag the runnable checks, since
	 * setDataImage leaves it at 1.
	 */
	int imageIndex =0;
	private Runnable mSwapImageRunnable = new Runnable() {

		// Runs every time it fires, but swaps only once setDataImage has given the urls (imageIndex
		// above 0). With the defaults, the next run comes 10000 - 2 * 400 = 9200 ms later.
		@Override
		public void run() {
			if (imageIndex > 0)
				swapImage();

			// Reschedule itself, leaving room for the fade out and fade in
			mHandler.postDelayed(mSwapImageRunnable, mSwapMs - mFadeInOutMs * 2);
		}

	};

	private final Handler mHandler = new Handler();
	
	public SwapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private ImageLoader mImageLoader;
	private Context mContext;
	
	/**
	 * Writes into mImageViews[1], so inflation must be done; an empty array throws at index 0.
	 */
	public void setDataImage(Context con, String[] listImage){
		mContext = con;
		mImageLoader = new ImageLoader(mContext, R.drawable.float_point);
		
		mUrlImages = listImage;
		mImageLoader.DisplayImage(mUrlImages[0], mImageViews[1]);
		imageIndex++;
	}

	public SwapImageView(Context context) {
		this(context, null);
	}

	public SwapImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setResourceIds(int... resourceIds) {
		mResourceIds = resourceIds;
		fillImageViews();
	}

	private void swapImage() {
		if (mActiveImageIndex == -1) {
			mActiveImageIndex = 1;
		} else {
			int inactiveIndex = mActiveImageIndex;
			// With two views this alternates: from 1, (1 + 1) % 2 = 0.
			mActiveImageIndex = (mActiveImageIndex + 1) % mImageViews.length;

			ImageView activeImageView = mImageViews[mActiveImageIndex];
			ImageView inactiveImageView = mImageViews[inactiveIndex];

			// With 3 URLs the loads after the first run 1, 2, 0, 1 and so on.
			if(imageIndex>=mUrlImages.length){
				imageIndex=0;
			}
			mImageLoader.DisplayImage(mUrlImages[imageIndex], activeImageView);

			imageIndex++;

			// View.setAlpha needs Honeycomb, so older devices use view animations whose fillAfter
			// keeps the faded state.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				AlphaAnimation animationOut = new AlphaAnimation(1.0f, 0.0f);

				AlphaAnimation animationIn = new AlphaAnimation(0.0f, 1.0f);

				animationIn.setDuration(mFadeInOutMs);
				animationOut.setDuration(mFadeInOutMs);

				animationIn.setFillAfter(true);
				animationOut.setFillAfter(true);

				activeImageView.startAnimation(animationIn);
				inactiveImageView.startAnimation(animationOut);

			} else {

				// Starts at 0 so the incoming view shows no full-opacity frame before the animator
				// runs.
				activeImageView.setAlpha(0f);

				AnimatorSet animatorSet = new AnimatorSet();
				
				animatorSet.setDuration(mFadeInOutMs);
				animatorSet.playTogether(ObjectAnimator.ofFloat(inactiveImageView, "alpha", 1f, 0f),
						ObjectAnimator.ofFloat(activeImageView, "alpha", 0f,1f));
				
				animatorSet.start();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the pending callback so the loop stops; reattaching posts it again.
		mHandler.removeCallbacks(mSwapImageRunnable);
	}

	private void startAnimation() {
		mHandler.post(mSwapImageRunnable);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		View v = inflate(getContext(), R.layout.view_swap, this);

		mImageViews = new ImageView[2];
		mImageViews[0] = (ImageView) v.findViewById(R.id.image0);

		mImageViews[1] = (ImageView) v.findViewById(R.id.image1);
	}

	private void fillImageViews() {
		for (int i = 0; i < mImageViews.length; i++) {
			// Needs at least as many ids as views, here two, or the index goes out of bounds.
			mImageViews[i].setImageResource(mResourceIds[i]);
		}
	}
}
