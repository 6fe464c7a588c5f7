/*
 * Follows or unfollows one friend on the server, mirrors the change in the local database, then
 * reloads the friend and feature-value lists from the database into the shared ApplicationBundle
 * content. doInBackground picks the endpoint from mFollow through doFollowUnfollow. handleResult
 * checks the response, changes the database through source and refreshes the cache. onPostExecute
 * then closes source and reports success and error code to OnFollowListener. source exists only
 * between onPreExecute and onPostExecute, so handleResult depends on that order.
 */
package com.valtavo.mobmarket.domain;

import android.content.Context;
import android.os.AsyncTask;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.UserFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import java.net.HttpURLConnection;

public class FollowUnfollowTask extends AsyncTask<Void, Void, Object[]>
{	
	String TAG = "FollowUnfollowTask";
	Context mContext;
	OnFollowListener mListener;
	AccessDataSource source;
	int mUserId;
	int mFriendId;
	/**
	 * True calls followUser and false calls unfollowUser; it also selects which database branch
	 * handleResult takes.
	 */
	boolean mFollow;
		
	public FollowUnfollowTask(Context context, int userId, int friendId, boolean follow, OnFollowListener listener) {
		mContext = context;		
		mUserId = userId;
		mFriendId = friendId;
		mListener = listener;	
		mFollow = follow;
	}
	
    protected void onPreExecute() {        	    	
    	super.onPreExecute();
    	
    	//Initialize the data source
    	source = new AccessDataSource(mContext);		
    }	
		
	@Override
	protected Object[] doInBackground(Void... values) {
		JSONObject resultFollow = doFollowUnfollow(mFollow);
		return handleResult(resultFollow);
	}	
	
	/**
	 * Same failure checks, in the same order, as the other tasks: null, an "exception" key, an
	 * "error" key, then a "status" other than 200.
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
			// A missing "friend" object throws JSONException and ends in {false, 0} before any
			// database change.
			Friend friend = jsonToFriend((result.getJSONObject("friend")).toString());
			
			ListUserFeatureValue listFriendFeatureValue = new ListUserFeatureValue();
			
			// A follow response without a "friend_feature_values" array follows a friend with no
			// feature values.
			if (mFollow) {		
				// optString does not throw when the key is absent, and handleFollowing compares
				// these values against the cached list before the friend row is inserted.
				listFriendFeatureValue.addAll(jsonToListFriendFeatureValue(result.optString("friend_feature_values")));
				
				handleFollowing(listFriendFeatureValue);
				
				ListFriend insertListFriends = new ListFriend();								
				friend.setFollowing(1);
				insertListFriends.add(friend);
				
				source.insertListFriend(insertListFriends);
			}
			else  {
				friend.setFollowing(0);
				// Feature values for the friend are removed first, then the friend row itself,
				// both keyed by the id from the response rather than mFriendId.
				handleUnfollowing(friend.getId());
				
				source.deleteFriendsWhereInIds(new int[]{friend.getId()});
			}					
						
			// The list is reused: after the database change it is cleared and refilled from
			// source, so the shared cache mirrors the stored rows and not only this response.
			listFriendFeatureValue.clear();
			listFriendFeatureValue.addAll(source.getAllUserFeatureValues());
						
			ListFriend listFriend = new ListFriend();
			listFriend.addAll(source.getAllFriends());
						
			ApplicationBundle.projectContent.setListUserFeatureValue(listFriendFeatureValue);
			ApplicationBundle.projectContent.setListFriend(listFriend);
			
			results = new Object[] {true, 0};
		}
		catch (JSONException e) {
			e.printStackTrace();
			results = new Object[] {false, 0};
		}
		
		return results;
	}
	
	private void handleUnfollowing(int friendId) {
		source.deleteUserFeatureValueByFriend(friendId);
	}
	
	/**
	 * Sorts the received values by comparing each with ApplicationBundle's cached list on user id
	 * and feature value id. For example, with (7, 3) cached, an incoming (7, 3) goes to the update
	 * list when userFeatureValueInListByUserIsUpdated returns false for its updatedAt, and is
	 * skipped otherwise; an incoming (7, 4) goes to the insert list. Both lists are created lazily
	 * and written only when non-empty, so an empty input touches no rows.
	 */
	private void handleFollowing(ListUserFeatureValue listUserFeatureValue) {
		ListUserFeatureValue newListUserFeatureValue = null;
		ListUserFeatureValue updateListUserFeatureValue = null;		
				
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
		
		if (newListUserFeatureValue != null && newListUserFeatureValue.size() > 0)
			source.insertListUserFeatureValue(newListUserFeatureValue);
		if (updateListUserFeatureValue != null && updateListUserFeatureValue.size() > 0)
			source.updateListUserFeatureValue(updateListUserFeatureValue);
	}
	
    protected void onPostExecute(Object[] result) {  
    	source.close();
    	
		boolean followSuccess = (Boolean) result[0];
		int errorCode = (Integer) result[1];
		
		// A null listener is allowed; the result is then dropped after source is closed.
		if (mListener != null)
			mListener.onFollowDone(followSuccess, errorCode);	
    }
    
    /*
	 * The method that calls de data access	 
	 */
	private JSONObject doFollowUnfollow(boolean follow) {
		JSONObject results = null;
		
		try {		
			String resultString = "";
			if (follow) {
				resultString = AccessData.followUser(mUserId, mFriendId);
			} else {
				resultString = AccessData.unfollowUser(mUserId, mFriendId);
			}
			
			// An empty or invalid response, or any exception from the request, is swallowed and
			// returns null, which handleResult reports as {false, 0}.
			results = new JSONObject(resultString);				
		}
		catch (Exception e1) {
		}

		return results;
	}

	private Friend jsonToFriend(String resultFriend) {
		Friend friend = null;
		
		// Unlike the list helpers, this returns null rather than an empty object for a null or
		// empty string or an IllegalStateException.
		if (resultFriend != null && resultFriend.length() > 0) {		
			try {
				Gson gson = new Gson();		
				friend = gson.fromJson(resultFriend, Friend.class);
				
			} 		
			catch (IllegalStateException e) {
			}
		}
		
		return friend;
	}
	
	private ListUserFeatureValue jsonToListFriendFeatureValue(String resultListFriendFeatureValue) {
		ListUserFeatureValue listFriendFeatureValue = new ListUserFeatureValue();
		
		if (resultListFriendFeatureValue != null && resultListFriendFeatureValue.length() > 0) {		
			try {
				Gson gson = new Gson();		
				listFriendFeatureValue = gson.fromJson(resultListFriendFeatureValue, ListUserFeatureValue.class);
				
			} 		
			catch (IllegalStateException e) {
			}
		}
		
		return listFriendFeatureValue;
	}
	
	public interface OnFollowListener {
		public void onFollowDone(boolean followSuccess, int errorCode);
	}
}
