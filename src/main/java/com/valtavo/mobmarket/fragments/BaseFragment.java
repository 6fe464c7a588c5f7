/*
 * Supplies the shared plumbing for the app's content fragments. Subclasses pass a layout resource,
 * a title and a navigation delegate to the three-argument constructor. The subclasses shown here
 * call onCreate and onCreateView from this class first, then read the inflated view back through
 * getRootView. The layout id and title survive recreation: onSaveInstanceState writes them to the
 * bundle and onCreate reads them back. One progress dialog is held in a static field, so opening a
 * new one from any fragment closes the previous one. Service errors become a title and message
 * pair from string resources, shown in an alert with a single button.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.valtavo.mobmarket.domain.WebServiceData;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.spmarket.R;

/**
 * Base for the app's content fragments. It holds the layout resource, the screen title and the
 * delegate used to push new fragments. The no-argument constructor leaves the layout at 0 and the
 * delegate null; a fragment the system rebuilds with it takes its layout and title back from its
 * saved state, and its delegate from the activity.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class BaseFragment extends SherlockFragment {

	private String mTitle;
	// Static, so it is shared by every instance of this class and its subclasses.
	// initNewProgressDialog replaces it and finalizeDialogIfExists clears it.
	private static ProgressDialog mDialog;
	// Layout resource inflated by onCreateView. It is 0 after the no-argument constructor until
	// onCreate restores it from saved state.
	int resourceLayout;
	private View rootView;
	
	// Navigation delegate, possibly null. Subclasses in this package pass it on to the fragments
	// they open.
	AddFragmentToStackDelegate mDelegate;

	public BaseFragment(){};

	public BaseFragment(AddFragmentToStackDelegate delegate, int resourceLayout,
			String title) {
		this.mDelegate = delegate;
		this.resourceLayout = resourceLayout;
		this.mTitle = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The keys must match those written in onSaveInstanceState. A missing key yields 0 for
			// the layout and null for the title.
			resourceLayout = savedInstanceState.getInt("resourceLayout");
			mTitle = savedInstanceState.getString("title");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a fragment rebuilt through the no-argument constructor gets its layout and
		// title back in onCreate.
		outState.putInt("resourceLayout", resourceLayout);
		outState.putString("title", mTitle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (container.findViewById(resourceLayout)==null){
			rootView = inflater.inflate(resourceLayout,
					container, false);
		} else {
			rootView = container.findViewById(resourceLayout);
		}
		return rootView;
	}
	
	// Returns the view set by the last onCreateView, or null before it has run.
	public View getRootView(){
		return rootView;
	}

	public void setDelegate(AddFragmentToStackDelegate delegate){
		this.mDelegate = delegate;
	}
	
	// Hands the fragment to the delegate, which decides how it is shown. When no delegate is set,
	// the call does nothing.
	public void addFragmentToStack (Fragment fragment, String title){
		if (mDelegate!=null){
			mDelegate.addFragmentToStack(fragment);
		}
	}
	
	// Empty default hooks for subclasses to override. HomeMarketFragment and ListParkingFragment
	// refresh their lists in onResumeFragment, and HomeMarketFragment also refreshes in
	// onDataUpdated.
	public void onResumeFragment (){
		
	}
	
	public void onDataUpdated (){
		
	}
	
	// The default reports the key as not handled by returning false.
	public boolean onKeyDown (int keyCode, KeyEvent event){
		return false;
	}
	
	// Uses the root view's window token, so onCreateView must have run and the fragment must be
	// attached to an activity.
	public void hideKeyboard() {   
	    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
	}  
	
	public String getTitle (){
		return this.mTitle;
	}
	
	// Closes any dialog already open before showing the new one, so at most one progress dialog is
	// referenced at a time.
	public void initNewProgressDialog (String title, String text){
		finalizeDialogIfExists ();
		mDialog = ProgressDialog.show(getActivity(), title, text);
	}
	
	// Only a dialog that is showing is dismissed; either way the dialog is no longer referenced.
	public void finalizeDialogIfExists (){
		if (mDialog!=null){
			if (mDialog.isShowing()){
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
	
	// Looks up the text for the type and code pair, then shows it in an alert whose single button
	// only closes it. The button label comes from the same string resource for every error type.
	public void createAndShowSimpleDialogForError (int mServiceType, int mServiceError){
		
		String[] errorTitleAndMessage = retrieveTitleAndMessageError (mServiceType, mServiceError);
		
		String title = errorTitleAndMessage [0];
		String message = errorTitleAndMessage [1];
		String buttonMessage = getResources().getString(R.string.dialog_generic_login_error_button);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message)
			   .setTitle(title)
		       .setPositiveButton(buttonMessage, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               // User clicked OK button
			           }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// Returns a two-element array with the title first and the message second. Only the listed
	// type and code pairs get specific text. Any other pair leaves both strings empty and falls
	// through to the generic text below; for example, the login type with a code other than
	// invalid email or password.
	private String[] retrieveTitleAndMessageError (int mServiceType, int mServiceError){
		
		String title = "";
		String message = "";
		
		switch (mServiceType){
			// Login
			case WebServiceData.API_ERROR_TYPE_LOGIN:{
				switch (mServiceError){
					case WebServiceData.API_ERROR_LOGIN_INVALID_EMAIL_OR_PASSWORD:{
						title = getResources().getString(R.string.dialog_invalid_email_or_password_title);
						message = getResources().getString(R.string.dialog_invalid_email_or_password_message);
						break;
					}
				}
				
				break;
			}
		
			// Signup
			case WebServiceData.API_ERROR_TYPE_SIGNUP: {
				// Signup covers two codes: failure to instantiate a user, and an email that is
				// already taken.
				switch (mServiceError){
					case WebServiceData.API_ERROR_INSTANTIATING_USER:{
						title = getResources().getString(R.string.dialog_signup_error_instantiating_user_title);
						message = getResources().getString(R.string.dialog_signup_error_instantiating_user_message);
						break;
					}
				}
				
				switch (mServiceError){
					case WebServiceData.API_ERROR_EMAIL_ALREADY_TAKEN:{
						title = getResources().getString(R.string.dialog_signup_error_email_exist_title);
						message = getResources().getString(R.string.dialog_signup_error_email_exist_message);
						break;
					}
				}
				break;
			}
		
			// Update user
			case WebServiceData.API_ERROR_TYPE_UPDATE_USER: {
				switch (mServiceError){
					case WebServiceData.API_ERROR_USER_NOT_FOUND:{
						title = getResources().getString(R.string.dialog_update_user_error_user_not_found_title);
						message = getResources().getString(R.string.dialog_update_user_error_user_not_found_message);
						break;
					}
						
					case WebServiceData.API_ERROR_UPDATING_USER:{
						title = getResources().getString(R.string.dialog_update_user_error_updating_user_title);
						message = getResources().getString(R.string.dialog_update_user_error_updating_user_message);
						break;
					}
						
					case WebServiceData.API_ERROR_INVALID_CURRENT_PASSWORD:{
						title = getResources().getString(R.string.dialog_update_user_error_invalid_password_title);
						message = getResources().getString(R.string.dialog_update_user_error_invalid_password_message);
						break;
					}
				}
				break;
			}
		}
		
		// Generic Error
		if (title.length()==0 && message.length()==0){
			title = getResources().getString(R.string.dialog_generic_error_title);
			message = getResources().getString(R.string.dialog_generic_error_message);
		}
		
		return new String [] {title, message};
	}
	

}
