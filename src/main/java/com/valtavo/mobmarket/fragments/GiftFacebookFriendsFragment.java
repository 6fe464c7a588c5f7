/*
 * Shows the signed-in user's active feature values, a friends list and a second friends list on
 * three action-bar tabs, with a login panel whenever no user exists. A user arrives either by
 * email and password through LoginTask, or through the Facebook SDK session: SessionStatusCallback
 * reacts to an opened session with meRequest, which builds a User in
 * ApplicationBundle.projectContent and uploads it with SendUserTask. Both paths end in setData,
 * which builds the lists once through setAllData and refreshes them in place afterwards.
 * ApplicationBundle.projectContent holds the user and feature data that every list reads, and a
 * static ProgressDialog is shared by all progress steps. Pushed child fragments report back
 * through flags read in onResumeFragment.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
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
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.valtavo.mobmarket.database.AccessDataSource;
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
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.lists.ListFeature;
import com.valtavo.mobmarket.models.lists.ListFeatureValue;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.utils.Utilities;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Silences the lint check for fragments without a no-argument constructor; the only constructor
 * here takes a delegate and a title.
 */
@SuppressLint("ValidFragment")
public class GiftFacebookFriendsFragment extends BaseFragment implements ActionBar.TabListener, MenuItem.OnActionExpandListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener, View.OnClickListener{

    //tabs
    public static final int FRAGMENT_LIST_USER_FEATURE_VALUES   = 0;
    /**
     * These values are compared with ActionBar.Tab.getPosition() in onTabSelected, so the tabs
     * must be added in this order: feature values at 0, friends at 1, the second friends list at
     * 2.
     */
    public static final int FRAGMENT_LIST_FRIEND                = 1;
    public static final int FRAGMENT_LIST_FACEBOOK_FRIENDS      = 2;
    public static final int FRAGMENT_LOGIN                      = 3; 
    
    
    /**
     * Login panel views; the panel's visibility is switched only through showHideLogin.
     */
    LinearLayout mLayoutLoginPanel;
    EditText editTextEmail, editTextPass;
    Button buttonDoLogin, buttonDoSignup;
    
    private Button                  buttonLoginLogoutFacebook;
    
    /**
     * Set by signupEditProfile before a SignupEditFragment is pushed, then read and reset in
     * onResumeFragment when this fragment comes back.
     */
    boolean                         mResumingFromSignupOrEditProfile    = false; 
    
    /**
     * Static, so one dialog reference is shared by every instance; meRequest and doLogin dismiss
     * any previous dialog before storing a new one here.
     */
    private static ProgressDialog   dialog;
    
    RelativeLayout                  mLayoutFeatures;
    ListView                        mListViewUserFeatureValues;
    /**
     * Sectioned rows produced by loadLists; the field is replaced with a fresh list on every
     * reload and handed to the adapter.
     */
    ArrayList<SectionListObject>    mListUserFeatureValues;
    ListFeatureAdapter              mListUserFeatureValuesAdapter;
    TextView                        mTextViewEmptyListFeatures;
    /**
     * Header row added to the features list, so it sits at adapter position 0 and is what the
     * context menu reacts to.
     */
    View                            mHeaderView;
    
        
    RelativeLayout              mLayoutFriends;
    PullToRefreshListView       mListViewFriends;
    ListFriendsAdapter          mListFriendsAdapter;
    TextView                    mTextViewEmptyListFriends;
    
    RelativeLayout              mLayoutFacebookFriends;
    PullToRefreshListView       mListViewFacebookFriends;
    TextView                    mTextViewEmptyListFacebookFriends;
    
    /**
     * Position of the visible tab, updated in onTabSelected only while a user exists, and in
     * onTabReselected; tabSelectedSaved keeps a copy taken before a child fragment is pushed.
     */
    public                      int tabSelected;
    int                         tabSelectedSaved;
    
