/*
 * Logs the user in and then brings the local friend and feature-value data in line with the
 * server. doInBackground sends the login through doLogin. handleResult runs the failure checks,
 * stores the user and makes a second request with reloadFriends. It then passes the received
 * friends, feature values and deleted ids to handleUpdates, which writes the differences through
 * source. The database is read back into ApplicationBundle's shared content, and onPostExecute
 * closes source and reports to OnLoginListener. source is opened in onPreExecute, so handleResult
 * and handleUpdates need that step to have run.
 */
package com.valtavo.mobmarket.domain;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.UserFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.utils.Utilities;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, Object[]>
{
	String TAG = "LoginTask";
	Context mContext;	
	OnLoginListener mListener;
	AccessDataSource source;
	User mUser;
		
	public LoginTask(Context context, User user, OnLoginListener listener) {
		mContext = context;		
		mUser = user;
		mListener = listener;        
	}
	
    protected void onPreExecute() {        	    	
    	super.onPreExecute();
    	
    	source = new AccessDataSource(mContext);		
    }	
		
	@Override
	protected Object[] doInBackground(Void... values) {	            
		JSONObject resultLogin = doLogin();		
		return handleResult(resultLogin);
	}	
	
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
			//Login correct
			User user = jsonToUser((result.getJSONObject("user")).toString());
			// The user built from the response keeps the password from mUser, the one this login
			// was sent with, before it is set as the current user.
			user.setPass(mUser.getPass());						
			ApplicationBundle.projectContent.setUser(user);
						
			//Now load filtered information of friends
			int lastUserFeatureValueUpdatedAt = source.getLastUserFeatureValueUpdate();
			
			JSONObject resultLoadFriends = AccessData.reloadFriends(String.valueOf(lastUserFeatureValueUpdatedAt),String.valueOf(user.getId()));
			
			JSONArray jsonListFriends = resultLoadFriends.getJSONArray("friends_using_app");
			ListFriend listFriends = jsonToListFriends(jsonListFriends.toString());
			
			Utilities.saveOnPreferences(mContext, "user", user.toStringForSave());			
			
			ListUserFeatureValue listUserFeatureValue = new ListUserFeatureValue();			
			// The user's own feature values come first, then each friend's embedded
			// "user_feature_values" array; a friend object without that array throws and fails the
			// whole login.
			listUserFeatureValue.addAll(jsonToListUserFeatureValue(result.getJSONArray("user_feature_values").toString()));
			
			for (int i = 0; i < jsonListFriends.length(); i++) {
				listUserFeatureValue.addAll(jsonToListUserFeatureValue(jsonListFriends.getJSONObject(i).getJSONArray("user_feature_values").toString()));
			}
			
			//User feature values deleted
			JSONArray jsonListUserFeatureValuesDeleteds = result.getJSONArray("user_feature_values_deleteds");
			JSONArray jsonListFriendsFeatureValuesDeleteds = resultLoadFriends.getJSONArray("user_feature_values_deleteds");			
			
			// Both deleted-id arrays are copied into one, with the user's own ids first and the
			// friends' ids after an offset equal to the first array's length. For example, own [5,
			// 9] and friends' [12] give [5, 9, 12], with 12 written at index 2 + 0.
			int[] userFeatureValuesDeleteds = new int[jsonListUserFeatureValuesDeleteds.length() + jsonListFriendsFeatureValuesDeleteds.length()];
			
			for (int i = 0; i < jsonListUserFeatureValuesDeleteds.length(); i++) {
				userFeatureValuesDeleteds[i] = jsonListUserFeatureValuesDeleteds.getInt(i);
			}
			
			for (int i = 0; i < jsonListFriendsFeatureValuesDeleteds.length(); i++) {
				userFeatureValuesDeleteds[jsonListUserFeatureValuesDeleteds.length() + i] = jsonListFriendsFeatureValuesDeleteds.getInt(i);
			}					
			
			//Marcar todos los amigos en esta lista como seguidos
			for (Friend friend : listFriends) {
				friend.setFollowing(1);
			}
			
			// handleUpdates compares against the ApplicationBundle lists as they were before this
			// login, so it must run before those lists are replaced below.
			handleUpdates(listFriends, listUserFeatureValue, userFeatureValuesDeleteds);
			
			//Connect to the repository to get the data from the database
			listFriends.clear();
			listFriends.addAll(source.getAllFriends());
			
			listUserFeatureValue.clear();
			listUserFeatureValue.addAll(source.getAllUserFeatureValues());
						
			ApplicationBundle.projectContent.setListFriend(listFriends);
			ApplicationBundle.projectContent.setListUserFeatureValue(listUserFeatureValue);			
			
			// Sorts the list already stored in ApplicationBundle in place, using the natural
			// ordering of its elements.
			Collections.sort(ApplicationBundle.projectContent.getListFriend());
			
			results = new Object[] {true, 0};
		}
		catch (JSONException e) {
			e.printStackTrace();
			results = new Object[] {false, 0};
		}
		
		return results;
	}
	
    protected void onPostExecute(Object[] result) {  
    	source.close();
    	
		// handleResult returns a Boolean at index 0 and an Integer at index 1 on every path, which
		// these casts rely on.
		boolean loginSuccess = (Boolean) result[0];
		int errorCode = (Integer) result[1];
		
		if (mListener != null)
			mListener.onLoginDone(loginSuccess, errorCode);
    }
    
    /*
	 * The method that calls de data access	 
	 */
	private JSONObject doLogin() {
		JSONObject results = null;
		
		try {
			// Any exception, from the request or from parsing its body, is swallowed and leaves
			// null, which handleResult turns into {false, 0}.
			String resultString = AccessData.login(mUser);			
			results = new JSONObject(resultString);			
			
			Log.i(TAG, "JSON RESULT: " + results);	
		}
		catch (Exception e1) {
		}

		return results;
	}
	
	/**
	 * Returns null for a null or empty string, or when Gson throws IllegalStateException.
	 */
	private User jsonToUser(String resultUser) {
		User user = null;
		
		if (resultUser != null && resultUser.length() > 0) {		
			try {
				Gson gson = new Gson();		
				user = gson.fromJson(resultUser, User.class);
				
			} 		
			catch (IllegalStateException e) {
			}
		}
		
		return user;
	}
	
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

	private ListUserFeatureValue jsonToListUserFeatureValue(String resultListUserFeatureValue) {
		ListUserFeatureValue listUserFeatureValue = new ListUserFeatureValue();
		
		if (resultListUserFeatureValue != null && resultListUserFeatureValue.length() > 0) {		
			try {
				Gson gson = new Gson();		
				listUserFeatureValue = gson.fromJson(resultListUserFeatureValue, ListUserFeatureValue.class);				
			} 		
			catch (IllegalStateException e) {
			}
		}
		
		return listUserFeatureValue;
	}
	
	/*
	 * Compares the received friends and user feature values with the
	 * stored ones and applies the differences to the database
	 */
	public void handleUpdates(ListFriend listFriends, ListUserFeatureValue listUserFeatureValue, int[] deletedUserFeatureValuesIds) {
		ListFriend newListFriends = null;
		ListUserFeatureValue newListUserFeatureValue = null;
		ListFriend updateListFriends = null;
		ListUserFeatureValue updateListUserFeatureValue = null;
		
		//Here identify friend that needs to be updated
		for (Friend friend : listFriends) {
			if (!ApplicationBundle.projectContent.getListFriend().existFriendInList(friend.getId())) {
				if (newListFriends == null) {
					newListFriends = new ListFriend();
				}
				
				newListFriends.add(friend);
			}
			else if (!ApplicationBundle.projectContent.getListFriend().friendIsUpdated(friend)) {
				if (updateListFriends == null) {
					updateListFriends = new ListFriend();
				}
				
				updateListFriends.add(friend);
			}
		}
		//Here identify user feature value that needs to be updated
		for (UserFeatureValue userFeatureValue : listUserFeatureValue) {
			if (!ApplicationBundle.projectContent.getListUserFeatureValue().existUserFeatureValueInListByUser(userFeatureValue.getUserId(), userFeatureValue.getFeatureValueId())) {
				if (newListUserFeatureValue == null) {
					newListUserFeatureValue = new ListUserFeatureValue();
				}
				
				newListUserFeatureValue.add(userFeatureValue);
			}
			else if (!ApplicationBundle.projectContent.getListUserFeatureValue().userFeatureValueInListByUserIsUpdated(userFeatureValue.getUserId(), userFeatureValue.getFeatureValueId(), userFeatureValue.getUpdatedAt())) {
				if (updateListUserFeatureValue == null) {
					updateListUserFeatureValue = new ListUserFeatureValue();
				}
				
				updateListUserFeatureValue.add(userFeatureValue);
			}
		}
		
		//Now call the database to execute the changes
		if (newListFriends != null && newListFriends.size() > 0)
			source.insertListFriend(newListFriends);		
		if (updateListFriends != null && updateListFriends.size() > 0)
			source.updateListFriend(updateListFriends);		
		if (newListUserFeatureValue != null && newListUserFeatureValue.size() > 0)
			source.insertListUserFeatureValue(newListUserFeatureValue);
		if (updateListUserFeatureValue != null && updateListUserFeatureValue.size() > 0)
			source.updateListUserFeatureValue(updateListUserFeatureValue);
		
		//Delete the friends that are not in the main list with the id's of all friends
		int[] friendsIds = listFriends.getListIds();
		if (friendsIds != null)
			source.deleteFriendsWhereNotInIds(friendsIds);
		
		//And the user_feature_value that were deleted
		if (deletedUserFeatureValuesIds != null && deletedUserFeatureValuesIds.length > 0) {
			source.deleteUserFeatureValuesWhereInIds(deletedUserFeatureValuesIds);
		}
	}
	
	public interface OnLoginListener {
		public void onLoginDone(boolean loginSuccess, int errorCode);
	}
}
