/*
 * Runs the gift screen: one tab lists the signed-in user's active feature values, another lists
 * friends, and a login panel covers both while nobody is signed in. Sign-in comes by one of three
 * routes: typed email and password sent by doLogin, a user saved in preferences and replayed
 * through doLogin, or an open Facebook session whose profile meRequest fetches and sendUser posts.
 * Each successful route ends in setData, which builds both lists and switches the action bar to
 * tabs. State is shared through ApplicationBundle.projectContent, which isLogged reads. Before a
 * child fragment opens, the current tab is copied to tabSelectedSaved, and flags tell
 * onResumeFragment what to refresh when it returns.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.domain.FollowUnfollowTask;
import com.valtavo.mobmarket.domain.LoginTask;
import com.valtavo.mobmarket.domain.ReloadFriendsTask;
import com.valtavo.mobmarket.domain.SendUserFeatureValuesTask;
import com.valtavo.mobmarket.domain.SendUserTask;
import com.valtavo.mobmarket.domain.WebServiceData;
import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.items.ListFeatureAdapter;
import com.valtavo.mobmarket.items.ListFriendsAdapter;
import com.valtavo.mobmarket.items.SectionListObject;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Feature;
import com.valtavo.mobmarket.models.FeatureValue;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.lists.ListFeature;
import com.valtavo.mobmarket.models.lists.ListFeatureValue;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.spmarket.TutorialActivity;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.utils.Utilities;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The fragment is its own tab listener, click listener and Facebook session callback, so one
 * instance handles tab switches, panel buttons and session state changes; the annotation silences
 * the lint check on its non-default constructor.
 */
@SuppressLint("ValidFragment")
public class GiftFragment extends BaseFragment implements ActionBar.TabListener, View.OnClickListener,Session.StatusCallback{

	/**
	 * Preference key for the boolean that records whether the tutorial has already been launched
	 * once.
	 */
	public static final String TUTORIAL_STATUS = "tutorial_status";

	/**
	 * The first two values are compared directly with ActionBar tab positions, so their order must
	 * match the order the tabs are added.
	 */
	public static final int FRAGMENT_LIST_USER_FEATURE_VALUES = 0;
	public static final int FRAGMENT_LIST_FRIEND = 1;
	public static final int FRAGMENT_LOGIN = 2;

	/**
	 * Flat rows for the features list: each feature header is followed by the user's active values
	 * for it, as built by loadLists.
	 */
	ArrayList<SectionListObject> mListUserFeatureValues;

	RelativeLayout mLayoutFeatures;
	ListView mListViewUserFeatureValues;
	ListFeatureAdapter mListUserFeatureValuesAdapter;
	TextView mTextViewEmptyListFeatures;
	//Header View from Listview Features
	View mHeaderView;

	PullToRefreshListView mListViewFriends;
	RelativeLayout mLayoutFriends;
	ListFriendsAdapter mListFriendsAdapter;
	TextView mTextViewEmptyListFriends;

	/**
	 * Updated only while logged in or on reselect; tabSelectedSaved holds the tab to restore after
	 * a child fragment returns.
	 */
	public int tabSelected;
	ImageLoader imageLoader;

	ListFeature mListFeature;
	ListFeatureValue mListFeatureValue;

	/**
	 * Set just before a child fragment is pushed and cleared in onResumeFragment once the return
	 * has been handled.
	 */
	boolean mResumingFromSignupOrEditProfile = false;
	boolean mResumingFromAddFriend = false;
	/**
	 * SignupEditFragment screen mode the pushed fragment was opened with; onResumeFragment
	 * switches on it.
	 */
	int mSignupEditProfileMode;
	int tabSelectedSaved;

	LinearLayout mLayoutLoginPanel;
	EditText editTextEmail, editTextPass;
	Button buttonDoLogin,buttonDoSignup;
	private Button buttonLoginLogoutFacebook; 
	/**
	 * Menu handed in by the host through setMenuView; item 0 is the add-friend action, and its
	 * enabled state and icon follow the selected tab.
	 */
	Menu mMenuView;

