/*
 * Refreshes the signed-in user's friends and their user feature values in the background. It
 * merges a server reply into the local database and into the shared lists in
 * ApplicationBundle.projectContent. The database handle is opened in onPreExecute, used by
 * doInBackground through handleResult and handleUpdates, and closed in onPostExecute, so those
 * public methods can reach the database only while the task runs. handleResult compares the reply
 * with the in-memory lists, writes the differences, then reloads both lists from the database and
 * sorts them. The listener is called at the end of every run, whether or not the merge succeeded.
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
import org.json.JSONException;
import org.json.JSONObject;

public class ReloadFriendsTask extends AsyncTask<Void, Void, Boolean>{

    String TAG = "ReloadFriendsTask";

	Context mContext;
	User mUser;
	/**
	 * Optional callback target; setOnReloadFriendsListener can replace it before the task
	 * finishes, and when it is null onPostExecute skips the callback.
	 */
	OnReloadFriendsListener mListener;
	/**
	 * Null until onPreExecute runs, so any call to handleResult or handleUpdates that reaches the
	 * database needs the task to have been started with execute.
	 */
	AccessDataSource source;
	
	public ReloadFriendsTask(Context context, User user, OnReloadFriendsListener listener) {
		mContext = context;
		mUser = user;
		mListener = listener;
	}
	
	public void setOnReloadFriendsListener(OnReloadFriendsListener listener)
	{
		mListener = listener;
	}

	/**
	 * Runs on the calling thread before doInBackground, which relies on source being set here.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		source = new AccessDataSource(mContext);
	}

	@Override
	protected Boolean doInBackground(Void... p) {

        // The newest update stamp stored locally goes into the request, so the reply is tied to
        // the current database state.
        int lastUserFeatureValueUpdatedAt = source.getLastUserFeatureValueUpdate();
        JSONObject resultFriends = reloadFriends(lastUserFeatureValueUpdatedAt);
        handleResult(resultFriends);

		// handleResult's boolean is not passed on; every run returns true and onPostExecute does
		// not read the value.
		return true;
	}

    /**
     * Returns false when the result is null, has an "error" key, or has an "exception" key.
     * It also returns false when an expected array is missing. All JSON
     * reading happens before handleUpdates, so a JSONException leaves the database untouched.
     */
    public boolean handleResult(JSONObject result)
    {

        if( result != null )
        {
            if( !result.has("error") && !result.has("exception") )
            {
                try
                {
                    JSONArray   jsonListFriends = result.getJSONArray("friends_using_app");
                    // Gson decodes the whole array into Friend objects, and the loop below walks
                    // the same array again to reach each friend's nested values.
                    ListFriend listFriends = jsonToListFriends(jsonListFriends.toString());

                    // UFV of friends
                    ListUserFeatureValue listUserFeatureValue = new ListUserFeatureValue();
                    // Each friend element must carry a user_feature_values array, because one
                    // missing array throws JSONException and aborts the merge. The values of all
                    // friends are flattened into one list: two friends with 2 and 3 values give 5
                    // entries.
                    for( int i = 0; i < jsonListFriends.length(); i++ )
                    {
                        listUserFeatureValue.addAll(jsonToListUserFeatureValue(jsonListFriends.getJSONObject(i).getJSONArray("user_feature_values").toString()));
                    }

                    // UFV deleted
                    JSONArray   jsonListUserFeatureValuesDeleteds = result.getJSONArray("user_feature_values_deleteds");
                    // The ids of server-deleted values are copied into a plain int array, which is
                    // the form the delete call takes.
                    int[] userFeatureValuesDeleteds = new int[jsonListUserFeatureValuesDeleteds.length()];
                    for( int i = 0; i < jsonListUserFeatureValuesDeleteds.length(); i++ )
                        userFeatureValuesDeleteds[i] = jsonListUserFeatureValuesDeleteds.getInt(i);

                    // The lists are rebuilt from the database after the writes, not from the
                    // reply, so memory then holds every stored row, including rows this reply did
                    // not touch.
                    handleUpdates(listFriends, listUserFeatureValue, userFeatureValuesDeleteds);
                    listFriends.clear();
                    listFriends.addAll(source.getAllFriends());
                    listUserFeatureValue.clear();
                    listUserFeatureValue.addAll(source.getAllUserFeatureValues());

                    // These are the lists handleUpdates compares against, so replacing them sets
                    // the baseline for the next run.
                    ApplicationBundle.projectContent.setListFriend(listFriends);
                    ApplicationBundle.projectContent.setListUserFeatureValue(listUserFeatureValue);
                    // Both lists are sorted in place by their natural ordering; this task re-sorts
                    // the Facebook friend list but does not change its contents.
                    Collections.sort(ApplicationBundle.projectContent.getListFriend());
                    Collections.sort(ApplicationBundle.projectContent.getListFacebookFriends());

                    return true;

                }
                catch (JSONException e)
                {
                    // After printing the trace, execution falls through to return false.
                    e.printStackTrace();
                }
            }
        }

        return false;

    }

	/**
	 * Closes the handle before notifying, and nothing in this task uses source after this point.
	 */
	@Override
	protected void onPostExecute(Boolean result) {

		source.close();

		if( mListener != null )
			mListener.onFriendsReloaded();
	}

    /**
     * Every exception from AccessData.reloadFriends is caught and leaves results null, which
     * handleResult treats as a failed reply.
     */
    private JSONObject reloadFriends(int lastUserFeatureValueUpdatedAt)
    {
        JSONObject results = null;

        try
        {
            // The stamp and the user id are both sent as decimal text, for example 1500 becomes
            // "1500".
            results = AccessData.reloadFriends(String.valueOf(lastUserFeatureValueUpdatedAt), String.valueOf(mUser.getId()));
            Log.i(TAG, "JSON RESULT: "+results);

        }
        catch ( Exception e) {}

        return results;
    }

    /**
     * Gson turns JSON array text into the list type. For null or empty text, or when Gson throws
     * IllegalStateException, the freshly created empty list is returned instead.
     */
    private ListUserFeatureValue jsonToListUserFeatureValue(String resultListUserFeatureValue)
    {
        ListUserFeatureValue listUserFeatureValue = new ListUserFeatureValue();
        if( resultListUserFeatureValue != null && resultListUserFeatureValue.length() > 0 )
        {
            try
            {
                Gson gson = new Gson();
                listUserFeatureValue = gson.fromJson(resultListUserFeatureValue, ListUserFeatureValue.class);
            }
            catch( IllegalStateException e )
            {

            }
        }
        return listUserFeatureValue;

    }

    /**
     * Same decoding for friends: null or empty text, or an IllegalStateException from Gson, yields
     * the new empty ListFriend.
     */
    private ListFriend jsonToListFriends(String resultListFriends)
    {
        ListFriend listFriend = new ListFriend();
        if( resultListFriends != null && resultListFriends.length() > 0 )
        {
            try
            {
                Gson gson = new Gson();
                listFriend = gson.fromJson(resultListFriends, ListFriend.class);
            }
            catch( IllegalStateException e )
            {

            }
        }
        return listFriend;
    }

    /**
     * Same decoding for Facebook friends, falling back to an empty ListFacebookFriend.
     */
    private ListFacebookFriend jsonToListFacebookFriends(String resultListFacebookFriends)
    {
        ListFacebookFriend listFacebookFriend = new ListFacebookFriend();
        if( resultListFacebookFriends != null && resultListFacebookFriends.length() > 0 )
        {
            try
            {
                Gson gson = new Gson();
                listFacebookFriend = gson.fromJson(resultListFacebookFriends, ListFacebookFriend.class);
            }
            catch( IllegalStateException e )
            {

            }
        }
        return listFacebookFriend;
    }

	/**
	 * Called from onPostExecute on the main thread after every run; it carries no result.
	 */
	public interface OnReloadFriendsListener
	{
		public void onFriendsReloaded();
	}

    /**
     * Compares the reply with ApplicationBundle.projectContent in memory, not with the database,
     * and then writes inserts, updates and deletions to the database. Each insert or update list
     * is created only when an entry needs it, so an unchanged reply leads to no insert or update
     * calls.
     */
    public void handleUpdates(ListFriend listFriends, ListUserFeatureValue listUserFeatureValue, int[] deletedUserFeatureValuesIds)
    {

        // Friends
        ListFriend newListFriends = null;
        ListFriend updateListFriends = null;

        for( Friend friend : listFriends )
        {

            // A friend id not yet in memory is new. A known id is queued for update only when
            // friendIsUpdated returns false for it.
            if( !ApplicationBundle.projectContent.getListFriend().existFriendInList(friend.getId()) )
            {
                if( newListFriends == null )
                    newListFriends = new ListFriend();
                newListFriends.add(friend);
            }
            else
            {
                if( !ApplicationBundle.projectContent.getListFriend().friendIsUpdated(friend) )
                {
                    if( updateListFriends == null )
                        updateListFriends = new ListFriend();
                    updateListFriends.add(friend);
                }
            }
        }


        // UFV
        ListUserFeatureValue newListUserFeatureValue = null;
        ListUserFeatureValue updateListUserFeatureValue = null;

        for( UserFeatureValue userFeatureValue : listUserFeatureValue )
        {

            // Values are matched by the pair of user id and feature value id, not by their own id.
            // A known pair is rewritten only when its updatedAt fails
            // userFeatureValueInListByUserIsUpdated.
            if( !ApplicationBundle.projectContent.getListUserFeatureValue().existUserFeatureValueInListByUser(
                    userFeatureValue.getUserId(), userFeatureValue.getFeatureValueId()) )
            {
                if( newListUserFeatureValue == null )
                    newListUserFeatureValue = new ListUserFeatureValue();

                newListUserFeatureValue.add(userFeatureValue);
            }
            else
            {
                if( !ApplicationBundle.projectContent.getListUserFeatureValue().userFeatureValueInListByUserIsUpdated(
                        userFeatureValue.getUserId(), userFeatureValue.getFeatureValueId(), userFeatureValue.getUpdatedAt()) )
                {

                    if( updateListUserFeatureValue == null )
                        updateListUserFeatureValue = new ListUserFeatureValue();

                    updateListUserFeatureValue.add(userFeatureValue);
                }
            }

        }

        // INSERTIONS
        if( newListFriends != null && newListFriends.size() > 0 )
            source.insertListFriend(newListFriends);

        if( updateListFriends != null && updateListFriends.size() > 0 )
            source.updateListFriend(updateListFriends);

        if( newListUserFeatureValue != null && newListUserFeatureValue.size() > 0 )
            source.insertListUserFeatureValue(newListUserFeatureValue);

        if( updateListUserFeatureValue != null && updateListUserFeatureValue.size() > 0 )
            source.updateListUserFeatureValue(updateListUserFeatureValue);

        // ARRAY DELETIONS
        int[] friendsIds = listFriends.getListIds();
        if( friendsIds != null )
            source.deleteFriendsWhereNotInIds(friendsIds);

        // Only ids the server listed as deleted are removed, and an empty array skips the call.
        if( deletedUserFeatureValuesIds != null && deletedUserFeatureValuesIds.length > 0 )
            source.deleteUserFeatureValuesWhereInIds(deletedUserFeatureValuesIds);

    }

}