    /**
     * Search menu item supplied through setSearchView; it is shown only while the third tab is
     * selected.
     */
    MenuItem                    mSearchView;
    
    ImageLoader                 imageLoader;
    
    /**
     * Screen mode handed to SignupEditFragment, later used by onResumeFragment to choose between
     * refreshing the header and building the lists.
     */
    int                         mSignupEditProfileMode;
    
    private UiLifecycleHelper uiHelper;
    
    /**
     * A single callback instance, so the add in onStart and the remove in onStop act on the same
     * object.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    
    /**
     * Filled from ApplicationBundle.projectContent in the constructor; loadLists iterates
     * mListFeature rather than the project's feature list.
     */
    ListFeature                 mListFeature;
    ListFeatureValue            mListFeatureValue;
    
    /**
     * Reads ApplicationBundle.projectContent immediately, so project content must already be
     * loaded when this fragment is constructed.
     */
    public GiftFacebookFriendsFragment(AddFragmentToStackDelegate delegate, String title) {
        super(delegate, R.layout.fragment_gift, title);
        setHasOptionsMenu(true);
        mListFeature = new ListFeature();
        mListFeature.addAll(ApplicationBundle.projectContent.getListFeature());
        mListFeatureValue = new ListFeatureValue();
        mListFeatureValue.addAll(ApplicationBundle.projectContent.getListFeatureValue());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
    	
        super.onCreateView(inflater, container, savedInstanceState);
        
        // The same float_point drawable is used as the loader's placeholder and as the header
        // image set before a user picture loads.
        imageLoader                     = new ImageLoader(getActivity(), R.drawable.float_point);
        
        View roowView                   = getRootView();
        this.mLayoutLoginPanel          = (LinearLayout) roowView.findViewById(R.id.login_panel);
        this.editTextEmail              = (EditText) roowView.findViewById(R.id.edittext_email);
        this.editTextPass               = (EditText) roowView.findViewById(R.id.edittext_pass);
        this.buttonDoLogin              = (Button)  roowView.findViewById(R.id.button_login);
        this.buttonDoSignup             = (Button)  roowView.findViewById(R.id.button_signup);
        // Both buttons route to onClick, which tells them apart by view id.
        this.buttonDoLogin.setOnClickListener(GiftFacebookFriendsFragment.this);
        this.buttonDoSignup.setOnClickListener(GiftFacebookFriendsFragment.this);
        
        this.buttonLoginLogoutFacebook = (Button) roowView.findViewById(R.id.authButton);
        
     // start Facebook Login
        Session session = Session.getActiveSession();
        // Only when no session is active yet: restore one from the saved bundle if possible,
        // otherwise create a fresh one, and make it the active session.
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(getActivity(), null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(getActivity());
            }
            Session.setActiveSession(session);
            // CREATED_TOKEN_LOADED means a cached token was found, so the session is opened
            // without showing login UI; once it opens, statusCallback starts meRequest.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }
        
        return roowView;
    }
    