	/**
	 * Row callbacks from the friends adapter: one opens the friend's feature screen, the other
	 * asks the server to flip the follow state.
	 */
	ListFriendsAdapter.OnFriendClickListener onFriendClickListener = new ListFriendsAdapter.OnFriendClickListener() {
		@Override
		public void onViewFeaturesClick(Friend friend) {
			openViewUserFeaturesValues(friend, getResources().getString(R.string.label_friend));
		}
		@Override
		public void onFollowUnfollowClick(final Friend friend) {
			// Passing getFollowing() == 0 as the flag means a friend who is not followed gets
			// followed and anyone else gets unfollowed.
			FollowUnfollowTask task = new FollowUnfollowTask(getActivity(),ApplicationBundle.projectContent.getUser().getId(), friend.getId(),
					friend.getFollowing() == 0,
					new FollowUnfollowTask.OnFollowListener() {
				@Override
				public void onFollowDone(boolean followSuccess, int followErrorCode) {
					// On success the new state is mirrored into the cached Facebook and contact
					// lists, but only when both contact lists exist; example: following 0 becomes
					// 1 in each cached copy that holds this friend id.
					if (followSuccess) {
						if(ApplicationBundle.listFriendFromContact!=null && ApplicationBundle.listContactFriendNotUsingApp!=null){
							//follow in facebook
							if(ApplicationBundle.listFriendFromFacebook!=null && ApplicationBundle.listFriendFromFacebook.getFriendById(friend.getId())!=null)
								ApplicationBundle.listFriendFromFacebook.getFriendById(friend.getId()).setFollowing(friend.getFollowing() == 0 ? 1 : 0);
							//follow in contact
							if(ApplicationBundle.listFriendFromContact!=null && ApplicationBundle.listFriendFromContact.getFriendById(friend.getId())!=null)
								ApplicationBundle.listFriendFromContact.getFriendById(friend.getId()).setFollowing(friend.getFollowing() == 0 ? 1 : 0);
						}
						// Redraws rows so the new follow state shows; when the call fails, nothing
						// is changed or redrawn.
						mListFriendsAdapter.notifyDataSetChanged();
					} 
				}
			});
			task.execute();
		}
	};

	/**
	 * Invoked when a send task started from ViewEditUserFeaturesFragment finishes: the rows are
	 * rebuilt from projectContent, the empty text is toggled and the progress dialog is closed.
	 */
	SendUserFeatureValuesTask.OnUserFeatureValueUpdatedListener mUpdateUserFeatureValueListener = new SendUserFeatureValuesTask.OnUserFeatureValueUpdatedListener() {

		@Override
		public void onUserFeatureValueUpdated() {
			mListUserFeatureValues = loadLists();
			mTextViewEmptyListFeatures.setVisibility(mListUserFeatureValues.size() == 0 ? View.VISIBLE : View.GONE);
			mListUserFeatureValuesAdapter.updateList(mListUserFeatureValues);
			finalizeDialogIfExists();
		}

	};

