package com.valtavo.mobmarket.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

/**
 * Small helpers: the app's settings, kept in one SharedPreferences file, and e-mail checking.
 */
public class Utilities {
	
	private static final String PREFERENCES_NAME = "mobmarket_preferences";
	
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public static void saveOnPreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
	
	/**
	 * The saved text, or "" when nothing is saved under key.
	 */
	public static String retrieveFromPreferences(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}
	
	public static void saveBooleanOnPreferences(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
	
	/**
	 * The saved flag, or false when nothing is saved under key.
	 */
	public static boolean retrieveBooleanFromPreferences(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}
	
	public static void clearPreference(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
	
	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
