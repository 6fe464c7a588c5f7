/*
 * Shows a paged tutorial in a ViewPager fed by TutorialAdapter, with left and right arrow images
 * that step one page and a close button that finishes the activity. onCreate wires the views and
 * registers this activity as both click and page-change listener; onPageSelected then hides the
 * arrow that has no page beyond it.
 */
package com.valtavo.mobmarket.spmarket;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valtavo.mobmarket.items.TutorialAdapter;

public class TutorialActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	ViewPager			mPager;
	TutorialAdapter 	mAdapter;
	ImageView 			pagerLeft;
	ImageView 			pagerRight;
	ImageButton			buttonClose;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		mPager = (ViewPager) findViewById(R.id.viewpager_photo);
		mAdapter = new TutorialAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		// Registered after setCurrentItem(0), so that first selection is not reported here and the
		// arrows start as the layout sets them.
		mPager.setOnPageChangeListener(this);
		
		pagerLeft = (ImageView) findViewById(R.id.imageview_pager_left);
		pagerRight = (ImageView) findViewById(R.id.imageview_pager_right);
		pagerLeft.setOnClickListener(this);
		pagerRight.setOnClickListener(this);
		
		pagerLeft.setClickable(true);
		pagerRight.setClickable(true);
		
		// Raised in their parent's drawing order so the arrows stay above sibling views such as
		// the pager and receive taps where they overlap.
		pagerLeft.bringToFront();
		pagerRight.bringToFront();
		
		buttonClose = (ImageButton)findViewById(R.id.imagebutton_close);
		buttonClose.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(pagerLeft)) {
			// ViewPager clamps the index, so a tap at the first or last page leaves the page
			// unchanged.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		} else if (v.equals(pagerRight)) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		} else if (v.equals(buttonClose)) {
			finish();
		}
	
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// With three pages: position 0 hides the left arrow, 2 hides the right one, and 1 shows
		// both.
		if (position == 0) {
			pagerLeft.setVisibility(View.GONE);
		} else if (position == (mAdapter.getCount()-1)) {
			pagerRight.setVisibility(View.GONE);
		} else {
			pagerLeft.setVisibility(View.VISIBLE);
			pagerRight.setVisibility(View.VISIBLE);
		}
	}
	
}
