/*
 * Saves the signed-in user's chosen feature value ids and then synchronises user feature values
 * with the server. The ids are treated as the complete selection: handleLocalUpdates stores new
 * entries, reactivates chosen ones and deactivates the rest. doInBackground then pulls, re-reads
 * the update stamp, sends, and merges each reply through handleResult and handleUpdates. Last, it
 * replaces the in-memory list with the database contents. The database handle lives from
 * onPreExecute to onPostExecute, which also notifies the listener after every run.
 */
package com.valtavo.mobmarket.domain;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.UserFeatureValue;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendUserFeatureValuesTask extends AsyncTask<Void, Void, Boolean>{

    String TAG = "SendUserTask";

	Context mContext;
	User mUser;
    /**
     * The full set of feature value ids chosen for mUser. It must be non-null, since
     * handleLocalUpdates iterates it directly.
     */
    int[] mFeatureValuesIds;
	OnUserFeatureValueUpdatedListener mListener;
	/**
	 * Opened in onPreExecute and closed in onPostExecute, so the public methods that write through
	 * it depend on the task running.
	 */
	AccessDataSource source;
	
	public SendUserFeatureValuesTask(Context context, User user, int[] featureValuesIds) {
		mContext = context;
		mUser = user;
		mFeatureValuesIds = featureValuesIds;
	}
	
	public void setOnUserFeatureValueUpdatedListener(OnUserFeatureValueUpdatedListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		source = new AccessDataSource(mContext);
	}

	@Override
	protected Boolean doInBackground(Void... p) {

        // Local changes are written before any network call, so they stay stored even when both
        // requests fail.
        handleLocalUpdates();

        // PULLING

        int lastUserFeatureValueUpdatedAt = source.getLastUserFeatureValueUpdate();
        // The pull reply is merged before the stamp is read again for the send.
        JSONObject resultPull = pullUserFeatureValues(lastUserFeatureValueUpdatedAt);
        handleResult(resultPull);

        // SENDING
        lastUserFeatureValueUpdatedAt = source.getLastUserFeatureValueUpdate();
		// The stamp is read again because the pull merge may have stored newer rows; the send then
		// carries the stamp as it stands after the pull.
		JSONObject result = sendUserFeatureValues(lastUserFeatureValueUpdatedAt);
        handleResult(result);

        // handleUpdates writes only to the database, so the in-memory list is refreshed here from
        // the database after both merges.
        ListUserFeatureValue newListUserFeatureValue = source.getAllUserFeatureValues();
        ApplicationBundle.projectContent.setListUserFeatureValue(newListUserFeatureValue);

		// Returns true in every case: neither handleResult outcome is passed on, and onPostExecute
		// ignores the value.
		return true;
	}

    public boolean handleResult(JSONObject result)
    {
        if( result != null )
        {
            // The "error" test looks only at a key, but the exception test scans the whole
            // serialised reply in lower case. Any key or value containing the word, such as a
            // string "EXCEPTION", rejects the reply.
            if( !result.has("error") && !result.toString().toLowerCase().contains("exception") )
            {
                try
                {
                    // Both arrays are read before handleUpdates, so a missing one throws
                    // JSONException and leaves the database as it was. Here user_feature_values is
                    // a top-level array of the reply.
                    JSONArray jsonListUserFeatureValuesDeleteds = result.getJSONArray("user_feature_values_deleteds");
                    ListUserFeatureValue listUserFeatureValue = new ListUserFeatureValue();
                    listUserFeatureValue.addAll(jsonToListUserFeatureValue(result.getJSONArray("user_feature_values").toString()));

                    int[] userFeatureValuesDeleteds = new int[jsonListUserFeatureValuesDeleteds.length()];
                    for( int i = 0; i < jsonListUserFeatureValuesDeleteds.length(); i++ )
                        userFeatureValuesDeleteds[i] = jsonListUserFeatureValuesDeleteds.getInt(i);

                    handleUpdates(listUserFeatureValue, userFeatureValuesDeleteds);

                    return true;

                }
                catch (JSONException e)
                {
                    // The exception is only printed, and the method then returns false.
                    e.printStackTrace();
                }
            }
        }

        return false;

    }

	/**
	 * Closes the database handle first, then calls the listener whether or not either merge
	 * succeeded.
	 */
	@Override
	protected void onPostExecute(Boolean result) {

		source.close();

		if( mListener != null )
			mListener.onUserFeatureValueUpdated();
	}
	
    /**
     * Any exception, including a reply that is not valid JSON, leaves results null, and
     * handleResult then returns false without writing.
     */
    private JSONObject sendUserFeatureValues(int lastUserFeatureValueUpdatedAt)
    {
        JSONObject results = null;
                
        try 
        {
            String resultString = AccessData.sendUserFeatureValues(mUser, mFeatureValuesIds, lastUserFeatureValueUpdatedAt);
            results = new JSONObject(resultString);
            Log.i(TAG, "JSON RESULT: "+results);
            
	    } 
        catch ( Exception e) {}
        
        return results;
    }

    /**
     * The user id is sent as decimal text. A failed call or an unparsable reply returns null.
     */
    private JSONObject pullUserFeatureValues(int lastUserFeatureValueUpdatedAt)
    {
        JSONObject results = null;

        try
        {
            String resultString = AccessData.getUpdateUserFeatureValue(String.valueOf(mUser.getId()));
            results = new JSONObject(resultString);
            Log.i(TAG, "JSON RESULT: "+results);

        }
        catch ( Exception e) {}

        return results;
    }

    /**
     * Gson decoding with an empty-list fallback for null or empty text, or when Gson throws
     * IllegalStateException.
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
	 * Called on the main thread from onPostExecute after every run.
	 */
	public interface OnUserFeatureValueUpdatedListener
	{
		public void onUserFeatureValueUpdated();
	}

    /**
     * Compares mFeatureValuesIds with the in-memory list for mUser. Example: memory holds entries
     * for feature values 4 and 7 and the ids are [7, 9]. Then 9 becomes a new active entry with
     * needSync set and updatedAt 0, 7 is set active with needSync, and 4 is set inactive. A
     * repeated id is checked twice against the same memory state, so 9 given twice is queued as
     * new twice.
     */
    public void handleLocalUpdates()
    {

        ListUserFeatureValue newListUserFeatureValue = null;
        ListUserFeatureValue updateListUserFeatureValue = null;
        ListUserFeatureValue inactivateListUserFeatureValue = null;

        for( int featureValueId : mFeatureValuesIds )
        {
            if( !ApplicationBundle.projectContent.getListUserFeatureValue().existUserFeatureValueInListByUser(
                    mUser.getId(), featureValueId) )
            {
                if( newListUserFeatureValue == null )
                    newListUserFeatureValue = new ListUserFeatureValue();

                UserFeatureValue userFeatureValue = new UserFeatureValue();
                userFeatureValue.setUserId(mUser.getId());
                userFeatureValue.setFeatureValueId(featureValueId);
                userFeatureValue.setNeedSync(true);
                userFeatureValue.setUpdatedAt(0);
                userFeatureValue.setActive(true);

                newListUserFeatureValue.add(userFeatureValue);
            }
            else
            {
                // The flags are set on the object this lookup returns, and that object is then
                // written to the database.
                UserFeatureValue userFeatureValue =
                        ApplicationBundle.projectContent.getListUserFeatureValue().getUserFeatureValueByUserAndFeature(mUser.getId(), featureValueId);

                if( updateListUserFeatureValue == null )
                    updateListUserFeatureValue = new ListUserFeatureValue();

                userFeatureValue.setNeedSync(true);
                userFeatureValue.setActive(true);
                updateListUserFeatureValue.add(userFeatureValue);
            }

        }

        if( inactivateListUserFeatureValue == null )
            inactivateListUserFeatureValue = new ListUserFeatureValue();

        // Every entry of mUser whose feature value id is not in mFeatureValuesIds is deactivated.
        // Only the active flag changes; needSync is left as it was.
        inactivateListUserFeatureValue.addAll(
            ApplicationBundle.projectContent.getListUserFeatureValue().getUserFeatureValuesByUserNotInFeaturesIds(mUser.getId(), mFeatureValuesIds) );
        for( int i = 0; i < inactivateListUserFeatureValue.size(); i++ )
            inactivateListUserFeatureValue.get(i).setActive(false);

        // INSERTIONS
        if( newListUserFeatureValue != null && newListUserFeatureValue.size() > 0 ) {
            // New entries are also appended to the in-memory list, so the pull and send merges
            // that follow find their pairs as existing.
            source.insertListUserFeatureValue(newListUserFeatureValue);
            ApplicationBundle.projectContent.getListUserFeatureValue().addAll(newListUserFeatureValue);
        }

        if( updateListUserFeatureValue != null && updateListUserFeatureValue.size() > 0 )
            source.updateListUserFeatureValue(updateListUserFeatureValue);

        if( inactivateListUserFeatureValue != null && inactivateListUserFeatureValue.size() > 0 )
            source.updateListUserFeatureValue(inactivateListUserFeatureValue);

    }

    /**
     * Merges server values much as ReloadFriendsTask does, without friends. Unknown pairs of user
     * id and feature value id are inserted, known pairs that fail
     * userFeatureValueInListByUserIsUpdated are updated, and server-deleted ids are removed.
     * Memory is not changed here, so a pair that was new in the pull reply still counts as new
     * when the send reply is merged.
     */
    public void handleUpdates(ListUserFeatureValue listUserFeatureValue, int[] deletedUserFeatureValuesIds)
    {

        // UFV
        ListUserFeatureValue newListUserFeatureValue = null;
        ListUserFeatureValue updateListUserFeatureValue = null;

        for( UserFeatureValue userFeatureValue : listUserFeatureValue )
        {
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
        if( newListUserFeatureValue != null && newListUserFeatureValue.size() > 0 )
            source.insertListUserFeatureValue(newListUserFeatureValue);

        if( updateListUserFeatureValue != null && updateListUserFeatureValue.size() > 0 )
            source.updateListUserFeatureValue(updateListUserFeatureValue);

        // ARRAY DELETIONS
        if( deletedUserFeatureValuesIds != null && deletedUserFeatureValuesIds.length > 0 )
            source.deleteUserFeatureValuesWhereInIds(deletedUserFeatureValuesIds);

    }

}
