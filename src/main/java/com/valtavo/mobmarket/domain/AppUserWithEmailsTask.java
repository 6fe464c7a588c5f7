package com.valtavo.mobmarket.domain;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.valtavo.mobmarket.models.Contact;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.lists.ListContact;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device contacts that have an e-mail and asks the server which of those e-mails belong
 * to app users. The result array is {false, errorCode} on failure and
 * {true, 0, ListFriend, ListContact} on success: the app users (followed ones with following 1)
 * and the contacts whose e-mail the server lists as not using the app.
 */
public class AppUserWithEmailsTask extends AsyncTask<Void, Void, Object[]>
{
	String TAG = "AppUserWithEmailsTask";
	Context mContext;	
	OnAppUserWithEmailsListener mListener;
	User mUser;
	// Filled by readContacts, one entry per distinct e-mail, in display name order.
	ListContact mListContact = new ListContact();
		
	public AppUserWithEmailsTask(Context context, User user, OnAppUserWithEmailsListener listener) {
		mContext = context;		
		mUser = user;
		mListener = listener;
	}
		
	@Override
	protected Object[] doInBackground(Void... values) {
		readContacts();
		JSONObject resultSearch = doAppUserWithEmails();
		return handleResult(resultSearch);
	}
	
	/**
	 * Reads name, e-mail and photo id of every contact e-mail. A second row with an e-mail already
	 * read is skipped.
	 */
	public void readContacts() {
		mListContact.clear();
		
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Email.PHOTO_ID };
		
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
				projection, null, null, 
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");
		
		if (cursor == null)
			return;
		
		int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
		int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
		int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_ID);
		
		while (cursor.moveToNext()) {
			String email = cursor.getString(emailIndex);
			if (email == null || email.trim().length() == 0)
				continue;
			email = email.trim();
			if (mListContact.getContactByEmail(email) != null)
				continue;
			
			String name = cursor.getString(nameIndex);
			
			Contact contact = new Contact();
			contact.setName(name != null ? name : email);
			contact.setEmail(email);
			contact.setPhotoId(cursor.isNull(photoIndex) ? 0 : cursor.getLong(photoIndex));
			mListContact.add(contact);
		}
		cursor.close();
	}
	
	/**
	 * The checks run in this order and the first match wins, as in AppUserWithTokenTask: a null
	 * response, an "exception" key, an "error" key, then a
	 * "status" other than 200. The contacts are those read by readContacts.
	 */
	public Object[] handleResult(JSONObject result) {
		Object[] results;
		
		// If the result is null return false
		if (result == null) {
			results = new Object[] {false, 0};
			return results;
		}
			
		// Handler exceptions
		if (result.has("exception")) {
			results = new Object[] {false, 0};
			return results;
		}
		
		// If the ruturn has an error return the error code
		if (result.has("error")) {
			int errorCode = 0;
			
			try {
				errorCode = result.getInt("error");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			results = new Object[] {false, errorCode};
			return results;
		}
		
		if (result.has("status")) {
			int statusCode = 0;
			try {
				statusCode = result.getInt("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			if (statusCode != HttpURLConnection.HTTP_OK) {
				results = new Object[] {false, 0};
				return results;
			}
		}
		
		try {	
			// All three arrays must be present. "following" and "unfollowing" hold users,
			// "not_using_app" the sent e-mails that belong to no user.
			JSONArray jsonArrayListFriendsFollowing = result.getJSONArray(WebServiceData.API_USING_APP_WITH_EMAIL_KEY_FOLLOWING);
			JSONArray jsonArrayListFriendsUnfollowing = result.getJSONArray(WebServiceData.API_USING_APP_WITH_EMAIL_KEY_UNFOLLOWING);
			JSONArray jsonArrayEmailsNotUsingApp = result.getJSONArray(WebServiceData.API_USING_APP_WITH_EMAIL_KEY_NOT_USING_APP);

			ListFriend listFriend = new ListFriend();
			ListContact listContactNotUsingApp = new ListContact();

			listFriend.addAll(jsonToListFriends(jsonArrayListFriendsFollowing.toString()));
			for (Friend friend : listFriend) {
				friend.setFollowing(1);
			}
			listFriend.addAll(jsonToListFriends(jsonArrayListFriendsUnfollowing.toString()));
			
			HashSet<String> emailsNotUsingApp = new HashSet<String>();
			for (int i = 0; i < jsonArrayEmailsNotUsingApp.length(); i++) {
				emailsNotUsingApp.add(jsonArrayEmailsNotUsingApp.getString(i).trim().toLowerCase());
			}
			for (Contact contact : mListContact) {
				if (emailsNotUsingApp.contains(contact.getEmail().toLowerCase())) {
					listContactNotUsingApp.add(contact);
				}
			}

			// The contacts keep the display name order of the query.
			Collections.sort(listFriend);

			results = new Object[] { true, 0, listFriend, listContactNotUsingApp };				
		}
		catch (JSONException e) {
			e.printStackTrace();
			results = new Object[] {false, 0};
		}
		
		return results;
	}
	
    protected void onPostExecute(Object[] result) {  	
		boolean resultVal = (Boolean) result[0];
		int errorCode = (Integer) result[1];
		
		ListFriend listFriend = null;
		ListContact listContact = null;
		
		// The lists stay null unless the call succeeded.
		if (resultVal && result.length > 2) {			
			listFriend = (ListFriend) result[2];
			listContact = (ListContact) result[3];		
		}
		
		if (mListener != null)
			mListener.onAppUserWithEmailsTaskDone(resultVal, errorCode, listFriend, listContact);
    }
    
    /*
	 * The method that calls de data access	 
	 */
	private JSONObject doAppUserWithEmails() {
		// Any failure, from the call or from parsing, is swallowed and yields null, which
		// handleResult turns into {false, 0}.
		JSONObject results = null;
		
		try {
			List<String> emails = new ArrayList<String>();
			for (Contact contact : mListContact) {
				emails.add(contact.getEmail());
			}
			String resultString = AccessData.usersUsingAppWithEmails(emails, String.valueOf(mUser.getId()));
			results = new JSONObject(resultString);			
			
			Log.i(TAG, "JSON RESULT: " + results);	
		}
		catch (Exception e1) {
		}

		return results;
	}
	
	/**
	 * Null or empty input, or an IllegalStateException from Gson, gives an empty list instead of
	 * null.
	 */
	private ListFriend jsonToListFriends(String resultListFriends) {
		ListFriend listFriend = new ListFriend();
		
		if (resultListFriends != null && resultListFriends.length() > 0) {		
			try {
				Gson gson = new Gson();		
				listFriend = gson.fromJson(resultListFriends, ListFriend.class);
				
			} 		
			catch (IllegalStateException e) {
			}
		}
		
		return listFriend;
	}
		
	public interface OnAppUserWithEmailsListener {
		public void onAppUserWithEmailsTaskDone(boolean success, int errorCode, ListFriend listFriend, ListContact listContact);
	}
}
