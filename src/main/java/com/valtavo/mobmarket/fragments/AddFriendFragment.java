/*
 * Drives a screen for finding people to follow or invite, with up to three lists: a server-side
 * user search, the user's Facebook friends and the phone contacts. onCreateView creates the
 * adapters, binds the views through setView and then calls loadData. loadData fills static caches
 * in ApplicationBundle through async tasks unless they are already filled, then rebuilds each
 * sectioned list from those caches. The action-bar tabs switch which layout is visible and which
 * saved text the shared SearchView shows. Typing either queries the server or filters the current
 * tab's local adapter, and row clicks start follow or unfollow requests, email invites or Facebook
 * request dialogs.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.valtavo.mobmarket.domain.AppUserWithEmailsTask;
import com.valtavo.mobmarket.domain.AppUserWithTokenTask;
import com.valtavo.mobmarket.domain.FollowUnfollowTask;
import com.valtavo.mobmarket.domain.SearchUserWithTextTask;
import com.valtavo.mobmarket.items.ListContactsAdapter;
import com.valtavo.mobmarket.items.ListFacebookFriendsAdapter;
import com.valtavo.mobmarket.items.ListSearchUsersAdapter;
import com.valtavo.mobmarket.items.SectionListObject;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Contact;
import com.valtavo.mobmarket.models.FacebookFriend;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.SectionHeaderObject;
import com.valtavo.mobmarket.models.lists.ListContact;
import com.valtavo.mobmarket.models.lists.ListFacebookFriend;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.models.lists.ListSectionObject;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

/**
 * Fragment to search, follow and invite friends from users, facebook and contacts
 */
