package com.valtavo.mobmarket.domain;

import android.graphics.Bitmap;

import com.valtavo.mobmarket.models.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Chamadas HTTP a API. Os links e os nomes dos parametros vem de WebServiceData.
 *
 * GET: o link API_METHOD_* (que ja leva o app_key) seguido das chaves "&...=".
 * POST: as chaves sao enviadas no corpo, form-urlencoded; as chaves do usuario vao aninhadas
 * (user[email]=...), as listas repetem a chave com [] (emails[]=...). Cadastro e atualizacao
 * de usuario vao em multipart/form-data, porque podem levar a foto (user[picture]).
 *
 * A resposta de erro (HTTP 4xx/5xx) e devolvida como o corpo que o servidor mandou, pois as
 * tarefas leem a chave "error" dela.
 */
public class AccessData {

	private static final String API_HOST = "http://api.example";
	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 15000;

	/**
	 * Project content newer than each marker, with the ids deleted after them.
	 */
	public static JSONObject getAppContentString(String lastImage, String lastItems,
			String lastMenus, String lastSubmenus, String lastSubmenuGroups,
			String lastSubmenuGroupItems, String lastSubmenuItems, String lastProjectUpdate,
			String lastFeature, String lastFeatureValue, String lastProjectParking) throws IOException, JSONException {

		String url = WebServiceData.API_METHOD_PROJECT_CONTENT
				+ WebServiceData.API_PROJECT_CONTENT_KEY_PROJECT_UPDATED_AT + encode(lastProjectUpdate)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_PROJECT_PARKING_UPDATED_AT + encode(lastProjectParking)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_MENU_UPDATED_AT + encode(lastMenus)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_SUBMENU_UPDATED_AT + encode(lastSubmenus)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_SUBMENU_GROUP_UPDATED_AT + encode(lastSubmenuGroups)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_SUBMENU_ITEM_UPDATED_AT + encode(lastSubmenuItems)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_SUBMENU_GROUP_ITEM_UPDATED_AT + encode(lastSubmenuGroupItems)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_IMAGE_UPDATED_AT + encode(lastImage)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_ITEM_UPDATED_AT + encode(lastItems)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_FEATURE_UPDATED_AT + encode(lastFeature)
				+ WebServiceData.API_PROJECT_CONTENT_KEY_FEATURE_VALUE_UPDATED_AT + encode(lastFeatureValue);

		return new JSONObject(get(url));
	}

	/**
	 * Log in by e-mail and password. The answer holds the user, the user's feature values and the
	 * ids of the deleted ones, or an "error" code.
	 */
	public static String login(User user) throws IOException {
		StringBuilder body = new StringBuilder();
		addParam(body, nested(WebServiceData.API_LOG_IN_KEY_USER, WebServiceData.API_LOG_IN_KEY_EMAIL), user.getEmail());
		addParam(body, nested(WebServiceData.API_LOG_IN_KEY_USER, WebServiceData.API_LOG_IN_KEY_PASSWORD), user.getPass());
		addParam(body, nested(WebServiceData.API_LOG_IN_KEY_USER, WebServiceData.API_LOG_IN_KEY_LOCALE), user.getLocale());

		return post(API_HOST + WebServiceData.API_LOG_IN, body.toString());
	}