    /**
     * Switches the Facebook button between a logout action and a login action according to the
     * session state, and hides the login panel only when the session is open. Expects an active
     * session to exist.
     */
    private void updateView() {
        Session session = Session.getActiveSession();

        if (session.isOpened()) {
            buttonLoginLogoutFacebook.setText(R.string.logout);
            buttonLoginLogoutFacebook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) { onClickLogout(); }
            });
            showHideLogin(false);
        } else {
            buttonLoginLogoutFacebook.setText(R.string.login);
            buttonLoginLogoutFacebook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) { onClickLogin(); }
            });
            showHideLogin(true);
        }
    }
    
    @Override
    public void onStart() {
        // Registering in onStart and removing in onStop means session changes reach this fragment
        // only while it is started.
        super.onStart();
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().addCallback(statusCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().removeCallback(statusCallback);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Hands the login activity's result to the session so that a pending open can complete;
       // this requires an active session.
       Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Stores the session in the bundle so that Session.restoreSession in onCreateView can
        // rebuild it after the fragment is recreated.
        Session.saveSession(session, outState);
    } 
     
    /**
     * An opened session triggers the profile request only while the fragment is attached, because
     * meRequest needs getActivity() and getResources(). Any state that is not open, including a
     * closed session, shows the login panel.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Respond to session state changes
            if (session.isOpened()) {
                if(GiftFacebookFriendsFragment.this.isAdded())
                    meRequest(session);
            } else {
                showHideLogin(true);
            }
            
        }
    }
    
    @Override
    public void onResumeFragment() {
        // Coming back from SignupEditFragment: edit mode only reloads the header, while signup
        // mode builds or refreshes the lists, and only if the signup produced a user.
        if(mResumingFromSignupOrEditProfile){
            switch (this.mSignupEditProfileMode) {
            case SignupEditFragment.SCREEN_MODE_EDIT:
                setHeaderUser();
                break;
            case SignupEditFragment.SCREEN_MODE_SIGNUP:
                if(ApplicationBundle.projectContent.getUser() != null){
                    setData();
                }
                break;

            default:
                break;
            }
            // Reset so that the next resume, for example after returning from a user view, takes
            // the tab-restoring branch.
            mResumingFromSignupOrEditProfile = false;
            
        } else {
            // Restores the tab saved by openViewUserFeaturesValues, but only when the action bar
            // is in tab navigation mode.
            if(getSherlockActivity().getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
                getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(tabSelectedSaved);
        }
        super.onResumeFragment();
    }
    
    /**
     * A session that is neither opened nor closed (for example freshly created) can still be
     * opened in place. A closed session cannot be reopened, and after callFacebookLogout there is
     * no active session at all, so openActiveSession creates a new one with login UI allowed.
     */
    private void onClickLogin() {
        
        Session session = Session.getActiveSession();
        
        if (session != null && !session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
        } else {
            Session.openActiveSession(getActivity(), this, true, statusCallback);
        }
    }
    
    public void showHideLogin(boolean visible){
        // GONE removes the panel from the layout; the list layouts underneath are not touched.
        this.mLayoutLoginPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ListView view = (ListView)v;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position;
        // Position 0 is the header added in setListUserFeatureValues, so only the user header
        // produces a menu; the other rows get none.
        if (position == 0) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.context_menu_email_user, menu);
            super.onCreateContextMenu(menu, v, menuInfo); 
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Actions for the header menu: view the user's own features, edit the profile in
        // SignupEditFragment, or log out.
        switch (item.getItemId()) {
            case R.id.action_edit_user:
                openViewUserFeaturesValues(ApplicationBundle.projectContent.getUser(), getResources().getString(R.string.label_edit_profile));
                return true;
            case R.id.action_edit_profile:
                signupEditProfile(R.string.label_edit_profile, SignupEditFragment.SCREEN_MODE_EDIT);
                return true;
            case R.id.action_logout:
                onClickLogout();
                return true;
        }
        return super.onContextItemSelected(item);
    }
    
    public void signupEditProfile(int title, int screenMode){
        
        // Both fields are set before the push so that onResumeFragment knows what to refresh when
        // SignupEditFragment is popped.
        this.mResumingFromSignupOrEditProfile   = true;
        this.mSignupEditProfileMode             = screenMode; 
        
        addFragmentToStack(new SignupEditFragment(mDelegate, getResources().getString(title), screenMode), 
                getResources().getString(title));
    }
    
    /**
     * Clears the stored "user" preference, the Facebook session and the local user tables, then
     * nulls the user, which makes onTabSelected show the login panel from then on. The lists
     * already built are left as they are.
     */
    private void onClickLogout() {
        Utilities.clearPreference(getActivity(), "user");
        callFacebookLogout(getActivity());
        AccessDataSource mDataSource    = new AccessDataSource(getActivity());
        mDataSource.deleteAllUserData();
        mDataSource.close();
        ApplicationBundle.projectContent.setUser(null);
    }
    public void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        // With no active session, a temporary one is created only so that
        // closeAndClearTokenInformation clears any cached token.
        if (session != null) {

            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {

            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
        // Afterwards no session is active; onClickLogin handles this by taking its
        // openActiveSession branch.
        Session.setActiveSession(null);
        Utility.clearFacebookCookies(getActivity());
        showHideLogin(true);
        
    }
    
    /**
     * Reuses a session that is neither opened nor closed and asks for the "basic_info" permission;
     * otherwise a new session is opened with login UI allowed. Expects an active session to exist.
     */
    public void openActiveSession() {
        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("basic_info")).setCallback(statusCallback));
        } else {
            Session.openActiveSession(getActivity(), true, statusCallback);
        }
    }
    
    public void meRequest(Session session){
        finalizeDialogIfExists();
        // The dialog covers both the profile request and the user upload. It is dismissed from the
        // SendUserTask callback in sendUser, or below when no profile comes.
        dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.dialog_download_project_content_title), getResources().getString(R.string.dialog_download_project_content_text));
        // Runs asynchronously; the callback fires after the request completes, so the dialog shown
        // above stays up until sendUser finishes or no profile is returned.
        Request.newMeRequest(session, new Request.GraphUserCallback(){
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if(user != null){
                    String nome = user.getName();
                    // Stays empty when the profile map has no "email" key, so the User can carry
                    // an empty email.
                    String email = "";
                    if (user.asMap().containsKey("email"))
                        email = user.asMap().get("email").toString();
                    String id = user.getId();
                    
                    // Replaces any previous user; the token is read from the active session, which
                    // is the one that produced this profile.
                    ApplicationBundle.projectContent.setUser(new User());
                    ApplicationBundle.projectContent.getUser().setAccessToken(Session.getActiveSession().getAccessToken());
                    ApplicationBundle.projectContent.getUser().setName(nome);
                    ApplicationBundle.projectContent.getUser().setEmail(email);
                    ApplicationBundle.projectContent.getUser().setFacebookId(id);
                    
                    sendUser(ApplicationBundle.projectContent.getUser());
                    
                    showHideLogin(false);
                } else {
                    showHideLogin(true);
                    finalizeDialogIfExists();
                }
            }
        }).executeAsync();
    }
    
    /**
     * Builds both list sections from the root view, then shows the features layout and hides the
     * others. INVISIBLE keeps their space in the layout. Both tab fields are reset to the features
     * tab at 0.
     */
    public void setAllData(){
        setListUserFeatureValues();
        setListFriends();
        this.mLayoutFeatures.setVisibility(View.VISIBLE);
        this.mLayoutFriends.setVisibility(View.INVISIBLE);
        this.mLayoutFacebookFriends.setVisibility(View.INVISIBLE);
        tabSelected = FRAGMENT_LIST_USER_FEATURE_VALUES;
        tabSelectedSaved = FRAGMENT_LIST_USER_FEATURE_VALUES;
    }
    
    public void sendUser(User user){
        
        System.out.println("Sending User");
        // The listener runs when the upload finishes; it builds or refreshes the lists through
        // setData, then dismisses the dialog opened in meRequest.
        SendUserTask   sendUserTask = new SendUserTask(getActivity(),
                new SendUserTask.OnUserContentLoadedListener() {
                    @Override
                    public void onUserContentLoaded() {
                        setData();
                        finalizeDialogIfExists();
                    }
                },
                user
            );
        sendUserTask.execute();
        
    }
    
    /**
     * A null features adapter means the lists were never built, so everything is created.
     * Otherwise the header, both lists and the features' empty-list text are refreshed in place,
     * as the user may have changed. This relies on setAllData having created the friends adapter
     * together with the features adapter.
     */
    public void setData(){
        if(this.mListUserFeatureValuesAdapter != null){
            setHeaderUser();
            this.mListUserFeatureValues = loadLists();
            this.mListUserFeatureValuesAdapter.updateList(this.mListUserFeatureValues);
            this.mTextViewEmptyListFeatures.setVisibility(this.mListUserFeatureValues.size() == 0 ? View.VISIBLE : View.GONE);
            this.mListFriendsAdapter.notifyDataSetChanged();
        } else {
            setAllData();
        }
    }
    
    /**
     * Wires the friends list to a new ListFriendsAdapter and the shared pull-to-refresh listener.
     * It also looks up the second friends layout and list, giving that list an empty view and a
     * keyboard-hiding scroll listener. Must run after the root view exists.
     */
    public void setListFriends(){
        View viewGroup                          = getRootView();
        this.mLayoutFriends                     = (RelativeLayout) viewGroup.findViewById(R.id.layout_friends);
        this.mTextViewEmptyListFriends          = (TextView) viewGroup.findViewById(R.id.textview_empty_list_friends);
        this.mListViewFriends                   = (PullToRefreshListView) viewGroup.findViewById(R.id.listview_friends);
        this.mListViewFriends.setEmptyView(this.mTextViewEmptyListFriends);
        this.mListFriendsAdapter                = new ListFriendsAdapter(getActivity(), null);
        this.mListViewFriends.setAdapter(this.mListFriendsAdapter);
        this.mListViewFriends.setOnRefreshListener(onRefreshListener);
        this.mListViewFriends.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition resolves the row through the list's adapter, so header rows
                // added by the pull-to-refresh list are accounted for before the object is passed
                // on.
                openViewUserFeaturesValues(parent.getItemAtPosition(position), getResources().getString(R.string.label_friend));
            }
        });
        
        
        
        this.mLayoutFacebookFriends                     = (RelativeLayout) viewGroup.findViewById(R.id.layout_facebook_friends);
        this.mTextViewEmptyListFacebookFriends          = (TextView) viewGroup.findViewById(R.id.textview_empty_list_facebook_friends);
        this.mListViewFacebookFriends                   = (PullToRefreshListView) viewGroup.findViewById(R.id.listview_facebook_friends);
        this.mListViewFacebookFriends.setEmptyView(this.mTextViewEmptyListFacebookFriends);
        
        this.mListViewFacebookFriends.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Called on every scroll state change, including the start of a scroll, so the
                // keyboard closes as soon as the user scrolls.
                hideKeyboard();
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        
    }

    /**
     * Opens a request dialog addressed to one Facebook id. The message joins three strings with
     * single spaces, for example prefix "Try", app name "X" and suffix "now" give "Try X now".
     * Needs an open active session.
     */
    private void sendRequestDialog(String facebookId) {
        Bundle params = new Bundle();
        params.putString("message", 
                getResources().getString(R.string.invite_message_prefix)
                + " "
                + getResources().getString(R.string.app_name)
                + " "
                + getResources().getString(R.string.invite_message_sufix)
        );
        
        params.putString("redirect_uri", "http://redirect.example/");
        params.putString("to", facebookId);

        WebDialog requestsDialog = (
            new WebDialog.RequestsDialogBuilder(getActivity(),
                Session.getActiveSession(),
                params)).build();
        requestsDialog.show();
    }
    
    public void setListUserFeatureValues(){
        View viewGroup                          = getRootView();
        this.mLayoutFeatures                    = (RelativeLayout) viewGroup.findViewById(R.id.layout_features);
        this.mListViewUserFeatureValues         = (ListView) viewGroup.findViewById(R.id.listview_features);
        this.mTextViewEmptyListFeatures         = (TextView) viewGroup.findViewById(R.id.textview_empty_list_features);
        
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the inflated view has no list layout params; they are set
        // explicitly below with the header_user_height dimension.
        this.mHeaderView = li.inflate(R.layout.listview_header_user, null);
        
        ImageView imageViewThumbUser = (ImageView) this.mHeaderView.findViewById(R.id.imageview_user_thumb);
        TextView textViewNameUser = (TextView) this.mHeaderView.findViewById(R.id.textview_user_name);
        imageViewThumbUser.setImageResource(R.drawable.float_point);
        textViewNameUser.setText("");
        
        AbsListView.LayoutParams params                    = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.header_user_height)
        );
        this.mHeaderView.setLayoutParams(params);
        // The header is added before setAdapter, which older ListView versions require;
        // setHeaderUser then fills it if a user exists.
        this.mListViewUserFeatureValues.addHeaderView(this.mHeaderView);
        setHeaderUser();
        
        this.mListUserFeatureValues             = loadLists();
        this.mListUserFeatureValuesAdapter      = new ListFeatureAdapter(getActivity(), this.mListUserFeatureValues);
        this.mListViewUserFeatureValues.setAdapter(this.mListUserFeatureValuesAdapter);
        // The empty text depends only on the row count; the header row is not counted.
        this.mTextViewEmptyListFeatures.setVisibility(this.mListUserFeatureValues.size() == 0 ? View.VISIBLE : View.GONE);
        
        // Registering the list routes long presses through onCreateContextMenu, and a tap on the
        // header opens the same menu.
        registerForContextMenu(mListViewUserFeatureValues);
        this.mListViewUserFeatureValues.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header row opens the user context menu
                if(position == 0)
                    mListViewUserFeatureValues.showContextMenuForChild(view);
            }
        });
        
    }
    
    /**
     * Facebook users get a graph picture URL built from the url_facebook_graph prefix, the id and
     * the big-picture suffix; other users get the server picture path appended to a fixed host.
     * With no user the header is left unchanged. Needs mHeaderView, so setListUserFeatureValues
     * must have run first.
     */
    public void setHeaderUser(){
        if(ApplicationBundle.projectContent.getUser() != null){
            String url;
            if(ApplicationBundle.projectContent.getUser().getFacebookId() != null){
                url = getResources().getString(R.string.url_facebook_graph) 
                    + ApplicationBundle.projectContent.getUser().getFacebookId()
                    + getResources().getString(R.string.facebook_graph_picture_big);
            } else {
                url = "http://images.example" 
                    + ApplicationBundle.projectContent.getUser().getPictureUrl();
            }
            
            imageLoader.DisplayImage(url, 
                    (ImageView) this.mHeaderView.findViewById(R.id.imageview_user_thumb));
            ((TextView) this.mHeaderView.findViewById(R.id.textview_user_name))
                .setText(ApplicationBundle.projectContent.getUser().getName());
        }
    }
    
    /**
     * For each feature, gathers that feature's values and keeps only those for which the current
     * user has an active user-feature-value. A feature's header row is inserted once, just before
     * its first kept value. Example: feature A with a1 active and a2 inactive, and feature B with
     * nothing active, gives [header A, a1]. Requires a non-null user, since its id is read for
     * every value.
     */
    public ArrayList<SectionListObject> loadLists() {
        ArrayList<SectionListObject> listFeatures   = new ArrayList<SectionListObject>();
        boolean                      onlyHeaders    = true;
        for (Feature feature : mListFeature) {
            int featureId               = feature.getId();
            ListFeatureValue listTemp   = new ListFeatureValue();
            listTemp.addAll(ApplicationBundle.projectContent.getListFeatureValue().getListByFeature(featureId));
            boolean headerAdded         = false;
            for (FeatureValue featureValue : listTemp) {
                if(ApplicationBundle.projectContent.getListUserFeatureValue().existUserFeatureValueInListByUser(ApplicationBundle.projectContent.getUser().getId(), 
                        featureValue.getId())){
                    if(ApplicationBundle.projectContent.getListUserFeatureValue().getUserFeatureValueByUserAndFeature(ApplicationBundle.projectContent.getUser().getId(), 
                            featureValue.getId()).isActive()){
                        onlyHeaders = false;
                        if(!headerAdded){
                            listFeatures.add(new SectionListObject(true, feature));
                            headerAdded = true;
                        }
                        listFeatures.add(new SectionListObject(false, featureValue));
                    }
                }
            }
        }
        //evita o titulo ficar sem texto
        if(onlyHeaders)
            listFeatures.clear();
        return listFeatures;
    }
    
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Search visibility follows the tab even when no user exists.
        if(this.mSearchView != null)
            this.mSearchView.setVisible(tab.getPosition() == FRAGMENT_LIST_FACEBOOK_FRIENDS);
        // Without a user only the login panel changes and tabSelected keeps its old value.
        if(ApplicationBundle.projectContent.getUser() != null){
            this.tabSelected = tab.getPosition();
            
            // Each layout is null until setAllData has run, so every visibility change is guarded.
            if(this.mLayoutFeatures != null){
                this.mLayoutFeatures.setVisibility(tab.getPosition() == FRAGMENT_LIST_USER_FEATURE_VALUES ? View.VISIBLE : View.INVISIBLE);
            }
            
            if(this.mLayoutFriends != null){
                this.mLayoutFriends.setVisibility(tab.getPosition() == FRAGMENT_LIST_FRIEND ? View.VISIBLE : View.INVISIBLE);
            }
            
            if(this.mLayoutFacebookFriends != null){
                this.mLayoutFacebookFriends.setVisibility(tab.getPosition() == FRAGMENT_LIST_FACEBOOK_FRIENDS ? View.VISIBLE : View.INVISIBLE);
            }
            
            // Both friends tabs refresh the same mListFriendsAdapter.
            if(tab.getPosition() == FRAGMENT_LIST_FRIEND){
                if(this.mListFriendsAdapter != null)
                   this.mListFriendsAdapter.notifyDataSetChanged();
                
            } else if(tab.getPosition() == FRAGMENT_LIST_FACEBOOK_FRIENDS){
                if(this.mListFriendsAdapter != null)
                   this.mListFriendsAdapter.notifyDataSetChanged();
            }
            showHideLogin(false);
        } else {
            showHideLogin(true);
        }
            
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Reselecting only records the position; layouts are already in the right state.
        this.tabSelected = tab.getPosition();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Saves the current tab for onResumeFragment, then pushes the view or edit fragment for the
     * given object, which may be the current User or a friend row. When that fragment hands back
     * its SendUserFeatureValuesTask, mUpdateUserFeatureValueListener is attached so completion
     * reloads the features list here.
     */
    public void openViewUserFeaturesValues(Object object, String title){
        tabSelectedSaved = this.tabSelected;
        addFragmentToStack(new ViewEditUserFeaturesFragment(mDelegate, object,
                new ViewEditUserFeaturesFragment.OnReturningUserFeatureValueUpdateListener() {
                    @Override
                    public void onReturningUserFeatureValueUpdate(SendUserFeatureValuesTask sendUserFeatureValuesTask) {
                       sendUserFeatureValuesTask.setOnUserFeatureValueUpdatedListener(mUpdateUserFeatureValueListener);
                    }
                },
                title
            ), 
        title);
    }
    
    @Override
    public void finalizeDialogIfExists(){
        // Only a showing dialog is dismissed and forgotten; a stored dialog that is no longer
        // showing keeps its reference.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
    }
    
    /**
     * Sets the "last updated" label to the current date and time in abbreviated form, then reloads
     * the current user's friends in the background. On completion the adapter is notified and both
     * lists end their refresh animation, since either list could have started it.
     */
    PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        
        @Override 
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL
            );
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            ReloadFriendsTask mReloadFriends = new ReloadFriendsTask(getActivity(), ApplicationBundle.projectContent.getUser(), new ReloadFriendsTask.OnReloadFriendsListener() {
                @Override
                public void onFriendsReloaded() {
                    mListFriendsAdapter.notifyDataSetChanged();
                    mListViewFriends.onRefreshComplete();
                    mListViewFacebookFriends.onRefreshComplete();
                }
            });
            mReloadFriends.execute();
        }
    };
    
    /**
     * Runs after a feature-value upload: rebuilds the sectioned rows, toggles the empty text,
     * swaps the adapter data and dismisses whatever dialog the static field holds.
     */
    SendUserFeatureValuesTask.OnUserFeatureValueUpdatedListener mUpdateUserFeatureValueListener = new SendUserFeatureValuesTask.OnUserFeatureValueUpdatedListener() {
        @Override
        public void onUserFeatureValueUpdated() {
            mListUserFeatureValues = loadLists();
            if(mListUserFeatureValues.size() == 0)
                mTextViewEmptyListFeatures.setVisibility(View.VISIBLE);
            else
                mTextViewEmptyListFeatures.setVisibility(View.GONE);
            mListUserFeatureValuesAdapter.updateList(mListUserFeatureValues);
            finalizeDialogIfExists();
        }
    };
    
    @Override
    public boolean onMenuItemActionExpand(com.actionbarsherlock.view.MenuItem menu) {
        // Returning true lets the search item expand and collapse normally.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(com.actionbarsherlock.view.MenuItem menu) {
        hideKeyboard();
        return true;
    }

    @Override
    public boolean onClose() {
        hideKeyboard();
        // Returning false keeps the SearchView's own close handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false leaves query handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
    
    /**
     * The owner must call this for onTabSelected to toggle search visibility; until then the null
     * check skips it.
     */
    public void setSearchView(MenuItem mSearchView){
        this.mSearchView = mSearchView;
    }

    @Override
    public void onClick(View v) {
        // Login reads both fields as typed and validates them in doLogin; signup pushes
        // SignupEditFragment in signup mode.
        switch (v.getId()) {
            case R.id.button_login:
                    String email = this.editTextEmail.getText().toString();
                    String pass = this.editTextPass.getText().toString();
                    doLogin(email, pass);
                break;
                
            case R.id.button_signup:
                signupEditProfile(R.string.label_edit_signup, SignupEditFragment.SCREEN_MODE_SIGNUP);
                break;
    
            default:
                break;
        }
        
    }
    
    /**
     * Checks run in order: an empty or invalid email shows the email toast, otherwise an empty
     * password shows the password toast, and only then is the login started. The locale is "pt"
     * when the default language contains "pt", otherwise "en"; for example "pt" gives "pt" and
     * "es" gives "en".
     */
    public void doLogin(String email, String pass){
        hideKeyboard();
        if(email.length() == 0 || !Utilities.isEmailValid(email)){
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_message_email_invalid), Toast.LENGTH_LONG).show();
        } else if (pass.length() == 0){
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_message_password_invalid), Toast.LENGTH_LONG).show();
        } else {
            User loginUser  = new User();
            loginUser.setPass(pass);
            loginUser.setEmail(email);
            loginUser.setLocale(Locale.getDefault().getLanguage().contains("pt") ? "pt" : "en");
            
            finalizeDialogIfExists();
            dialog = ProgressDialog.show(getActivity(), 
                   getResources().getString(R.string.dialog_download_project_content_title),
                   getResources().getString(R.string.dialog_login_progress)
               );
            
            LoginTask loginTask = new LoginTask(getActivity(), loginUser, 
                new LoginTask.OnLoginListener() {
                    @Override
                    public void onLoginDone(boolean loginSucess, int loginErrorCode) {
                        // The dialog is dismissed first on both outcomes. A failure shows the
                        // login error for the returned code, and a success hides the panel and
                        // builds or refreshes the lists.
                        finalizeDialogIfExists();
                        if(!loginSucess){
                            createAndShowSimpleDialogForError(WebServiceData.API_ERROR_TYPE_LOGIN, loginErrorCode);
                        } else {
                            showHideLogin(false);
                            setData();
                        }
                    }
                }
            );
            loginTask.execute();
        }
    }
}