@SuppressLint("ValidFragment")
public class AddFriendFragment extends BaseFragment implements ActionBar.TabListener, MenuItem.OnActionExpandListener, SearchView.OnCloseListener, 
				SearchView.OnQueryTextListener, ListContactsAdapter.OnContactClickListener, ListFacebookFriendsAdapter.OnFacebookFriendClickListener, 
				ListSearchUsersAdapter.OnSearchUserClickListener, AbsListView.OnScrollListener {
	
	//Tab
	public static final int TAB_SEARCH_USER = 0, 
								TAB_FACEBOOK_LIST = 1, 
								TAB_CONTACTS = 2;
	
	/**
	 * mTabSelected is the position last reported by the action bar and is compared against the
	 * TAB_ constants. When the user has no Facebook id, position 1 means the contacts tab.
	 */
	public int mTabSelected, mTabSelectedSaved;
	
	//Search
	String searchTextUser = "", 
			searchTextFacebookFriend = "", 
			searchTextContacts = "";
	
	//Adapter lists
	ListContactsAdapter mAdapterContacts;
	/**
	 * Created only when the user's Facebook id passes the length check, so otherwise it stays
	 * null.
	 */
	ListFacebookFriendsAdapter mAdapterFacebookFriends;
	ListSearchUsersAdapter mAdapterFindUser;
	
	//Variables of layout
	RelativeLayout mLayoutContacts, 
					mLayoutFacebookFriends, 
					mLayoutSearchUsers;
	ListView 		mListViewContacts, 
					mListViewSearchUsers, 
					mListviewFacebookFriends;
	TextView 		mTextViewEmptyListSearchUsers, 
					mTextViewEmptyListContacts, 
					mTextViewEmptyListFacebookFriends;
	
	/**
	 * Injected from outside through setSearchView and may still be null when tabs change, which
	 * onTabSelected checks.
	 */
	SearchView mSearchView;
	
	/**
	 * Perform constructor of fragment
	 */
	public AddFriendFragment(AddFragmentToStackDelegate fragmentToStackDelegate, String title) {
		// The base class is given the layout id and produces the view later read back through
		// getRootView.
		super(fragmentToStackDelegate, R.layout.fragment_add_friend, title);
		// Needed so the search menu item's expand and collapse callbacks reach this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);
        
        View rootView = getRootView();
        
        //Set the adapter list view
        mAdapterContacts = new ListContactsAdapter(getActivity(), this);
        mAdapterFindUser = new ListSearchUsersAdapter(getActivity(), this);
        
        // String.valueOf((Object)null) is the four-character "null", so this test accepts only a
        // Facebook id of five or more characters. The same test is repeated wherever Facebook
        // lists are touched.
        if (ApplicationBundle.projectContent.getUser().getFacebookId() != null && 
        		ApplicationBundle.projectContent.getUser().getFacebookId().length() > String.valueOf((Object)null).length()) {
        	mAdapterFacebookFriends = new ListFacebookFriendsAdapter(getActivity(), this);
        }
        
        // The adapters must already exist here, because setView attaches them to the list views.
        setView(rootView);
        
        //Back job
        loadData();
        
        return rootView;
    }
	
	/**
	 * Set the view components
	 */
	public void setView(View rootView) {
		mListViewSearchUsers = (ListView) rootView.findViewById(R.id.listview_search_users);
		mListViewContacts = (ListView) rootView.findViewById(R.id.listview_contacts);
		mListviewFacebookFriends = (ListView) rootView.findViewById(R.id.listview_facebook_friends);
		
		mListViewSearchUsers.setOnScrollListener(this);
		mListViewContacts.setOnScrollListener(this);
		mListviewFacebookFriends.setOnScrollListener(this);
		
		mLayoutSearchUsers = (RelativeLayout) rootView.findViewById(R.id.layout_search_users);
		mLayoutContacts = (RelativeLayout) rootView.findViewById(R.id.layout_contacts);
		mLayoutFacebookFriends = (RelativeLayout) rootView.findViewById(R.id.layout_facebook_friends);
		
		mTextViewEmptyListSearchUsers = (TextView) rootView.findViewById(R.id.textview_empty_list_users);
		mTextViewEmptyListContacts = (TextView) rootView.findViewById(R.id.textview_empty_list_contacts);
		mTextViewEmptyListFacebookFriends = (TextView) rootView.findViewById(R.id.textview_empty_list_facebook_friends);
		
		mListViewSearchUsers.setEmptyView(mTextViewEmptyListSearchUsers);
		mListViewContacts.setEmptyView(mTextViewEmptyListContacts);
		mListviewFacebookFriends.setEmptyView(mTextViewEmptyListFacebookFriends);
		
		// This test hides the Facebook layout only for a null or empty id.
		if (ApplicationBundle.projectContent.getUser().getFacebookId() == null || 
				ApplicationBundle.projectContent.getUser().getFacebookId().length() == 0) {
			//Hide layout facebook
			mLayoutFacebookFriends.setVisibility(View.GONE);
		}
		
		//Set list in adapter
		mListViewSearchUsers.setAdapter(mAdapterFindUser);
		mListViewContacts.setAdapter(mAdapterContacts);
		
		if (ApplicationBundle.projectContent.getUser().getFacebookId() != null && 
        		ApplicationBundle.projectContent.getUser().getFacebookId().length() > String.valueOf((Object)null).length()) {
			mListviewFacebookFriends.setAdapter(mAdapterFacebookFriends);
        }
	}
	
	/**
	 * Starts job to load data
	 */
	public void loadData() {
		//Load the data
		loadContacts();
        
        if (ApplicationBundle.projectContent.getUser().getFacebookId() != null && 
        		ApplicationBundle.projectContent.getUser().getFacebookId().length() > String.valueOf((Object)null).length()) {
        	loadFacebookFriends();
        }
	}
	
	/**
	 * Load the user contacts async task
	 */
	public void loadContacts() {
		
		// The caches are static, so they outlive this fragment and later screens reuse them. A
		// reload happens only when either list is still null. Because the callback stores only
		// non-null results, a missing list makes the next call query the server again.
		if (ApplicationBundle.listFriendFromContact == null || ApplicationBundle.listContactFriendNotUsingApp == null) {
			AppUserWithEmailsTask appUserWithEmailsTask = new AppUserWithEmailsTask(getActivity(), 
					ApplicationBundle.projectContent.getUser(), new AppUserWithEmailsTask.OnAppUserWithEmailsListener() {
						
				@Override
				public void onAppUserWithEmailsTaskDone(boolean success, int searchErrorCode,
						ListFriend listFriend, ListContact listContact) {
					if (success) {
						
						if (listFriend != null) {
							ApplicationBundle.listFriendFromContact = new ListFriend();
							ApplicationBundle.listFriendFromContact.addAll(listFriend);
						}
						
						if (listContact != null) {
							ApplicationBundle.listContactFriendNotUsingApp = new ListContact();
							ApplicationBundle.listContactFriendNotUsingApp.addAll(listContact);
						} else {
							// A null contact list leaves its cache null and puts the no-contacts
							// message in the contacts empty view.
							TextView textViewEmptyListContacts = (TextView) getRootView().findViewById(R.id.textview_empty_list_contacts);
							textViewEmptyListContacts.setText(R.string.list_contacts_empty);
						}
						
						// setListContacts reads resources, which needs the fragment still attached
						// when the task finishes.
						if (isAdded()) {
							setListContacts();
						}
					}
				}
			});
			appUserWithEmailsTask.execute();
			
		} else {
			setListContacts();
		}
	}
	
	/**
	 * Fill the contacts sectioned list
	 */
	public void setListContacts() {
		// Builds the rows in two parts: app users come first with no header, then one header row
		// (flag true) followed by the contacts to invite. For example, 2 app users and 3 contacts
		// give 6 rows: friend, friend, header, contact, contact, contact. With no contacts to
		// invite, no header is added.
		ListSectionObject listSectionObject = new ListSectionObject(); 
		
		//Load contacts using app
		if (ApplicationBundle.listFriendFromContact != null && ApplicationBundle.listFriendFromContact.size() > 0) {
			for (Friend friend : ApplicationBundle.listFriendFromContact) {
				listSectionObject.add(new SectionListObject(false, friend));
			}
		}
		
		//Load contacts not using app
		if (ApplicationBundle.listContactFriendNotUsingApp != null && ApplicationBundle.listContactFriendNotUsingApp.size() > 0) {
			
			listSectionObject.add(new SectionListObject(true, 
					new SectionHeaderObject(getResources().getString(R.string.list_contacts_section_to_invite), 0)));
			
			for (Contact contact : ApplicationBundle.listContactFriendNotUsingApp) {
				listSectionObject.add(new SectionListObject(false, contact));
			}
		}
		
		mAdapterContacts.setListContacts(listSectionObject);
	}
	
	/**
	 * Load the user friends in facebook async task
	 */
	public void loadFacebookFriends() {
		
		// Follows the same cache-or-load rule as loadContacts, using the Facebook caches instead.
		if (ApplicationBundle.listFriendFromFacebook == null || ApplicationBundle.listFacebookFriendsNotUsingApp == null) {
			
			AppUserWithTokenTask.OnAppUserWithTokenListener onAppUserWithTokenListener = new AppUserWithTokenTask.OnAppUserWithTokenListener() {
				
				@Override
				public void onAppUserWithTokenTaskDone(boolean success,
						int searchErrorCode, ListFriend listFriend,
						ListFacebookFriend listFacebookFriend) {
					if (success) {
						
						if (listFriend != null) {
							ApplicationBundle.listFriendFromFacebook = new ListFriend();
							ApplicationBundle.listFriendFromFacebook.addAll(listFriend);
						}
						
						if (listFacebookFriend != null) {
							//Set the list of non app user
							ApplicationBundle.listFacebookFriendsNotUsingApp = new ListFacebookFriend();
							ApplicationBundle.listFacebookFriendsNotUsingApp.addAll(listFacebookFriend);
						} else {
							TextView textViewEmptyListFacebook = (TextView) getRootView().findViewById(R.id.textview_empty_list_facebook_friends);
							textViewEmptyListFacebook.setText(R.string.list_no_friends_found);
						}
						
						if (isAdded()) {
							setListFriends();
						}
					}
				}
				
			};
			
			AppUserWithTokenTask loadFriendsFacebookTask = new AppUserWithTokenTask(getActivity(), 
					ApplicationBundle.projectContent.getUser(), onAppUserWithTokenListener);
			
			loadFriendsFacebookTask.execute();
		} else {
			setListFriends();
		}
	}
	
	/**
	 * Mirrors setListContacts for the Facebook caches and reuses the same invite section title.
	 */
	private void setListFriends() {
		ListSectionObject listSectionObject = new ListSectionObject(); 
		
		//Load friends using app
		if (ApplicationBundle.listFriendFromFacebook != null && ApplicationBundle.listFriendFromFacebook.size() > 0) {
			for (Friend friend : ApplicationBundle.listFriendFromFacebook) {
				listSectionObject.add(new SectionListObject(false, friend));
			}
		}
		
		//Load friends not using app
		if (ApplicationBundle.listFacebookFriendsNotUsingApp != null && ApplicationBundle.listFacebookFriendsNotUsingApp.size() > 0) {
			
			listSectionObject.add(new SectionListObject(true, 
					new SectionHeaderObject(getResources().getString(R.string.list_contacts_section_to_invite), 0)));
			
			for (FacebookFriend friend : ApplicationBundle.listFacebookFriendsNotUsingApp) {
				listSectionObject.add(new SectionListObject(false, friend));
			}
		}
		mAdapterFacebookFriends.setListFriends(listSectionObject);
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Results are already produced on each text change, so submitting does nothing here and
		// returning false leaves the SearchView's default handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// The text is saved per tab, so onTabSelected can put it back when the user returns to
		// that tab.
		switch (mTabSelected) {
			case TAB_SEARCH_USER:
				searchTextUser = newText;
				onSearchUser(newText);
				break;
			// Without a qualifying Facebook id, position 1 is the contacts tab, so the text goes
			// to the contacts filter.
			case TAB_FACEBOOK_LIST:
				if (ApplicationBundle.projectContent.getUser().getFacebookId() != null && 
		        		ApplicationBundle.projectContent.getUser().getFacebookId().length() > String.valueOf((Object)null).length()) {
					searchTextFacebookFriend = newText;
					onFilterFacebookList(newText);
				} else {
					searchTextContacts = newText;
					onFilterContacts(newText);
				}
				break;
			case TAB_CONTACTS:
				searchTextContacts = newText;
				onFilterContacts(newText);
				break;
		}
		return false;
	}
	
	public void onSearchUser(String searchText) {
		// A null or empty query makes no request: it clears the results and shows the prompt to
		// type instead.
		if (searchText != null && searchText.length() != 0) {
			SearchUserWithTextTask searchUserWithTextTask = new SearchUserWithTextTask(getActivity(), 
																		ApplicationBundle.projectContent.getUser().getId(), 
																		searchText, 
																		new SearchUserWithTextTask.OnSearchUserWithTextListener() {
																			
				@Override
				public void onSearchUserWithTextTaskDone(boolean searchSuccess,
						int searchErrorCode, ListFriend listFriend) {
					// An answer for a query no longer typed is dropped. A failed search or a
					// null list keeps the previous results. Only the empty-view text changes,
					// as it does for an empty answer.
					if (!searchText.equals(searchTextUser)) {
						return;
					}
					if (searchSuccess && listFriend != null) {
						mAdapterFindUser.setList(listFriend);
					}
					if (!searchSuccess || listFriend == null || listFriend.isEmpty()) {
						TextView textViewEmptyListSearchUsers = (TextView) getRootView().findViewById(R.id.textview_empty_list_users);
						textViewEmptyListSearchUsers.setText(R.string.list_no_search_friends_found);
					}
				}
			});
			// The loading text is set once the task has started. The callback replaces it only on
			// failure or an empty answer.
			searchUserWithTextTask.execute();			
			((TextView) getRootView().findViewById(R.id.textview_empty_list_users)).setText(R.string.list_loading_search_friends);
		} else {
			mAdapterFindUser.clearList();
			((TextView) getRootView().findViewById(R.id.textview_empty_list_users)).setText(R.string.list_type_search_friends);
		}
	}
	
	public void onFilterFacebookList(String searchText) {
		mAdapterFacebookFriends.setFilter(searchText);
		// The empty-view text is replaced only while the filtered list has rows. When nothing
		// matched, the text left by the load callback stays.
		if (mAdapterFacebookFriends.getCount() > 0) {
			((TextView) getRootView().findViewById(R.id.textview_empty_list_facebook_friends)).setText(R.string.list_no_search_friends_found);
		}
	}

	public void onFilterContacts(String searchText) {
		mAdapterContacts.setFilter(searchText);
		// Applies the same rule as the Facebook filter to the contacts list and its empty-view
		// text.
		if (mAdapterContacts.getCount() > 0) {
			((TextView) getRootView().findViewById(R.id.textview_empty_list_contacts)).setText(R.string.list_no_contacts_found);
		}
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView go on with its own closing.
		setClosedSearchView();
		return false;
	}
	
	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true allows the search item to expand.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Collapsing resets the saved text of every tab and its results or filter. Returning true
		// allows the collapse.
		setClosedSearchView();
		return true;
	}
	
	public void setClosedSearchView() {
		searchTextUser = "";
		searchTextContacts = "";
		searchTextFacebookFriend = "";
		// Search results come from the server, so they are cleared instead of filtered. The two
		// local lists only drop their filter.
		mAdapterFindUser.clearList();
		mAdapterContacts.setFilter("");
		if (mAdapterFacebookFriends != null) {
			mAdapterFacebookFriends.setFilter("");
		}
		hideKeyboard();
	}

	@Override
	public void onTabSelected(com.actionbarsherlock.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		
		// This position decides the visible layout and which saved query is restored.
		mTabSelected = tab.getPosition();
		
		//Set the visibility of screen components
		//Search
		mLayoutSearchUsers.setVisibility((mTabSelected == TAB_SEARCH_USER) ? View.VISIBLE : View.INVISIBLE);
		
		if (ApplicationBundle.projectContent.getUser().getFacebookId() != null && 
        		ApplicationBundle.projectContent.getUser().getFacebookId().length() > String.valueOf((Object)null).length()) {
			//Facebook friends
			mLayoutFacebookFriends.setVisibility((mTabSelected == TAB_FACEBOOK_LIST) ? View.VISIBLE : View.INVISIBLE);
			//Contacts
			mLayoutContacts.setVisibility((mTabSelected == TAB_CONTACTS) ? View.VISIBLE : View.INVISIBLE);
		} else {
			// Without Facebook, the contacts layout is shown at position 1. setView has already
			// set the Facebook layout to GONE.
			mLayoutContacts.setVisibility((mTabSelected == TAB_FACEBOOK_LIST) ? View.VISIBLE : View.INVISIBLE);
		}
		
		// setQuery with submit false puts back the text saved for the newly selected tab without
		// submitting it.
		if (mSearchView != null) {
			switch (mTabSelected) {
			case TAB_SEARCH_USER:
				mSearchView.setQuery(searchTextUser, false);
				break;
			case TAB_FACEBOOK_LIST:
				if (ApplicationBundle.projectContent.getUser().getFacebookId() != null && 
		        		ApplicationBundle.projectContent.getUser().getFacebookId().length() > String.valueOf((Object)null).length()) {
					mSearchView.setQuery(searchTextFacebookFriend, false);
				} else {
					mSearchView.setQuery(searchTextContacts, false);
				}
				break;
			case TAB_CONTACTS:
				mSearchView.setQuery(searchTextContacts, false);
				break;
			}
		}
		
	}

	@Override
	public void onTabUnselected(com.actionbarsherlock.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(com.actionbarsherlock.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		// A reselect only records the position and leaves visibility and query unchanged.
		mTabSelected = tab.getPosition();
	}
	
	@Override
	public void onInviteFacebookFriendClick(Object object, final int position) {
		// Rows of this list are either an app user (Friend), which toggles follow, or a non-app
		// friend (FacebookFriend), which opens an invite dialog. Header rows match neither and do
		// nothing. getFollowing() != 1 asks for the opposite state: a friend at 1 gets false,
		// which unfollows, and any other value follows.
		if (object instanceof Friend) {
			doFollow((Friend) object, ((Friend) object).getFollowing() != 1,
					position, TAB_FACEBOOK_LIST);
		} 
		if (object instanceof FacebookFriend) {
			sendFacebookRequest(((FacebookFriend) object).getFacebookId());
		}
	}

	@Override
	public void onInviteContactClick(Object object, final int position) {
		// Follows the same rule for the contacts list: an app user toggles follow, and a Contact
		// gets an email invite.
		if (object instanceof Friend) {
			doFollow((Friend) object, ((Friend) object).getFollowing() != 1,
					position, TAB_CONTACTS);
		} 
		if (object instanceof Contact) {
			doInviteByEmail(((Contact) object).getEmail());
		}
	}

	@Override
	public void onSearchUserClick(Friend friend, final int position) {
		// Search rows are always app users, so a click only toggles follow.
		doFollow(friend, friend.getFollowing() != 1, position, TAB_SEARCH_USER);
	}
	
	public void setSearchView(SearchView searchView) {
		mSearchView = searchView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//Keyboard dismiss on scroll
		hideKeyboard();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Invite user by email
	 * @param email
	 */
	public void doInviteByEmail(String email) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND); 
		// The type is text/html because EXTRA_TEXT carries a Spanned built from HTML.
		emailIntent.setType("text/html");
		
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		// The subject joins the user's name, the subject string and the project title with no
		// separators added between them.
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, ApplicationBundle.projectContent.getUser().getName() + 
				getResources().getString(R.string.invite_email_subject) + ApplicationBundle.projectContent.getProject().getTitle(true));
		
		// The format fills in the project title and the two store URLs. The markers in the string
		// are then turned into HTML tags before parsing. For example, "-a
		// href=U-closehrefT-closetaga" becomes "<a href=U>T</a>", and "-newline" becomes "<br>".
		Spanned textHtml = Html.fromHtml(String.format(getResources().getString(R.string.invite_email_text), 
				ApplicationBundle.projectContent.getProject().getTitle(true),
				getResources().getString(R.string.app_url_itunes),
				getResources().getString(R.string.app_url_google_play))
				.replace("-newline", "<br>")
				.replace("-a href=", "<a href=")
				.replace("-closehref", ">")
				.replace("-closetaga", "</a>")
				);
		
		emailIntent.putExtra(Intent.EXTRA_TEXT, textHtml);
		// The chooser lets the user pick the mail app each time.
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.chooser_email)));
	}
	
	
	/**
	 * Follow a friend
	 * @param friend
	 * @param followed
	 * @param position
	 * @param fromType
	 */
	public void doFollow(final Friend friend, final boolean followed, final int position, final int fromType) {
		// followed is the requested state: true follows and false unfollows. On success, the same
		// value is stored on the friend as 1 or 0. The position argument is not used when the
		// result arrives.
		new FollowUnfollowTask(getActivity(), 
				ApplicationBundle.projectContent.getUser().getId(), 
				friend.getId(), 
				followed, 
				new FollowUnfollowTask.OnFollowListener() {
					
					@Override
					public void onFollowDone(boolean followSuccess, int followErrorCode) {
						// A failed request changes nothing shown or cached.
						if (!followSuccess) {
							return;
						}
						switch (fromType) {
							case TAB_SEARCH_USER:
								// The rows may have changed since the click, so the clicked friend
								// itself is updated rather than the row at position.
								friend.setFollowing(followed ? 1 : 0);
								mAdapterFindUser.notifyDataSetChanged();
								//set findfriend facebook
								if (ApplicationBundle.listFriendFromFacebook != null && 
										ApplicationBundle.listFriendFromFacebook.getFriendById(friend.getId()) != null) {
									// A change made from the search tab is copied to the cached
									// Facebook and contact entries with the same id, using 1 or 0
									// as getFollowing does. The caches are already loaded, so
									// loadFacebookFriends and loadContacts only rebuild the lists,
									// which needs the fragment still attached.
									ApplicationBundle.listFriendFromFacebook.getFriendById(friend.getId()).setFollowing(followed ? 1 : 0);
									if (isAdded()) {
										loadFacebookFriends();
									}
								}
								//Set findfriend contact
								if (ApplicationBundle.listFriendFromContact != null && 
										ApplicationBundle.listFriendFromContact.getFriendById(friend.getId()) != null) {
									ApplicationBundle.listFriendFromContact.getFriendById(friend.getId()).setFollowing(followed ? 1 : 0);
									if (isAdded()) {
										loadContacts();
									}
								}
								break;
							case TAB_FACEBOOK_LIST:
								// A change made from the Facebook or contacts tab updates only the
								// clicked friend. It is not copied by id to the other caches,
								// unlike a change from the search tab.
								friend.setFollowing(followed ? 1 : 0);
								mAdapterFacebookFriends.notifyDataSetChanged();
								break;
							case TAB_CONTACTS:
								friend.setFollowing(followed ? 1 : 0);
								mAdapterContacts.notifyDataSetChanged();
								break;
						}
					}
				}).execute();
	}
	
	/**
	 * Shows a facebook dialog to sent message
	 * @param facebookId
	 */
	private void sendFacebookRequest(String facebookId) {
		Bundle params = new Bundle();
		// The message is three strings joined by single spaces: the prefix, the app name and the
		// suffix.
		params.putString("message", getResources().getString(R.string.invite_message_prefix) + ' ' + 
				getResources().getString(R.string.app_name) + ' ' + getResources().getString(R.string.invite_message_sufix));
		params.putString("redirect_uri", "http://redirect.example/");
		params.putString("to", facebookId);
		// The dialog runs on the currently active Facebook session and sends the request to the
		// single id given in "to".
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getActivity(), Session.getActiveSession(), params)).build();
		requestsDialog.show();
	}
}
