/*
 * Stand-in for the Facebook SDK's internal Utility (Facebook sign-in can't be reached here). The
 * SDK's login web pages leave cookies behind; the stand-in shows no web page, so it has none to clear.
 */
package com.facebook.internal;

import android.content.Context;
import android.util.Log;

public final class Utility {

	private Utility() {
	}

	public static void clearFacebookCookies(Context context) {
		Log.d("Utility", "no Facebook cookies to clear");
	}
}
