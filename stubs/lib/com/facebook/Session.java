/*
 * Stand-in for the Facebook SDK's Session (Facebook sign-in can't be reached here). Opening a
 * session shows no login screen: it opens at once with the stand-in access token, whose profile the
 * stand-in server answers for, and tells the status callbacks on the main thread, as the SDK does.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static final String ACCESS_TOKEN = "standin-facebook-token";
	private static final String SAVE_KEY_STATE = "com.facebook.Session.state";
	private static final String SAVE_KEY_TOKEN = "com.facebook.Session.token";

	private static Session activeSession;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** What to open a session with. The stand-in asks no one, so the fragment and the permissions go unused. */
	public static final class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return openNewActiveSession(activity, allowLoginUI, callback);
	}

	public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI, StatusCallback callback) {
		return openNewActiveSession(context, allowLoginUI, callback);
	}

	/** A new session becomes the active one and opens (the callers always allow the login). */
	private static Session openNewActiveSession(Context context, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(context);
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	/**
	 * Rebuilds the session that saveSession wrote to the bundle, or null when none was saved. The
	 * second argument stands for the SDK's token caching strategy; the stand-in keeps no cache.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		if (!bundle.containsKey(SAVE_KEY_STATE))
			return null;
		Session session = new Session(context);
		session.state = SessionState.valueOf(bundle.getString(SAVE_KEY_STATE));
		session.accessToken = bundle.getString(SAVE_KEY_TOKEN);
		session.addCallback(callback);
		return session;
	}

	/** Nothing is saved for a null session (the active one is null after a log-out). */
	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(SAVE_KEY_STATE, session.state.name());
			bundle.putString(SAVE_KEY_TOKEN, session.accessToken);
		}
	}

	public void openForRead(OpenRequest openRequest) {
		open(openRequest.callback);
	}

	private void open(StatusCallback callback) {
		addCallback(callback);
		accessToken = ACCESS_TOKEN;
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		setState(SessionState.CLOSED);
	}

	/** The stand-in starts no login activity, so no result is ever its own. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	private void setState(final SessionState newState) {
		state = newState;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}
}
