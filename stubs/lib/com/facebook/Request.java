/*
 * Stand-in for the Facebook SDK's Request (Facebook's graph service can't be reached here). The
 * "me" request asks the graph URL over plain HTTP, which the stand-in server answers for the
 * stand-in token, and hands the profile to the callback on the main thread.
 */
package com.facebook;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Request {

	private static final String TAG = "Request";
	private static final String ME_URL = "http://graph.facebook.com/me?access_token=";

	private final Session session;
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		/** user is null when the request failed. */
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new AsyncTask<Void, Void, GraphUser>() {
			@Override
			protected GraphUser doInBackground(Void... params) {
				try {
					URL url = new URL(ME_URL + URLEncoder.encode(session.getAccessToken(), "UTF-8"));
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
						StringBuilder body = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null)
							body.append(line);
						reader.close();
						return new GraphUser(new JSONObject(body.toString()));
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					Log.e(TAG, "me request failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(GraphUser user) {
				callback.onCompleted(user, new Response());
			}
		}.execute();
	}
}
