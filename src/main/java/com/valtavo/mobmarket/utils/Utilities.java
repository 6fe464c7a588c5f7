package com.valtavo.mobmarket.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.valtavo.mobmarket.domain.WebServiceData;

import java.util.Locale;

/**
 * Small helpers: the app's settings, kept in one SharedPreferences file, e-mail checking and the
 * choice of a model's text for the device language.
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
	
	/**
	 * With localized true, the text for the device language: the Portuguese text on a Portuguese
	 * device, otherwise the English one when it is not empty. With false, the Portuguese text.
	 */
	public static String textFor(boolean localized, String text, String textEn) {
		if (localized && !Locale.getDefault().getLanguage().equals(WebServiceData.PORTUGUESE_CODE)
				&& textEn != null && textEn.length() > 0)
			return textEn;
		return text;
	}
}
