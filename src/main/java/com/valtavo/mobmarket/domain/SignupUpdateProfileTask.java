/*
 * Signs up a new user or edits an existing profile on a background thread, optionally with a photo
 * and a new password, and reports a success flag and an error code to a listener. doInBackground
 * sends the request and handleResult turns the reply into a two-element array of Boolean and
 * Integer. On success the returned user replaces the shared user in
 * ApplicationBundle.projectContent and is saved to preferences. onPostExecute closes the data
 * source opened in onPreExecute and unpacks the array for the listener.
 */
package com.valtavo.mobmarket.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.utils.Utilities;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupUpdateProfileTask extends AsyncTask<Void, Void, Object[]>{
	
	Context mContext;
	User mUser;
	Bitmap mPhoto;
	String mNewPass;
	String TAG = "ReloadFriendsTask";
	AccessDataSource source;
	int mRequestMode;
	/**
	 * signupUpdate sends 0 for this mode and 1 for any other mode.
	 */
	public static final int REQUEST_MODE_SIGNUP = 1;
	public static final int REQUEST_MODE_EDIT = 0;
	
	public interface OnSignupUpdateProfileListener {
		void onSignupUpdateDone(boolean sucessfully, int errorCode);
	}
	
	OnSignupUpdateProfileListener mListener;
	
	public SignupUpdateProfileTask(Context pContext, User user, OnSignupUpdateProfileListener listener, Bitmap photo, String newPass, int requestMode){
		mContext = pContext;
		mUser = user;
		mListener = listener;
		mRequestMode = requestMode;
		mPhoto = photo;
		mNewPass = newPass;
	}
	
	public void setOnSignupUpdateProfileListener(OnSignupUpdateProfileListener listener){
		mListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		source = new AccessDataSource(mContext);
	}
	
	@Override
	protected Object[] doInBackground(Void... params) {
		
		JSONObject result = signupUpdate();
		return handleResult(result);
	}
	
	/**
	 * Error codes: -1 when no parsable reply came back, -2 when it has an "exception" key, -3 when
	 * a "status" is present but not 200 (an unreadable status stays 0 and also gives -3), the
	 * server's "error" integer when present, and 0 otherwise. For example {"error":5} yields
	 * {false, 5}.
	 */
	public Object[] handleResult(JSONObject result){
		Object[] results = null;
		if(result==null){
			results = new Object[2];
			results[0] = false;
			results[1] = -1;
		}else if(result.has("exception")){
			results = new Object[2];
			results[0] = false;
			results[1] = -2;
		}else if(!result.has("error")){
			if(result.has("status")){
				int status = 0;
				try {
					status = result.getInt("status");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				if(status!=HttpURLConnection.HTTP_OK){
					return new Object[]{false, -3};
				}
			}
			try {
				JSONObject jsonUser = result.getJSONObject("user");
				User user = jsonToUser(jsonUser.toString());
				// The password is set locally, not taken from the reply: in edit mode the new
				// password if non-empty, otherwise the current one; in any other mode the password
				// of the user that was sent.
				user.setPass(((mRequestMode==REQUEST_MODE_EDIT) ? ((mNewPass.length()>0) ? mNewPass : ApplicationBundle.projectContent.getUser().getPass()) : mUser.getPass()));
				ApplicationBundle.projectContent.setUser(user);
				Utilities.saveOnPreferences(mContext, "user", user.toStringForSave());
			} catch (JSONException e) {
				e.printStackTrace();
				return new Object[]{false, 0};
			}
			results = new Object[2];
			results[0] = true;
			results[1] = 0;
		}else{
			results = new Object[2];
			results[0] = false;
			results[1] = 0;
			try {
				results[1] = result.getInt("error");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return results;
	}
	
	@Override
	protected void onPostExecute(Object[] result) {
		source.close();
		// These casts hold because every branch of handleResult returns a two-element array with a
		// Boolean and an Integer.
		boolean success = ((Boolean)result[0]).booleanValue();
		int errorCode = ((Integer)result[1]).intValue();
		if(mListener!=null){
			mListener.onSignupUpdateDone(success, errorCode);
		}
	}
	
	private JSONObject signupUpdate(){
		JSONObject results = null;
		try{
			String resultString = AccessData.signupUpdate(mUser, mPhoto, ((mRequestMode==REQUEST_MODE_SIGNUP) ? 0 : 1), mNewPass);
			results = new JSONObject(resultString);
			Log.i(TAG, "JSON RESULT: "+results);
		}catch(Exception ex){
		}
		return results;
	}
	
	/**
	 * Returns a blank User when the string is null or empty or Gson throws IllegalStateException.
	 */
	private User jsonToUser(String resultUser){
		User user = new User();
		if(resultUser!=null && resultUser.length()>0){
			try{
				Gson gson = new Gson();
				user = gson.fromJson(resultUser, User.class);
			}catch(IllegalStateException e){}
		}
		return user;
	}
}
