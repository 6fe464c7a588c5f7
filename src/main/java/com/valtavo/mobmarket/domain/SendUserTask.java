/*
 * Sends the current user and the time of the last local feature-value update to the server on a
 * background thread, then merges the reply into the local database and the shared in-memory
 * ApplicationBundle.projectContent. onPreExecute opens the AccessDataSource, doInBackground uses
 * it for the request and every database write, and onPostExecute closes it and notifies the
 * listener. handleResult parses the returned user, the friends using the app with their feature
 * values, and the ids of deleted feature values. handleUpdates splits these into inserts and
 * updates by comparing against the in-memory lists, after which those lists are reloaded from the
 * database. The listener is notified whether or not the sync succeeded.
 */
package com.valtavo.mobmarket.domain;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.UserFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFacebookFriend;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.google.gson.Gson;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendUserTask extends AsyncTask<Void, Void, Boolean>{
	
	Context mContext;
	User mUser;
	String TAG = "SendUserTask";
	
	/**
	 * Set in onPreExecute and closed in onPostExecute, so handleResult and handleUpdates only work
	 * while the task is between those two callbacks.
	 */
	AccessDataSource source;
	
	/**
	 * Invoked from onPostExecute after the data source is closed; it receives no success flag, so
	 * callers read the refreshed state from ApplicationBundle.projectContent.
	 */
	public static interface OnUserContentLoadedListener {
		void onUserContentLoaded();
	}
	
	OnUserContentLoadedListener listener;
	
	public SendUserTask(Context pContext, OnUserContentLoadedListener pListener, User user){
		listener = pListener;
		mContext = pContext;
		mUser = user;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		source = new AccessDataSource(mContext);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Time of the last local user feature value update
		int time = source.getLastUserFeatureValueUpdate();
		JSONObject result = sendUser(mUser, time);
		return handleResult(result);
	}
	
	/**
	 * Returns true only when the reply has neither an "error" nor an "exception" key and every
	 * expected field parses; a missing key or any other exception is caught and yields false.
	 */
	public boolean handleResult(JSONObject result){
		boolean success = false;
		if(result!=null && !result.has("error") && !result.has("exception")){
			try {
				JSONObject jsonUser = result.getJSONObject("user");
				User user = jsonToUser(jsonUser);
				// Only the id is copied into the shared user; its other fields are left as they
				// were.
				ApplicationBundle.projectContent.getUser().setId(user.getId());
				JSONArray jsonListFriends = result.getJSONArray("friends_using_app");
				ListFriend listFriends = jsonToListFriends(jsonListFriends.toString());
				ListUserFeatureValue listUserFeatureValue = new ListUserFeatureValue();
				// The user's own values come first, then each friend's nested
				// "user_feature_values" array, giving one combined list keyed later by user id and
				// feature value id.
				listUserFeatureValue.addAll(jsonToListUserFeatureValue(result.getJSONArray("user_feature_values").toString()));
				for(int i=0; i<jsonListFriends.length(); i++){
					listUserFeatureValue.addAll(
							jsonToListUserFeatureValue(
									jsonListFriends.getJSONObject(i).getJSONArray("user_feature_values").toString()));
				}
				JSONArray jsonListUserFeatureValuesDeleteds = result.getJSONArray("user_feature_values_deleteds");
				// Ids of feature values the server reports as removed; they are deleted
				// explicitly, unlike friends, which are pruned by absence.
				int[] userFeatureValuesDeleteds = new int[jsonListUserFeatureValuesDeleteds.length()];
				for(int i=0; i<jsonListUserFeatureValuesDeleteds.length(); i++)
					userFeatureValuesDeleteds[i] = jsonListUserFeatureValuesDeleteds.getInt(i);
				//Marcar todas as pessoas trazidas como seguidas
				for(Friend f : listFriends)
					f.setFollowing(1);
				
				/*-----------------------------------------------EXCUTANDO ATUALIZAÇÕES NO BANCO-----------------------------------------------*/
				
				handleUpdates(listFriends, listUserFeatureValue, userFeatureValuesDeleteds);
				// The lists are rebuilt from the database rather than from the reply, so the
				// in-memory state matches the stored rows, including rows this reply did not
				// touch, and stays valid for the next handleUpdates comparison.
				listFriends.clear();
				listFriends.addAll(source.getAllFriends());
				listUserFeatureValue.clear();
				listUserFeatureValue.addAll(source.getAllUserFeatureValues());
				ApplicationBundle.projectContent.setListFriend(listFriends);
				ApplicationBundle.projectContent.setListUserFeatureValue(listUserFeatureValue);
				// Sorting happens after the list is stored, through the getter, so the stored list
				// is the one that ends up ordered.
				Collections.sort(ApplicationBundle.projectContent.getListFriend());
				success = true;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean successfully) {
		source.close();
		listener.onUserContentLoaded();
	}
	
	/**
	 * Any failure in the request or in parsing leaves null, which handleResult treats as failure.
	 */
	private JSONObject sendUser(User user, int time){
		JSONObject results = null;
		try{
			String resultString = AccessData.sendUser(user, time);
			results = new JSONObject(resultString);
			Log.i(TAG, "JSON RESULT: "+results);
		}catch(Exception ex){
		}
		return results;
	}
	
	/**
	 * Returns an empty list for a null or empty string or when Gson throws IllegalStateException;
	 * other exceptions reach handleResult's catch.
	 */
	private ListFriend jsonToListFriends(String resultListFriends){
		ListFriend listFriend = new ListFriend();
		if(resultListFriends!=null && resultListFriends.length()>0){
			try{
				Gson gson = new Gson();
				listFriend = gson.fromJson(resultListFriends, ListFriend.class);
			}catch(IllegalStateException e){}
		}
		return listFriend;
	}
	
	private ListFacebookFriend jsonToListFacebookFriends(String resultListFacebookFriends){
		ListFacebookFriend listFacebookFriend = new ListFacebookFriend();
		if(resultListFacebookFriends!=null && resultListFacebookFriends.length()>0){
			try{
				Gson gson = new Gson();
				listFacebookFriend = gson.fromJson(resultListFacebookFriends, ListFacebookFriend.class);
			}catch(IllegalStateException e){}
		}
		return listFacebookFriend;
	}
	
	private ListUserFeatureValue jsonToListUserFeatureValue(String resultListUserFeatureValue){
		ListUserFeatureValue listUserFeatureValue = new ListUserFeatureValue();
		if(resultListUserFeatureValue!=null && resultListUserFeatureValue.length()>0){
			try{
				Gson gson = new Gson();
				listUserFeatureValue = gson.fromJson(resultListUserFeatureValue, ListUserFeatureValue.class);
			}catch(IllegalStateException e){}
		}
		return listUserFeatureValue;
	}
	
	/**
	 * Classifies against the in-memory projectContent lists, not the database, so it relies on
	 * those lists mirroring the stored rows. A friend is new when its id is absent and an update
	 * when present but friendIsUpdated is false; a feature value is matched by user id and feature
	 * value id and compared on updatedAt. Unchanged entries are skipped, and the lists are created
	 * lazily, so null means nothing to write.
	 */
	public void handleUpdates(ListFriend listFriends, ListUserFeatureValue listUserFeatureValue, int[] deletedUserFeatureValuesIds){
		
		ListFriend newListFriends = null;
		ListUserFeatureValue newListUserFeatureValue = null;
		ListFriend updateListFriends = null;
		ListUserFeatureValue updateListUserFeatureValue = null;
		
		for(Friend f : listFriends){
			if(!ApplicationBundle.projectContent.getListFriend().existFriendInList(f.getId())){
				if(newListFriends==null){
					newListFriends = new ListFriend();
				}
				newListFriends.add(f);
			}else if(!ApplicationBundle.projectContent.getListFriend().friendIsUpdated(f)){
				if(updateListFriends==null){
					updateListFriends = new ListFriend();
				}
				updateListFriends.add(f);
			}
		}
		
		for(UserFeatureValue ufv : listUserFeatureValue){
			if(!ApplicationBundle.projectContent.getListUserFeatureValue().existUserFeatureValueInListByUser(ufv.getUserId(), ufv.getFeatureValueId())){
				if(newListUserFeatureValue==null){
					newListUserFeatureValue = new ListUserFeatureValue();
				}
				newListUserFeatureValue.add(ufv);
			}else if(!ApplicationBundle.projectContent.getListUserFeatureValue().userFeatureValueInListByUserIsUpdated(ufv.getUserId(), ufv.getFeatureValueId(), ufv.getUpdatedAt())){
				if(updateListUserFeatureValue==null){
					updateListUserFeatureValue = new ListUserFeatureValue();
				}
				updateListUserFeatureValue.add(ufv);
			}
		}
		
		/*--------------------------------------------------------BANCO-------------------------------------------------------*/
		
		// INSERT
		
		if(newListFriends!=null && newListFriends.size()>0){
			source.insertListFriend(newListFriends);
		}
		
		if(updateListFriends!=null && updateListFriends.size()>0){
			source.updateListFriend(updateListFriends);
		}
		
		if(newListUserFeatureValue!=null && newListUserFeatureValue.size()>0){
			source.insertListUserFeatureValue(newListUserFeatureValue);
		}
		
		if(updateListUserFeatureValue!=null && updateListUserFeatureValue.size()>0){
			source.updateListUserFeatureValue(updateListUserFeatureValue);
		}
		
		// The reply is treated as the full set of friends: with stored friends 1, 2, 3 and a reply
		// of 2, 3, 4, friend 4 is inserted, 2 and 3 are updated if changed, and 1 is deleted here.
		int[] friendsIds = listFriends.getListIds();
		if(friendsIds!=null){
			source.deleteFriendsWhereNotInIds(friendsIds);
		}
		
		if(deletedUserFeatureValuesIds!=null && deletedUserFeatureValuesIds.length>0){
			source.deleteUserFeatureValuesWhereInIds(deletedUserFeatureValuesIds);
		}
		
	}
	
	/**
	 * Besides returning the parsed user, this copies its id into mUser so the task's own user
	 * carries the server id.
	 */
	private User jsonToUser(JSONObject jsonUser){
		User user = null;
		if(jsonUser!=null && jsonUser.length()>0){
			try{
				Gson gson = new Gson();
				user = gson.fromJson(jsonUser.toString(), User.class);
			}catch(IllegalStateException e){}
		}
		mUser.setId(user.getId());
		return user;
	}
	
}
