/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (the library is not served by any
 * Maven repository). A SherlockFragmentActivity whose window holds a SlidingMenu: the behind view
 * given to setBehindContentView becomes the menu, and after onCreate the activity's content (or the
 * whole window with the action bar, when setSlidingActionBarEnabled(true)) becomes the view above it.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBarEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	/** The menu and the content are joined here, once onCreate has set both. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSlidingMenu.attachToActivity(this, mSlidingActionBarEnabled ? SlidingMenu.SLIDING_WINDOW : SlidingMenu.SLIDING_CONTENT);
	}

	/**
	 * Until onPostCreate puts the sliding menu in the window, views of the behind view (such as a
	 * fragment container) are found in the sliding menu.
	 */
	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view != null)
			return view;
		return mSlidingMenu.findViewById(id);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** Whether the action bar slides with the content; read in onPostCreate, so it is set in onCreate. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