	/**
	 * Mode 0 signs the user up (newPass is the password confirmation), mode 1 updates the signed-in
	 * user's profile (the user's pass is the current password, newPass the new one or empty to
	 * keep it). The photo, when given, goes as the picture.
	 */
	public static String signupUpdate(User user, Bitmap photo, int mode, String newPass) throws IOException {
		Multipart multipart = new Multipart();
		byte[] picture = null;

		if (photo != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			picture = out.toByteArray();
		}

		if (mode == 0) {
			multipart.addField(nested(WebServiceData.API_SIGNUP_KEY_USER, WebServiceData.API_SIGNUP_KEY_NAME), user.getName());
			multipart.addField(nested(WebServiceData.API_SIGNUP_KEY_USER, WebServiceData.API_SIGNUP_KEY_EMAIL), user.getEmail());
			multipart.addField(nested(WebServiceData.API_SIGNUP_KEY_USER, WebServiceData.API_SIGNUP_KEY_PASSWORD), user.getPass());
			multipart.addField(nested(WebServiceData.API_SIGNUP_KEY_USER, WebServiceData.API_SIGNUP_KEY_PASSWORD_CONFIRMATION), newPass);
			multipart.addField(nested(WebServiceData.API_SIGNUP_KEY_USER, WebServiceData.API_SIGNUP_KEY_LOCALE), user.getLocale());
			if (picture != null)
				multipart.addFile(nested(WebServiceData.API_SIGNUP_KEY_USER, WebServiceData.API_SIGNUP_KEY_PICTURE), "picture.jpg", "image/jpeg", picture);

			return postMultipart(API_HOST + WebServiceData.API_SIGNUP, multipart);
		}
		else {
			multipart.addField(WebServiceData.API_UPDATE_USER_KEY_AUTH_TOKEN, user.getAuthToken());
			multipart.addField(nested(WebServiceData.API_UPDATE_USER_KEY_USER, WebServiceData.API_UPDATE_USER_KEY_NAME), user.getName());
			multipart.addField(nested(WebServiceData.API_UPDATE_USER_KEY_USER, WebServiceData.API_UPDATE_USER_KEY_EMAIL), user.getEmail());
			multipart.addField(nested(WebServiceData.API_UPDATE_USER_KEY_USER, WebServiceData.API_SIGNUP_KEY_CURRENT_PASSWORD), user.getPass());
			if (newPass != null && newPass.length() > 0) {
				multipart.addField(nested(WebServiceData.API_UPDATE_USER_KEY_USER, WebServiceData.API_UPDATE_USER_KEY_PASSWORD), newPass);
				multipart.addField(nested(WebServiceData.API_UPDATE_USER_KEY_USER, WebServiceData.API_SIGNUP_KEY_PASSWORD_CONFIRMATION), newPass);
			}
			multipart.addField(nested(WebServiceData.API_UPDATE_USER_KEY_USER, WebServiceData.API_UPDATE_USER_KEY_LOCALE), user.getLocale());
			if (picture != null)
				multipart.addFile(nested(WebServiceData.API_UPDATE_USER_KEY_USER, WebServiceData.API_UPDATE_USER_KEY_PICTURE), "picture.jpg", "image/jpeg", picture);

			return postMultipart(API_HOST + WebServiceData.API_UPDATE_USER, multipart);
		}
	}

	/**
	 * Facebook sign-in: sends the Facebook profile and access token. The answer holds the app's
	 * user, the followed friends with their feature values, the user's feature values and the
	 * deleted ids, all newer than time.
	 */
	public static String sendUser(User user, int time) throws IOException {
		StringBuilder body = new StringBuilder();
		addParam(body, WebServiceData.API_SEND_USER_KEY_APP_KEY, appKey());
		addParam(body, nested(WebServiceData.API_SEND_USER_KEY_USER, WebServiceData.API_SEND_USER_KEY_EMAIL), user.getEmail());
		addParam(body, nested(WebServiceData.API_SEND_USER_KEY_USER, WebServiceData.API_SEND_USER_KEY_NAME), user.getName());
		addParam(body, nested(WebServiceData.API_SEND_USER_KEY_USER, WebServiceData.API_SEND_USER_KEY_BIRTH), user.getBirth());
		addParam(body, nested(WebServiceData.API_SEND_USER_KEY_USER, WebServiceData.API_SEND_USER_KEY_FACEBOOK_ID), user.getFacebookId());
		addParam(body, nested(WebServiceData.API_SEND_USER_KEY_USER, WebServiceData.API_SEND_USER_KEY_ACCESS_TOKEN), user.getAccessToken());
		addParam(body, WebServiceData.API_SEND_USER_KEY_USER_FEATURE_VALUE_UPDATED_AT, String.valueOf(time));

		return post(API_HOST + WebServiceData.API_SEND_USER, body.toString());
	}

