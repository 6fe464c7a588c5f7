package com.valtavo.mobmarket.utils;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Asks the action bar to build its menu again, so the items fit the screen now shown.
 */
public class VersionHelper {
	
	public static void refreshActionBarMenu(SherlockFragmentActivity activity) {
		activity.invalidateOptionsMenu();
	}
}
