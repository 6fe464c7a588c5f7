/*
 * Fetches, with the user's access token and id, three friend arrays from the server and hands two
 * sorted lists to a listener on the UI thread: one merges the "following" and "unfollowing"
 * entries, the other is built from "not_using_app". doInBackground gets the raw JSON through
 * doAppUserWithToken, and handleResult turns it into an Object array that onPostExecute unpacks
 * for OnAppUserWithTokenListener. The array holds a Boolean success flag at index 0 and an Integer
 * error code at index 1. Only on success does it add the two lists at indexes 2 and 3.
 */
package com.valtavo.mobmarket.domain;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.lists.ListFacebookFriend;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUserWithTokenTask extends AsyncTask<Void, Void, Object[]>
{
	String TAG = "AppUserWithTokenTask";
	Context mContext;	
	OnAppUserWithTokenListener mListener;
	/**
	 * Opened in onPreExecute and closed in onPostExecute; this task does not read from it in
	 * between.
	 */
	AccessDataSource source;
	User mUser;
		
	public AppUserWithTokenTask(Context context, User user, OnAppUserWithTokenListener listener) {
		mContext = context;		
		mUser = user;
		mListener = listener;
	}
	
    protected void onPreExecute() {        	    	
    	super.onPreExecute();
    	
    	//Initialize the data source
    	source = new AccessDataSource(mContext);		
    }	
		
	@Override
	protected Object[] doInBackground(Void... values) {
		// A null JSONObject from a failed request is not thrown here; handleResult maps it to
		// {false, 0}.
		JSONObject resultSearch = doAppUserWithToken();
		return handleResult(resultSearch);
	}	
	
	/**
	 * The checks run in this order and the first match wins: a null response, an "exception"
	 * key, an "error" key, then a "status" other than 200. A response
	 * with no "status" key passes.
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
		
		// Each getJSONArray throws JSONException when its key is absent or not an array, so a
		// response missing any of the three lists falls to the catch and yields {false, 0} with no
		// partial lists.
		try {	
			JSONArray jsonArrayListFriendsFollowing = result.getJSONArray("following"); //Every friend here is with following=1
			JSONArray jsonArrayListFriendsUnfollowing = result.getJSONArray("unfollowing");
			JSONArray jsonArrayListFriendsNotUsingApp = result.getJSONArray("not_using_app"); //A list of facebook friends

			ListFriend listFriend = new ListFriend();
			ListFacebookFriend listFriendNotUsingApp = new ListFacebookFriend();

			listFriend.addAll(jsonToListFriends(jsonArrayListFriendsFollowing.toString()));
			// This loop runs before the unfollowing friends are added, so only entries from the
			// "following" array get following set to 1; the others keep whatever value was parsed.
			for (Friend friend : listFriend) {
				friend.setFollowing(1);
			}
			listFriend.addAll(jsonToListFriends(jsonArrayListFriendsUnfollowing.toString()));
			listFriendNotUsingApp.addAll(jsonToListFacebookFriend(jsonArrayListFriendsNotUsingApp.toString()));

			//Sorting the friends lists
			Collections.sort(listFriend);
			Collections.sort(listFriendNotUsingApp);

			results = new Object[] { true, 0, listFriend, listFriendNotUsingApp };				
		}
		catch (JSONException e) {
			e.printStackTrace();
			results = new Object[] {false, 0};
		}
		
		return results;
	}
	
    protected void onPostExecute(Object[] result) {  	
    	source.close();
    	
		// The casts rely on handleResult's layout. Indexes 2 and 3 are read only when success is
		// true and the array is longer than two, so a failure passes null lists to the listener.
		boolean resultVal = (Boolean) result[0];
		int errorCode = (Integer) result[1];
		
		ListFriend listFriend = null;
		ListFacebookFriend listFriendNotUsingApp = null;
		
		if (resultVal && result.length > 2) {			
			listFriend = (ListFriend) result[2];
			listFriendNotUsingApp = (ListFacebookFriend) result[3];		
		}
		
		if (mListener != null)
			mListener.onAppUserWithTokenTaskDone(resultVal, errorCode, listFriend, listFriendNotUsingApp);
    }
    
    /*
	 * The method that calls de data access	 
	 */
	private JSONObject doAppUserWithToken() {
		JSONObject results = null;
		
		try {
			// Any exception here, from the request or from parsing a body that is not JSON, is
			// swallowed and leaves results null.
			String resultString = AccessData.usersUsingAppWithAccessToken(mUser.getAccessToken(), mUser.getFacebookId());
			System.out.println("Result(usersUsingAppWithAccessToken): " + resultString);			
			results = new JSONObject(resultString);			
			
			Log.i(TAG, "JSON RESULT: " + results);	
		}
		catch (Exception e1) {
		}

		return results;
	}
	
	private ListFriend jsonToListFriends(String resultListFriends) {
		ListFriend listFriend = new ListFriend();
		
		// A null or empty string skips Gson and returns the new empty list; an
		// IllegalStateException during parsing also leaves that empty list.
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

	private ListFacebookFriend jsonToListFacebookFriend(String resultListFacebookFriends) {
		ListFacebookFriend listFacebookFriend = new ListFacebookFriend();
		
		if (resultListFacebookFriends != null && resultListFacebookFriends.length() > 0) {		
			try {
				Gson gson = new Gson();		
				listFacebookFriend = gson.fromJson(resultListFacebookFriends, ListFacebookFriend.class);
				
			} 		
			catch (IllegalStateException e) {
			}
		}
		
		return listFacebookFriend;
	}
		
	public interface OnAppUserWithTokenListener {
		public void onAppUserWithTokenTaskDone(boolean appUserWithTokenSuccess, int errorCode, ListFriend listFriend, ListFacebookFriend listFriendNotUsingApp);
	}
}
