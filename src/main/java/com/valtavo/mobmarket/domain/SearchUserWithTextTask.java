/*
 * Runs a text search for users in the background and hands the matches to a listener.
 * doSearchUserWithText fetches and parses the reply. handleResult turns it into a positional array
 * of success flag, error code and, on success, a sorted ListFriend, and onPostExecute unpacks that
 * array by position for the callback.
 */
package com.valtavo.mobmarket.domain;

import android.content.Context;
import android.os.AsyncTask;

import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserWithTextTask extends AsyncTask<Void, Void, Object[]>{

    String TAG = "SearchUserWithTextTask";
    Context     mContext;
    String      mText;
    int         mUserId;
	OnSearchUserWithTextListener mListener;

	public SearchUserWithTextTask(Context context, int userId, String text, OnSearchUserWithTextListener listener) {
		mContext = context;
        mUserId = userId;
        mText = text;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object[] doInBackground(Void... p) {
        JSONObject resultSearch = doSearchUserWithText();
		return handleResult(resultSearch);
	}

    /**
     * Failure gives {Boolean false, Integer code} and success gives {true, 0, ListFriend}.
     * onPostExecute casts by these positions, so their order and boxed types must stay as they
     * are.
     */
    public Object[] handleResult(JSONObject result)
    {

        Object[] returnResult = null;

        if( result == null )
            returnResult = new Object[]{ false, 0 };

        else if( result.has("exception") )
            returnResult = new Object[]{ false, 0 };

        else if( result.has("error") )
        {
            // Example: {"error": 5} gives {false, 5}. An error value that cannot be read as an int
            // leaves the code at 0.
            int errorCode = 0;
            try
            {
                errorCode = result.getInt("error");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            returnResult = new Object[]{ false, errorCode };
        }
        else
        {
            // A "status" other than 200 means the search failed
            if( result.has("status") )
            {
                // A status that is not an int leaves statusCode at 0, which is not 200, so the
                // reply counts as failed. A reply with no status key skips this check.
                int statusCode = 0;
                try
                {
                    statusCode = result.getInt("status");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (statusCode != HttpURLConnection.HTTP_OK)
                    return new Object[]{false, 0};
            }
            try
            {
                // Both arrays are required; if either is missing, the catch below returns {false,
                // 0}.
                JSONArray jsonListFriendsFollowing = result.getJSONArray("following");
                JSONArray jsonListFriendsUnfollowing = result.getJSONArray("unfollowing");
                ListFriend listFriend = new ListFriend();

                listFriend.addAll(jsonToListFriends(jsonListFriendsFollowing.toString()));
                // This runs before the unfollowing users are added, so only users from the
                // following array are flagged. The others keep whatever value Gson gave them.
                for( Friend friend : listFriend )
                    friend.setFollowing(1);
                listFriend.addAll(jsonToListFriends(jsonListFriendsUnfollowing.toString()));
                // The merged list is sorted by Friend's natural ordering, so a user's position no
                // longer shows which array it came from.
                Collections.sort(listFriend);

                returnResult = new Object[]{true, 0, listFriend};
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                returnResult = new Object[]{false, 0};
            }
        }

        return returnResult;

    }

	@Override
	protected void onPostExecute(Object[] result) {

        // Every handleResult path puts a Boolean and an Integer first; the list is read only on
        // success.
        boolean searchSuccess = (Boolean) result[0];
        int errorCode = (Integer)result[1];
        ListFriend listFriend = null;
        if( searchSuccess && result.length > 2 )
            listFriend = (ListFriend)result[2];

		if( mListener != null )
			mListener.onSearchUserWithTextTaskDone(searchSuccess, errorCode, listFriend);

	}


    /**
     * Any exception, whether from the request or from parsing its text, yields null, which
     * handleResult reports as {false, 0}.
     */
    private JSONObject doSearchUserWithText()
    {
        JSONObject results = null;

        try
        {
            results = new JSONObject(AccessData.searchUsersWithText(mText, mUserId));
            System.out.println("Result(searchUsersWithText):"+results);
        }
        catch ( Exception e) {}

        return results;
    }


    /**
     * Gson decoding with an empty-list fallback for null or empty text, or when Gson throws
     * IllegalStateException.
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
	 * Called on the main thread; listFriend is null whenever searchSuccess is false.
	 */
	public interface OnSearchUserWithTextListener
	{
		public void onSearchUserWithTextTaskDone(boolean searchSuccess, int errorCode, ListFriend listFriend);
	}

}