	/**
	 * Sends the user's selected feature value ids (all others become inactive on the server). The
	 * answer holds the user's feature values newer than lastUpdatedAt and the deleted ids.
	 */
	public static String sendUserFeatureValues(User user, int[] featureValuesIds, int lastUpdatedAt) throws IOException {
		StringBuilder body = new StringBuilder();
		addParam(body, WebServiceData.API_USER_FEATURE_VALUES_KEY_SERVER_ID, String.valueOf(user.getId()));
		for (int featureValueId : featureValuesIds)
			addParam(body, WebServiceData.API_USER_FEATURE_VALUES_KEY_USER_FEATURE_VALUES_IDS + "[]", String.valueOf(featureValueId));
		addParam(body, WebServiceData.API_USER_FEATURE_VALUES_KEY_USER_FEATURE_VALUE_UPDATED_AT, String.valueOf(lastUpdatedAt));

		return post(API_HOST + WebServiceData.API_SEND_USER_FEATURE_VALUES, body.toString());
	}

	/**
	 * The user's feature values kept on the server, with the deleted ids.
	 */
	public static String getUpdateUserFeatureValue(String userId) throws IOException {
		String url = WebServiceData.API_METHOD_PULL_USER_FEATURE_VALUE
				+ WebServiceData.API_PULL_USER_FEATURE_VALUE_KEY_SERVER_ID + encode(userId);

		return get(url);
	}

	/**
	 * The friends the user follows, each with its feature values newer than updatedAt, and the
	 * ids of the friends' feature values deleted after it. A failed connection gives an object
	 * holding only the "exception" text, which the callers treat as a failure.
	 */
	public static JSONObject reloadFriends(String updatedAt, String userId) throws JSONException {
		String url = WebServiceData.API_METHOD_RELOAD_FRIENDS
				+ WebServiceData.API_RELOAD_FRIENDS_KEY_UPDATED_AT + encode(updatedAt)
				+ WebServiceData.API_RELOAD_FRIENDS_KEY_USER_ID + encode(userId);

		try {
			return new JSONObject(get(url));
		} catch (IOException e) {
			JSONObject result = new JSONObject();
			result.put("exception", e.toString());
			return result;
		}
	}

	/**
	 * The Facebook friends of the user: app users followed, app users not followed, and friends
	 * not using the app.
	 */
	public static String usersUsingAppWithAccessToken(String accessToken, String facebookId) throws IOException {
		String url = WebServiceData.API_USERS_WITH_FB_TOKEN_CONTENT
				+ WebServiceData.API_USERS_WITH_FB_TOKEN_KEY_ACCESS_TOKEN + encode(accessToken)
				+ WebServiceData.API_USERS_WITH_FB_TOKEN_KEY_FB_ID + encode(facebookId);

		return get(url);
	}

	/**
	 * Which of the e-mails belong to app users (followed or not by the user), and which don't.
	 */
	public static String usersUsingAppWithEmails(List<String> emails, String userId) throws IOException {
		StringBuilder body = new StringBuilder();
		addParam(body, WebServiceData.API_USING_APP_WITH_EMAIL_KEY_USER_ID, userId);
		for (String email : emails)
			addParam(body, WebServiceData.API_USING_APP_WITH_EMAIL_KEY_EMAILS + "[]", email);

		return post(API_HOST + WebServiceData.API_USING_APP_WITH_EMAIL, body.toString());
	}