	/**
	 * Pull-to-refresh on the friends list: the label is stamped with the current date and time,
	 * friends are reloaded from the server, then rows are redrawn and the spinner stops.
	 */
	PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
					| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Update the mListViewFriends
			ReloadFriendsTask task = new ReloadFriendsTask(getActivity(),ApplicationBundle.projectContent.getUser(), new ReloadFriendsTask.OnReloadFriendsListener() {
				@Override
				public void onFriendsReloaded() {
					mListFriendsAdapter.notifyDataSetChanged();
					mListViewFriends.onRefreshComplete();
				}
			});
			task.execute();
		}

	};

	/**
	 * Copies features and feature values out of projectContent, so projectContent must already be
	 * loaded when any instance is built; loadLists later walks this feature copy.
	 */
	public GiftFragment() {
		super();
		setHasOptionsMenu(true);
		mListFeature = new ListFeature();
		System.out.println("list feature size "+ApplicationBundle.projectContent.getListFeature());
		mListFeature.addAll(ApplicationBundle.projectContent.getListFeature());

		mListFeatureValue = new ListFeatureValue();
		mListFeatureValue.addAll(ApplicationBundle.projectContent.getListFeatureValue());
	}

	/**
	 * Constructor used for navigation: it passes the delegate, the gift layout and the title to
	 * the base class, then takes the same copies as the no-argument constructor.
	 */
	public GiftFragment(AddFragmentToStackDelegate delegate, String title) {
		super(delegate, R.layout.fragment_gift, title);
		setHasOptionsMenu(true);
		mListFeature = new ListFeature();
		mListFeature.addAll(ApplicationBundle.projectContent.getListFeature());

		mListFeatureValue = new ListFeatureValue();
		mListFeatureValue.addAll(ApplicationBundle.projectContent.getListFeatureValue());
	}

	/**
	 * Binds the login panel, makes sure a Facebook session is active, then lets updateView pick
	 * between showing data, fetching the Facebook profile or asking for login.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);
		imageLoader = new ImageLoader(getActivity(), R.drawable.float_point);

		View rootView = getRootView();

		mLayoutLoginPanel = (LinearLayout)rootView.findViewById(R.id.login_panel);
		editTextEmail = (EditText) rootView.findViewById(R.id.edittext_email);
		editTextPass = (EditText) rootView.findViewById(R.id.edittext_pass);
		buttonDoLogin = (Button) rootView.findViewById(R.id.button_login);
		buttonDoSignup = (Button) rootView.findViewById(R.id.button_signup);

		buttonDoLogin.setOnClickListener(this);
		buttonDoSignup.setOnClickListener(this);


		buttonLoginLogoutFacebook = (Button) rootView.findViewById(R.id.authButton);

		// Only when no session is active: restore one from saved state, otherwise create a new
		// one; a session that loaded a cached token is opened at once without UI, and its callback
		// then reaches call().
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(getActivity(), null, this,savedInstanceState);
			}
			if (session == null) {
				session = new Session(getActivity());
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {

				session.openForRead(new Session.OpenRequest(this).setCallback(this));
			}
		}

		// Runs after the session setup so the session's isOpened state is already known when the
		// view is chosen.
		updateView();

		//Mostrar tutorial
		Boolean tutorialWasShowed = Utilities.retrieveBooleanFromPreferences(getActivity(),TUTORIAL_STATUS);
		// The flag is saved before the tutorial starts, so the tutorial opens only on the first
		// creation.
		if(!tutorialWasShowed){
			Utilities.saveBooleanOnPreferences(getActivity(), TUTORIAL_STATUS, true);
			Intent i = new Intent(getActivity(),TutorialActivity.class);
			startActivity(i);
		}

		return rootView;
	}

	/**
	 * Applies the current tab's menu state immediately, because earlier calls to
	 * setOptionMenuVisibility had no menu to act on.
	 */
	public void setMenuView(Menu menu){
		mMenuView = menu;
		setOptionMenuVisibility(tabSelected);

	}

	/**
	 * Login reads both fields as typed and leaves validation to doLogin; signup pushes
	 * SignupEditFragment in signup mode.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			//Fazer acesso
			String email = editTextEmail.getText().toString();
			String pass = editTextPass.getText().toString();
			doLogin(email, pass);
			break;
		case R.id.button_signup:
			signupEditProfile(R.string.label_edit_signup,SignupEditFragment.SCREEN_MODE_SIGNUP);
			break;
		}

	}

	/**
	 * The visibility prints are diagnostics only; when logged out the tab change only shows the
	 * login panel and tabSelected keeps its old value.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if(mLayoutFeatures!=null)
			System.out.println("mLayoutFeatures visibility : "+mLayoutFeatures.getVisibility());
		if(mLayoutFriends!=null)
			System.out.println("mLayoutFriends visibility : "+mLayoutFriends.getVisibility());
		if(mLayoutLoginPanel!=null)
			System.out.println("mLayoutLoginPanel visibility : "+mLayoutLoginPanel.getVisibility());

		if(isLogged()){
			tabSelected = tab.getPosition();
			if(mLayoutFeatures!=null)
				mLayoutFeatures.setVisibility(tab.getPosition() == FRAGMENT_LIST_USER_FEATURE_VALUES ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
			if(mLayoutFriends!=null)
				mLayoutFriends.setVisibility(tab.getPosition() == FRAGMENT_LIST_FRIEND ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
			// Redraws the friends rows each time that tab is shown, so they reflect the shared
			// friend data.
			if(tab.getPosition() == FRAGMENT_LIST_FRIEND && mListFriendsAdapter!=null)
				mListFriendsAdapter.notifyDataSetChanged();
			setOptionMenuVisibility(tab.getPosition());
			showHideLogin(false);
		}
		else showHideLogin(true);	
	}

	/**
	 * Position 0 (features) disables item 0 and gives it the placeholder icon; any other position
	 * enables it with the add-person icon. Before setMenuView runs, mMenuView is null and the
	 * exception is swallowed, so setMenuView must apply the state later.
	 */
	public void setOptionMenuVisibility(int tabPosition){
		try{
			if(tabPosition == FRAGMENT_LIST_USER_FEATURE_VALUES){
				mMenuView.getItem(0).setEnabled(false);
				mMenuView.getItem(0).setIcon(R.drawable.float_point);
			}
			else{
				mMenuView.getItem(0).setEnabled(true);
				mMenuView.getItem(0).setIcon(R.drawable.ic_action_social_add_person);
			}
		}catch(Exception e){
			//o item de menu n foi instanciado
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * A reselect only records the position and leaves layouts and menu untouched.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		tabSelected = tab.getPosition();
	}

	/**
	 * The session callback is registered only between onStart and onStop, so state changes while
	 * stopped do not reach call().
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (Session.getActiveSession() != null)
			Session.getActiveSession().addCallback(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (Session.getActiveSession() != null)
			Session.getActiveSession().removeCallback(this);
	}
	/**
	 * Forwards the result to the active session so a Facebook login started from here can finish;
	 * this expects an active session to exist.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(getActivity(), requestCode,resultCode, data);
	}


	/**
	 * Stores the session in the bundle so onCreateView can restore it after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * Runs when this fragment is back on top. Tabs are restored first; then either the signup/edit
	 * return is handled, or the saved tab and the add-friend item are restored.
	 */
	@Override
	public void onResumeFragment() {
		//if logged and the login panel is hidden, restore the tabs
		if(isLogged() && mLayoutLoginPanel.getVisibility() == View.INVISIBLE){
			// Tabs come back only when logged in and the panel is exactly INVISIBLE, which is the
			// value showHideLogin uses; errors from the action bar are ignored.
			try{getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);}catch(Exception e){}
		}

		//if is resuming from signup or edit profile
		if(mResumingFromSignupOrEditProfile){
			switch (mSignupEditProfileMode) {
			case SignupEditFragment.SCREEN_MODE_EDIT:
				//update header user data
				setHeaderUser();
				break;
			// After a signup, a user now present in projectContent is handled like a fresh login;
			// if no user was created the panel stays.
			case SignupEditFragment.SCREEN_MODE_SIGNUP:
				if(ApplicationBundle.projectContent.getUser()!=null){
					//exit login panel
					showHideLogin(false);
					//load app data for user
					setData();
				}
				break;
			}
			//return to false
			mResumingFromSignupOrEditProfile = false;
		}
		else {
			// Reselecting only makes sense in tab mode; in standard mode there is no tab list to
			// select from.
			if(getSherlockActivity().getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
				getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(tabSelectedSaved);
			// The add-friend screen was opened from this menu, so item 0 is restored to its
			// enabled, add-person state.
			if(mResumingFromAddFriend){
				mMenuView.getItem(0).setEnabled(true);
				mMenuView.getItem(0).setIcon(R.drawable.ic_action_social_add_person);
				mResumingFromAddFriend = false;
			}
		}
		super.onResumeFragment();
	}


	/**
	 * Saves the tab and sets the flag before pushing AddFriendFragment, so onResumeFragment can
	 * reselect the tab and restore item 0.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add_new_friend:
			tabSelectedSaved = tabSelected;
			mResumingFromAddFriend = true;
			addFragmentToStack(new AddFriendFragment(mDelegate,getResources().getString(R.string.label_friend)), getResources().getString(R.string.label_friend));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only row 0, the user header, gets a menu, and only when a user exists; a non-empty
	 * facebookId selects the Facebook menu, otherwise the email menu is used.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if(ApplicationBundle.projectContent.getUser()!=null){
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int pos = info.position;
			//Listview de features do user
			if(pos == 0){
				MenuInflater inflater = getActivity().getMenuInflater();
				inflater.inflate(ApplicationBundle.projectContent.getUser().getFacebookId()!=null && ApplicationBundle.projectContent.getUser().getFacebookId().length()>0 ? 
						R.menu.context_menu_facebook_user : R.menu.context_menu_email_user, menu); //logout menu for facebook user
				super.onCreateContextMenu(menu, v, menuInfo);
			}
		}
	}

	/**
	 * Returns true for the three handled items and defers any other id to the base class.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_edit_user:
			openViewUserFeaturesValues(ApplicationBundle.projectContent.getUser(), getResources().getString(R.string.label_edit_profile));
			break;
		case R.id.action_edit_profile:
			signupEditProfile(R.string.label_edit_profile,SignupEditFragment.SCREEN_MODE_EDIT);
			break;
		case R.id.action_logout:
			onClickLogout();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Email is checked first (empty or failing isEmailValid), then password, so at most one toast
	 * appears and no request is sent. Locale is "pt" when the device language contains "pt",
	 * otherwise "en"; example: "es" gives "en".
	 */
	public void doLogin(String email,String pass) {
		hideKeyboard();
		if(email.length() == 0 || !Utilities.isEmailValid(email))
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_message_email_invalid), Toast.LENGTH_LONG).show();
		else
			if(pass.length() == 0)
				Toast.makeText(getActivity(), getResources().getString(R.string.toast_message_password_invalid), Toast.LENGTH_LONG).show();
			else{
				User user = new User();
				user.setPass(pass);
				user.setEmail(email);
				user.setLocale(Locale.getDefault().getLanguage().contains("pt") ? "pt":"en");

				initNewProgressDialog(getResources().getString(R.string.dialog_download_project_content_title), 
						getResources().getString(R.string.dialog_login_progress));
				// Failure shows an error dialog keyed by the login error code, while success hides
				// the panel and builds the data; the progress dialog is closed in both cases.
				LoginTask loginTask = new LoginTask(getActivity(),user, new LoginTask.OnLoginListener() {
					@Override
					public void onLoginDone(boolean loginSucess, int loginErrorCode) {
						if(! loginSucess){
							createAndShowSimpleDialogForError(WebServiceData.API_ERROR_TYPE_LOGIN,loginErrorCode);
						}else{
							showHideLogin(false);
							setData();
						}
						finalizeDialogIfExists();
					}
				});
				loginTask.execute();
			}
	}

	/**
	 * Records the mode and tab before pushing, because onResumeFragment depends on both to decide
	 * what to refresh on return.
	 */
	public void signupEditProfile(int title,int screenMode){
		//flag for resume
		mResumingFromSignupOrEditProfile = true;
		tabSelectedSaved = tabSelected;
		//mode edit
		mSignupEditProfileMode = screenMode;
		//open new fragment
		addFragmentToStack(new SignupEditFragment(mDelegate,getResources().getString(title),screenMode), getResources().getString(title));
	}

	/**
	 * Uses INVISIBLE, not GONE, and onResumeFragment tests for INVISIBLE exactly.
	 */
	public void showHideLogin(boolean visible){
		mLayoutLoginPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Tab mode is set first so there is a tab list to select from. setAllData shows the features
	 * layout, then the saved tab is selected and the menu is matched to it.
	 */
	public void setData(){
		getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		setAllData();
		getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(tabSelectedSaved);	
		setOptionMenuVisibility(tabSelectedSaved);
	}

	/**
	 * Builds both lists and leaves the features tab as the visible one, with tabSelected set to
	 * it.
	 */
	public void setAllData(){
		setListUserFeatureValues();
		setListFriends();
		mLayoutFeatures.setVisibility(View.VISIBLE);
		mLayoutFriends.setVisibility(View.INVISIBLE);

		tabSelected = FRAGMENT_LIST_USER_FEATURE_VALUES;
	}

	/**
	 * For each copied feature, its values are looked up in current projectContent, and only those
	 * the user has an active entry for are kept, each feature's header placed before its first
	 * kept value. Example: A with a1 active and a2 inactive, B with none gives [header A, a1].
	 * With no user or no active values the result is empty.
	 */
	public ArrayList<SectionListObject> loadLists() {
		ArrayList<SectionListObject> listFeatures = new ArrayList<SectionListObject>();
		boolean onlyHeaders = true;
		if(ApplicationBundle.projectContent.getUser()!=null){
			boolean headerAdded;
			for (Feature feature : mListFeature) {
				int idFeature = feature.getId();
				ListFeatureValue listFeatureValue = new ListFeatureValue();
				listFeatureValue.addAll(ApplicationBundle.projectContent.getListFeatureValue().getListByFeature(idFeature));
				headerAdded = false;
				for (FeatureValue featureValue : listFeatureValue){
					// Existence is checked first so the entry is fetched and its isActive read
					// only when it exists.
					if(ApplicationBundle.projectContent.getListUserFeatureValue().existUserFeatureValueInListByUser(ApplicationBundle.projectContent.getUser().getId(), featureValue.getId())
							&& ApplicationBundle.projectContent.getListUserFeatureValue().getUserFeatureValueByUserAndFeature(ApplicationBundle.projectContent.getUser().getId(), featureValue.getId()).isActive()){
						onlyHeaders = false;
						//add feature header
						if(!headerAdded){
							listFeatures.add(new SectionListObject(true,feature));
							headerAdded = true;
						}
						//add featurevalue item 
						listFeatures.add(new SectionListObject(false,featureValue));
					}
				}
			}
		}
		//se no tem nenhuma feature
		if(onlyHeaders) listFeatures.clear();
		return listFeatures;
	}

	/**
	 * Looks views up again on every call. A header is inflated each time but attached only when
	 * the list has none, so repeated calls never stack headers.
	 */
	public void setListUserFeatureValues(){
		View rootView = getRootView();

		mLayoutFeatures = (RelativeLayout)rootView.findViewById(R.id.layout_features);
		mListViewUserFeatureValues = (ListView)rootView.findViewById(R.id.listview_features);
		mTextViewEmptyListFeatures = (TextView)rootView.findViewById(R.id.textview_empty_list_features);

		//Header View for the listview
		mHeaderView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_header_user, null);
		ImageView imageViewThumbUser = (ImageView)mHeaderView.findViewById(R.id.imageview_user_thumb);
		TextView textViewNameUser = (TextView)mHeaderView.findViewById(R.id.textview_user_name);
		imageViewThumbUser.setImageResource(R.drawable.float_point);
		textViewNameUser.setText("");
		//header height in pixels from the dimension resource
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.header_user_height));
		mHeaderView.setLayoutParams(params);
		if(mListViewUserFeatureValues.getHeaderViewsCount()==0)
			mListViewUserFeatureValues.addHeaderView(mHeaderView);
		setHeaderUser();

		mListUserFeatureValues = loadLists();
		mListUserFeatureValuesAdapter = new ListFeatureAdapter(getActivity(), mListUserFeatureValues);
		mListViewUserFeatureValues.setAdapter(mListUserFeatureValuesAdapter);
		mTextViewEmptyListFeatures.setVisibility(mListUserFeatureValues.size() == 0 ? View.VISIBLE : View.GONE);
		registerForContextMenu(mListViewUserFeatureValues);

		mListViewUserFeatureValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header rows count in list positions, so position 0 is the user header, and
				// tapping it opens the account context menu.
				if(position == 0){
					mListViewUserFeatureValues.showContextMenuForChild(view);
				}

			}
		});
	}

	/**
	 * Does nothing when logged out. A non-null facebookId selects the Facebook graph picture URL;
	 * otherwise the user's pictureUrl is appended to the fixed server address.
	 */
	public void setHeaderUser(){
		if(isLogged()){
			String url = "";
			if(ApplicationBundle.projectContent.getUser().getFacebookId()!=null)
				url = getResources().getString(R.string.url_facebook_graph)+ApplicationBundle.projectContent.getUser().getFacebookId()+getResources().getString(R.string.facebook_graph_picture_big);
			else url = "http://app-server.example"+ApplicationBundle.projectContent.getUser().getPictureUrl();
			imageLoader.DisplayImage(url, (ImageView)mHeaderView.findViewById(R.id.imageview_user_thumb));
			((TextView)mHeaderView.findViewById(R.id.textview_user_name)).setText(ApplicationBundle.projectContent.getUser().getName());
		}
	}

	/**
	 * The empty text view is shown automatically while the adapter has no rows; item clicks are
	 * accepted but do nothing, since rows act through onFriendClickListener.
	 */
	public void setListFriends() {
		View rootView = getRootView();

		mLayoutFriends = (RelativeLayout)rootView.findViewById(R.id.layout_friends);
		mTextViewEmptyListFriends = (TextView)rootView.findViewById(R.id.textview_empty_list_friends);

		mListViewFriends = (PullToRefreshListView)rootView.findViewById(R.id.listview_friends);
		mListViewFriends.setEmptyView(mTextViewEmptyListFriends);
		mListFriendsAdapter = new ListFriendsAdapter(getActivity(), onFriendClickListener);

		mListViewFriends.setAdapter(mListFriendsAdapter);
		mListViewFriends.setOnRefreshListener(onRefreshListener);
		mListViewFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

	}

	/**
	 * The object is a Friend from the friends list or the current User from the context menu. The
	 * hook lets the child's send task report back through mUpdateUserFeatureValueListener, so this
	 * list is rebuilt after edits.
	 */
	public void openViewUserFeaturesValues(Object object, String title){
		tabSelectedSaved = tabSelected;
		addFragmentToStack(new ViewEditUserFeaturesFragment(mDelegate,object, new ViewEditUserFeaturesFragment.OnReturningUserFeatureValueUpdateListener() {
			@Override
			public void onReturningUserFeatureValueUpdate(SendUserFeatureValuesTask task) {
				task.setOnUserFeatureValueUpdatedListener(mUpdateUserFeatureValueListener);
			}
		},title), title);
	}


	/**
	 * Opens a progress dialog that is closed here only on failure; on success it stays open until
	 * sendUser's callback closes it.
	 */
	public void meRequest(Session session){
		initNewProgressDialog(getResources().getString(R.string.dialog_download_project_content_title), getResources().getString(R.string.dialog_download_project_content_text));
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// Needs both a profile and a still-active session. A fresh User replaces any
				// current one, email stays empty when the graph omitted it, and the session's
				// access token makes isLogged true.
				if (user != null && Session.getActiveSession()!=null) {
					String name = user.getName();
					String email = "";
					if(user.asMap().containsKey("email"))
						email = user.asMap().get("email").toString();
					String birth = user.getBirthday();
					Log.e("Teste facebook:", "DataNasc: "+user.getInnerJSONObject().toString());
					String id = user.getId();
					ApplicationBundle.projectContent.setUser(new User());
					ApplicationBundle.projectContent.getUser().setAccessToken(Session.getActiveSession().getAccessToken());
					ApplicationBundle.projectContent.getUser().setName(name);
					ApplicationBundle.projectContent.getUser().setEmail(email);
					ApplicationBundle.projectContent.getUser().setFacebookId(id);
					ApplicationBundle.projectContent.getUser().setBirth(birth);
					showHideLogin(false);
					sendUser(ApplicationBundle.projectContent.getUser());
				}else{
					showHideLogin(true);
					finalizeDialogIfExists();
				}
			}
		}).executeAsync();
	}

	/**
	 * After the server responds, the data and tabs are built and the dialog opened by meRequest is
	 * closed.
	 */
	public void sendUser(User u) {

		SendUserTask task = new SendUserTask(getActivity(), new SendUserTask.OnUserContentLoadedListener() {

			@Override
			public void onUserContentLoaded() {
				setData();
				finalizeDialogIfExists();
			}
		}, u);

		task.execute();

	}

	/**
	 * Three cases: already logged in, then show data; an open Facebook session, then fetch the
	 * profile with a logout button; otherwise a login button, and a saved email user is replayed
	 * if present.
	 */
	private void updateView() {
		if (isLogged()) {
			showHideLogin(false);
			setData();
		} 
		else {
			Session session = Session.getActiveSession();
			if (session != null && (session.isOpened())) {
				buttonLoginLogoutFacebook.setText(R.string.logout);
				buttonLoginLogoutFacebook.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) { onClickLogout(); }
				});
				meRequest(session);
				showHideLogin(false);
			} else {
				buttonLoginLogoutFacebook.setText(R.string.login);
				buttonLoginLogoutFacebook.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) { onClickLoginFacebook(); }
				});
				// Returns true as soon as a saved user is found, before the login result; the
				// panel is hidden while doLogin's callback decides.
				boolean authenticated = authenticateWithEmail();
				showHideLogin(!authenticated);
			}
		}
	}

	/**
	 * True only with a user whose Facebook access token or auth token is non-empty; example: a
	 * user with only email and password set and both tokens null gives false.
	 */
	public boolean isLogged(){
		return ApplicationBundle.projectContent.getUser()!=null &&
				((ApplicationBundle.projectContent.getUser().getAccessToken()!=null && ApplicationBundle.projectContent.getUser().getAccessToken().length()>0)
						|| (ApplicationBundle.projectContent.getUser().getAuthToken()!= null && ApplicationBundle.projectContent.getUser().getAuthToken().length()>0));
	}

	/**
	 * Order matters: the saved user is cleared first so updateView cannot replay it, the Facebook
	 * session closes, views, database and caches are wiped, the user is nulled, and updateView
	 * then finds neither a user nor an open session.
	 */
	private void onClickLogout() {
		Utilities.clearPreference(getActivity(), "user");
		//Facebook logout
		callFacebookLogout(getActivity());

		//Update View, user disconnected
		((ImageView)mHeaderView.findViewById(R.id.imageview_user_thumb)).setImageResource(R.drawable.default_avatar);
		mListViewUserFeatureValues.removeHeaderView(mHeaderView);
		mListViewUserFeatureValues.removeAllViewsInLayout();
		mListUserFeatureValuesAdapter.clearAll();
		mListFriendsAdapter.clearAll();

		mListUserFeatureValuesAdapter = null;
		mHeaderView = null;

		//clear all user data
		AccessDataSource source = new AccessDataSource(getActivity());
		source.deleteAllUserData();
		source.close();

		ApplicationBundle.projectContent.getListFriend().clear();
		ApplicationBundle.projectContent.getListUserFeatureValue().clear();
		ApplicationBundle.listFriendFromContact = null;
		ApplicationBundle.listContactFriendNotUsingApp = null;
		ApplicationBundle.listFriendFromFacebook = null;
		ApplicationBundle.listFacebookFriendsNotUsingApp = null;

		ApplicationBundle.projectContent.setUser(null);
		tabSelected = FRAGMENT_LIST_USER_FEATURE_VALUES;
		tabSelectedSaved = FRAGMENT_LIST_USER_FEATURE_VALUES;
		getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		updateView();
	}

	/**
	 * An existing session that is neither opened nor closed is opened with read permissions; any
	 * other case opens a new active session and lets it show login UI.
	 */
	private void onClickLoginFacebook() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setCallback(this).setPermissions(Arrays.asList("user_birthday,email")));
		} else {
			Session.openActiveSession(getActivity(), this, true,this);
		}
	}

	/**
	 * With no active session, one is created only to clear stored token information. The active
	 * session is then cleared to null and cookies removed, so onStop and onActivityResult see no
	 * session until one is set again.
	 */
	public void callFacebookLogout(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			session = new Session(context);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		Utility.clearFacebookCookies(getActivity());
		showHideLogin(true);
	}

	/**
	 * The "user" preference holds a User as JSON; an empty string means none is saved. The stored
	 * email and password are replayed through doLogin.
	 */
	public boolean authenticateWithEmail(){
		boolean authenticated = false;
		String userString = Utilities.retrieveFromPreferences(getActivity(), "user");
		if(!userString.equals("")){
			Gson g = new Gson();
			User user = g.fromJson(userString, User.class);
			doLogin(user.getEmail(), user.getPass());
			authenticated = true;
		}
		return authenticated;
	}

	/**
	 * An opened session fetches the profile only while the fragment is attached, because meRequest
	 * uses resources and the activity; any other state shows the login panel.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (session.isOpened()) {
			if(this.isAdded())
				meRequest(session);
		} else {
			showHideLogin(true);
		}
	}

}