	/**
	 * App users whose name or e-mail holds the text, split into followed and not followed.
	 */
	public static String searchUsersWithText(String text, int userId) throws IOException {
		String url = WebServiceData.API_SEARCH_USER_WITH_TEXT_CONTENT
				+ WebServiceData.API_SEARCH_USER_WITH_TEXT_KEY_USER_ID + userId
				+ WebServiceData.API_SEARCH_USER_WITH_TEXT_KEY_TEXT + encode(text);

		return get(url);
	}

	public static String followUser(int userId, int friendId) throws IOException {
		StringBuilder body = new StringBuilder();
		addParam(body, WebServiceData.API_FOLLOW_USER_KEY_USER_ID, String.valueOf(userId));
		addParam(body, WebServiceData.API_FOLLOW_USER_KEY_FRIEND_ID, String.valueOf(friendId));

		return post(API_HOST + WebServiceData.API_FOLLOW_USER, body.toString());
	}

	public static String unfollowUser(int userId, int friendId) throws IOException {
		StringBuilder body = new StringBuilder();
		addParam(body, WebServiceData.API_UNFOLLOW_USER_KEY_USER_ID, String.valueOf(userId));
		addParam(body, WebServiceData.API_UNFOLLOW_USER_KEY_FRIEND_ID, String.valueOf(friendId));

		return post(API_HOST + WebServiceData.API_UNFOLLOW_USER, body.toString());
	}

	/*
	 * HTTP
	 */

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestProperty("Accept", "application/json");

		return readResponse(connection);
	}

	private static String post(String url, String body) throws IOException {
		byte[] bytes = body.getBytes(CHARSET);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);

		OutputStream out = connection.getOutputStream();
		out.write(bytes);
		out.close();

		return readResponse(connection);
	}

	private static String postMultipart(String url, Multipart multipart) throws IOException {
		byte[] bytes = multipart.toBytes();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + multipart.boundary);

		OutputStream out = connection.getOutputStream();
		out.write(bytes);
		out.close();

		return readResponse(connection);
	}

	/**
	 * The body of the answer; for an error status the error body, which holds the "error" code.
	 */
	private static String readResponse(HttpURLConnection connection) throws IOException {
		try {
			int status = connection.getResponseCode();
			InputStream in = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();

			if (in == null)
				throw new IOException("HTTP " + status + " without body");

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			in.close();

			return out.toString(CHARSET);
		} finally {
			connection.disconnect();
		}
	}

	private static void addParam(StringBuilder body, String key, String value) throws UnsupportedEncodingException {
		if (body.length() > 0)
			body.append('&');
		body.append(URLEncoder.encode(key, CHARSET)).append('=').append(encode(value));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value != null ? value : "", CHARSET);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String nested(String parent, String key) {
		return parent + "[" + key + "]";
	}

	/**
	 * The app key that the API_METHOD_* links carry after "app_key=".
	 */
	private static String appKey() {
		String link = WebServiceData.API_METHOD_PROJECT_CONTENT;
		return link.substring(link.indexOf(WebServiceData.API_PROJECT_CONTENT_KEY_APP_KEY) + WebServiceData.API_PROJECT_CONTENT_KEY_APP_KEY.length());
	}

	/**
	 * A multipart/form-data body of text fields and files.
	 */
	private static class Multipart {
		String boundary = "----AccessData" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();

		void addField(String name, String value) throws IOException {
			write("--" + boundary + "\r\n");
			write("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
			write("Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
			write(value != null ? value : "");
			write("\r\n");
		}

		void addFile(String name, String fileName, String contentType, byte[] data) throws IOException {
			write("--" + boundary + "\r\n");
			write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n");
			write("Content-Type: " + contentType + "\r\n\r\n");
			body.write(data);
			write("\r\n");
		}

		byte[] toBytes() throws IOException {
			write("--" + boundary + "--\r\n");
			return body.toByteArray();
		}

		private void write(String text) throws IOException {
			body.write(text.getBytes(CHARSET));
		}
	}
}
