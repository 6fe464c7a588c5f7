/*
 * Hosts the app's main screen: a sliding side menu behind one content frame whose fragment is
 * swapped through switchContent, either directly or through the AddFragmentDelegate that each
 * BaseFragment receives. On creation it loads the stored project into ApplicationBundle, starts a
 * background refresh and shows the home fragment unless a saved one is restored. A back stack
 * listener reads the fragment now in the content frame, records it in currentScreen, sets the
 * action bar's navigation mode and tabs, then asks for the options menu to be rebuilt.
 * onCreateOptionsMenu then picks the menu resource from currentScreen and wires any search view to
 * that fragment.
 */
package com.valtavo.mobmarket.spmarket;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.slidingmenu.lib.SlidingMenu;
import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.domain.UpdateAppContentTask;
import com.valtavo.mobmarket.fragments.AboutMarketFragment;
import com.valtavo.mobmarket.fragments.AddFriendFragment;
import com.valtavo.mobmarket.fragments.BaseFragment;
import com.valtavo.mobmarket.fragments.GiftFragment;
import com.valtavo.mobmarket.fragments.HomeMarketFragment;
import com.valtavo.mobmarket.fragments.ItemDetailFragment;
import com.valtavo.mobmarket.fragments.LeftHiddenMenuFragment;
import com.valtavo.mobmarket.fragments.ListItemsGroupFragment;
import com.valtavo.mobmarket.fragments.ListParkingFragment;
import com.valtavo.mobmarket.fragments.ListSubmenuFragment;
import com.valtavo.mobmarket.fragments.ParkingFragment;
import com.valtavo.mobmarket.fragments.QrCodeReaderFragment;
import com.valtavo.mobmarket.fragments.SearchItemsFragment;
import com.valtavo.mobmarket.fragments.SignupEditFragment;
import com.valtavo.mobmarket.fragments.ViewEditUserFeaturesFragment;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.listeners.OnAppContentLoadedListener;
import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.models.Submenu;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.utils.VersionHelper;
import com.flurry.android.FlurryAgent;

public class FragmentChangeActivity extends BaseActivity 
{

    /**
     * Fragment shown in the content frame at creation, either restored from the saved state under
     * the key "mContent" or a new home fragment; later switches do not update it.
     */
    private Fragment mContent;
    /**
     * Search action view from the most recent options menu build on a search-enabled screen; each
     * such build overwrites it.
     */
    SearchView mSearchView;
    int visibleMenu = 0;
    /**
     * One constant per screen the back stack listener recognises; onCreateOptionsMenu switches on
     * it to choose which menu to inflate.
     */
    public enum Screens {
		HOME_MARKET_FRAGMENT(0),
		LIST_PARKING_FRAGMENT(1),
		PARKING_FRAGMENT(2),
		QRCODE_READER_FRAGMENT(3),
		ABOUT_MARKET_FRAGMENT(4),
		LIST_SUBMENU_FRAGMENT(5),
		ITEM_DETAIL_FRAGMENT(6),
		LIST_ITEMS_GROUP_FRAGMENT(7),
		VIEW_EDIT_PROFILE_FRAGMENT(8),
		GIFT_FRAGMENT(9),
		SIGNUP_EDIT_FRAGMENT(10),
		SEARCH_ITEM_FRAGMENT(11),
		ADD_FRIEND_FRAGMENT(12);
		
		private int value;
			 
		private Screens(int value) {
		    this.value = value;
		}
    }
    /**
     * Screen whose menu onCreateOptionsMenu builds. It starts at HOME_MARKET_FRAGMENT because the
     * first home fragment is committed without a back stack entry, so the listener does not run
     * for it; after that only the back stack listener changes it.
     */
    private Screens currentScreen = Screens.HOME_MARKET_FRAGMENT;

    /**
     * Delegate handed to fragments so their navigation requests go through switchContent on this
     * activity; as an inner class it holds a reference to the activity.
     */
    public class AddFragmentDelegate extends AddFragmentToStackDelegate {
		@Override
		public void addFragmentToStack(Fragment contentFragment) {
			switchContent(contentFragment);
		}

	}

    public FragmentChangeActivity() {
        super(0);
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // load the stored project, then refresh it from the web.
        loadProjectContentFromWeb();
        
        // After recreation the fragment manager has already re-added the saved content fragment,
        // so it is fetched here rather than a second one being created.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (mContent == null) {        	
            // First launch: the home fragment gets a delegate and the app name as its title.
            mContent = new HomeMarketFragment(new AddFragmentDelegate(), getResources().getString(R.string.app_name));
        }

        // set the content view
        setContentView(R.layout.content_frame);
        // This is not added to the back stack, so pressing back on the first screen leaves the
        // activity instead of popping. A restored fragment is already in place.
        if (!mContent.isAdded())
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, mContent)
                    .commit();

        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        // The menu fragment is replaced on every creation, including after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new LeftHiddenMenuFragment())
                .commit();

        // customize the SlidingMenu
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        setSlidingActionBarEnabled(true);

        
        // Must be in place before any switchContent call, since currentScreen, the tabs and the
        // title change only from this listener.
        setStack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whichever fragment is in the content frame now, not mContent, so onCreate restores
        // the screen the user was on.
        getSupportFragmentManager().putFragment(outState, "mContent", getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    // Fragments the system rebuilds after the activity is recreated get this activity's delegate.
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseFragment) {
        	((BaseFragment)fragment).setDelegate(new AddFragmentDelegate());
        }
    }

    /**
     * Shows a fragment, using its class name both as the back stack entry name and as the fragment
     * tag. If an entry with that name is on the back stack, the entries above it are popped so the
     * earlier instance shows again, and the passed fragment is not shown. A new replace
     * transaction with a fade and a back stack entry is committed only when nothing was popped and
     * no fragment with that tag exists.
     */
    public void switchContent(Fragment fragment) {
    	boolean fragExist = false;
    	String backStateName = fragment.getClass().getName();
    	String fragmentTag = backStateName;
    	
    	// Flag 0 keeps the named entry itself: with ListParking then Parking pushed, asking for a
    	// ListParkingFragment pops only Parking and returns true, so no new transaction is made.
    	boolean fragmentPopped = getSupportFragmentManager().popBackStackImmediate (backStateName, 0);
    	if (getSupportFragmentManager().findFragmentByTag(fragmentTag) != null) {
    		fragExist = true;
    	}
    	
        // ItemDetailFragment and ListSubmenuFragment bypass the reuse check, so each request
        // pushes a fresh instance even when one of that class is already stacked.
        if (!fragmentPopped && !fragExist || 
        	fragmentTag.equals(ItemDetailFragment.class.getName()) ||                            
        	fragmentTag.equals(ListSubmenuFragment.class.getName())) { 
        	//fragment not in back stack, create it.
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.replace(R.id.content_frame, fragment, fragmentTag);
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        ft.addToBackStack(backStateName);
	        ft.commit();
        }
        // Closes the sliding menu in every case, so a choice made from the menu reveals the
        // content.
        getSlidingMenu().showContent();
        
        // The delegate is set on the passed instance even when an earlier instance was popped back
        // instead of it.
        if (fragment instanceof BaseFragment) {        	
        	((BaseFragment)fragment).setDelegate(new AddFragmentDelegate());
        }        
	}

	/**
	 * Installs the listener that keeps the action bar in step with the content frame; it runs
	 * after every back stack change, including pops from the back key.
	 */
	public void setStack() {
    	getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Read after the change has been applied, so this is the fragment now visible.
				Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.content_frame));
				String fragClassName = fragment.getClass().getName();
				
				// separate the menu behavior from one fragment to another.
				if (fragClassName.equals(HomeMarketFragment.class.getName())) {
					currentScreen = Screens.HOME_MARKET_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(ItemDetailFragment.class.getName())) {
					currentScreen = Screens.ITEM_DETAIL_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(ListParkingFragment.class.getName())) {
					currentScreen = Screens.LIST_PARKING_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(ParkingFragment.class.getName())) {
					currentScreen = Screens.PARKING_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(QrCodeReaderFragment.class.getName())) {
					currentScreen = Screens.QRCODE_READER_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(AboutMarketFragment.class.getName())) {
					currentScreen = Screens.ABOUT_MARKET_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(ListItemsGroupFragment.class.getName())) {
					currentScreen = Screens.LIST_ITEMS_GROUP_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(ViewEditUserFeaturesFragment.class.getName())) {
					currentScreen = Screens.VIEW_EDIT_PROFILE_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(SearchItemsFragment.class.getName())) {
					currentScreen = Screens.SEARCH_ITEM_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(SignupEditFragment.class.getName())) {
					currentScreen = Screens.SIGNUP_EDIT_FRAGMENT;
					getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else if (fragClassName.equals(ListSubmenuFragment.class.getName())) {
					currentScreen = Screens.LIST_SUBMENU_FRAGMENT;
					// Tabs are built only for more than one submenu; with one or none the bar
					// stays in standard mode.
					if (((ListSubmenuFragment)fragment).mListSubmenu.size() > 1) {
						getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
						ActionBar actionBar = getSupportActionBar();
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
						// Old tabs are cleared first so returning to this screen does not
						// duplicate them.
						actionBar.removeAllTabs();
						for (Submenu submenu : ((ListSubmenuFragment)fragment).mListSubmenu) {
							// Each tag joins the class name, the menu id and the submenu id, so
							// menu id 3 and id 7 give the class name followed by ":3-7"; the
							// fragment listens to every tab.
							ActionBar.Tab tab = actionBar.newTab()
									 .setText(submenu.getTitle(true))
									 .setTabListener(((ListSubmenuFragment)fragment))
									 .setTag(ListSubmenuFragment.class.getName() + ":" + submenu.getMenuId() + "-" + submenu.getId());
							actionBar.addTab(tab);
						}
					} 
					else {
						getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					}		
				} else if (fragClassName.equals(GiftFragment.class.getName())) {
					currentScreen = Screens.GIFT_FRAGMENT;
					ActionBar actionBar = getSupportActionBar();
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					actionBar.removeAllTabs();
					ActionBar.Tab tabProfile = actionBar.newTab()
							 .setText(getResources().getString(R.string.tab_profile))
							 .setTabListener(((GiftFragment)fragment))
							 .setTag(GiftFragment.class.getName() + ":2131427526");
					actionBar.addTab(tabProfile);
					ActionBar.Tab tabFriends = actionBar.newTab()
							 .setText(getResources().getString(R.string.tab_friends))
							 .setTabListener(((GiftFragment)fragment))
							 .setTag(GiftFragment.class.getName() + ":2131427524");
					actionBar.addTab(tabFriends);
				} else if (fragClassName.equals(AddFriendFragment.class.getName())) {
					currentScreen = Screens.ADD_FRIEND_FRAGMENT;
					ActionBar actionBar = getSupportActionBar();
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					actionBar.removeAllTabs();
					ActionBar.Tab tabProfile = actionBar.newTab()
							 .setText(getResources().getString(R.string.tab_users))
							 .setTabListener(((AddFriendFragment)fragment))
							 .setTag(AddFriendFragment.class.getName() + ":2131427527");
					actionBar.addTab(tabProfile);
					
					ActionBar.Tab tabFriends = actionBar.newTab()
							 .setText(getResources().getString(R.string.tab_facebook))
							 .setTabListener(((AddFriendFragment)fragment))
							 .setTag(AddFriendFragment.class.getName() + ":2131427523");
					// This tab is added only when the user's Facebook id is non-null and longer
					// than four characters, the length of "null"; the other two tabs are always
					// added.
					if(ApplicationBundle.projectContent.getUser().getFacebookId() != null && 
							ApplicationBundle.projectContent.getUser().getFacebookId().length() > "null".length())
						actionBar.addTab(tabFriends);
					
					ActionBar.Tab tabInvite = actionBar.newTab()
							 .setText(getResources().getString(R.string.tab_address_book))
							 .setTabListener(((AddFriendFragment)fragment))
							 .setTag(AddFriendFragment.class.getName() + ":2131427522");
					actionBar.addTab(tabInvite);					
				} 
				
				// Rebuilds the options menu so onCreateOptionsMenu sees the currentScreen just
				// set.
				VersionHelper.refreshActionBarMenu(FragmentChangeActivity.this);
				
				if (fragment instanceof BaseFragment) {
					// Title, resume hook and keyboard hiding run for every BaseFragment, whether
					// or not its class matched a branch above.
					setTitle(((BaseFragment)fragment).getTitle());
					((BaseFragment)fragment).onResumeFragment();
					
					// dont hide keyboard if its the fragment with the search view.
					if (!(fragment instanceof SearchItemsFragment))
						((BaseFragment)fragment).hideKeyboard();
				}
			}
		});
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Cleared first because the menu is rebuilt on every back stack change and items would
    	// otherwise accumulate.
    	menu.clear();
    	// 0 means no menu resource is inflated for that screen.
    	int menuToInflate = 0;
    	switch(currentScreen){
		    case HOME_MARKET_FRAGMENT:
		    	menuToInflate = 0;
		    	break;
		    case LIST_PARKING_FRAGMENT:
		    	menuToInflate = R.menu.menu_button_add_parking;
		    	break;
		    case PARKING_FRAGMENT:
		    	menuToInflate = 0;
		    	break;
		    case QRCODE_READER_FRAGMENT:
		    	menuToInflate = 0;
		    	break;
		    case ABOUT_MARKET_FRAGMENT:
		    	menuToInflate = R.menu.menu_button_get_directions;
		    	break;
		    case LIST_SUBMENU_FRAGMENT:
		    	menuToInflate = R.menu.menu_search_items;
		    	break;
		    case ITEM_DETAIL_FRAGMENT:
		    	menuToInflate = 0;
		    	break;
		    case LIST_ITEMS_GROUP_FRAGMENT:
		    	menuToInflate = 0;
		    	break;
		    case GIFT_FRAGMENT:
		    	menuToInflate = R.menu.menu_button_add_friend;
		    	break;
		    case SIGNUP_EDIT_FRAGMENT:
		    	menuToInflate = 0;
		    	break;
		    case SEARCH_ITEM_FRAGMENT:
		    	menuToInflate = R.menu.menu_search_items;
		    	break;
		    case ADD_FRIEND_FRAGMENT:
		    	menuToInflate = R.menu.menu_search;
		    	break;
		    default:
		    	menuToInflate = 0;
    	}
    	if (menuToInflate != 0) {
	    	MenuInflater inflater = getSupportMenuInflater();
	        inflater.inflate(menuToInflate, menu);	        
    	}
    	if (currentScreen == Screens.SEARCH_ITEM_FRAGMENT) {
    		Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.content_frame));
    		if (fragment instanceof SearchItemsFragment) {    			
	    		// On API 14 and above the fragment hears expand and collapse of the menu item, on
	    		// older versions the search view's close event; in both cases it receives the
	    		// query text.
	    		mSearchView = (SearchView) menu.findItem(R.id.search_items).getActionView();
	    		MenuItem item = menu.findItem(R.id.search_items);
	    		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	    		if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    			item.setOnActionExpandListener((SearchItemsFragment)fragment);
	    		} else {
	    			mSearchView.setOnCloseListener((SearchItemsFragment)fragment);
	    		}
	    		mSearchView.setOnQueryTextListener((SearchItemsFragment)fragment);
	    		// Opened expanded on the search screen, unlike the submenu screen below, which
	    		// starts iconified.
	    		mSearchView.setIconified(false);
	    		((SearchItemsFragment)fragment).setSearchView(mSearchView);
    		}
    	} else if (currentScreen == Screens.LIST_SUBMENU_FRAGMENT) {
    		Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.content_frame));
    		if (fragment instanceof ListSubmenuFragment) {    			
	    		mSearchView = (SearchView) menu.findItem(R.id.search_items).getActionView();
	    		MenuItem item = menu.findItem(R.id.search_items);
	    		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	    		if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    			item.setOnActionExpandListener((ListSubmenuFragment)fragment);
	    		} else {
	    			mSearchView.setOnCloseListener((ListSubmenuFragment)fragment);
	    		}
	    		mSearchView.setOnQueryTextListener((ListSubmenuFragment)fragment);
	    		mSearchView.setIconified(true);
	    		((ListSubmenuFragment)fragment).setSearchView(mSearchView);
    		}
    	} else if (currentScreen == Screens.ADD_FRIEND_FRAGMENT) {
    		Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.content_frame));
    		if (fragment instanceof AddFriendFragment) {    			
	    		mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
    			MenuItem item = menu.findItem(R.id.search);
	    		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	    		if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    			item.setOnActionExpandListener((AddFriendFragment)fragment);
	    		} else {
	    			mSearchView.setOnCloseListener((AddFriendFragment)fragment);
	    		}
	    		mSearchView.setOnQueryTextListener((AddFriendFragment)fragment);
	    		((AddFriendFragment)fragment).setSearchView(mSearchView);
    		}
    	} else if (currentScreen == Screens.GIFT_FRAGMENT) {
    		Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.content_frame));
    		if (fragment instanceof GiftFragment) {
    			((GiftFragment)fragment).setMenuView(menu);
    		}
    	}
        // Returning true shows the menu even when nothing was inflated.
        return true;
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current BaseFragment is told of the back key first, but its result is ignored and
		// the key is always passed on to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.content_frame));
	    	if (fragment instanceof BaseFragment) {
	    		((BaseFragment)fragment).onKeyDown(keyCode, event);
	    	}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void loadProjectContentFromWeb()
	{
		// Reads the stored project synchronously so ApplicationBundle.projectContent is set before
		// onCreate builds the first fragments.
		AccessDataSource mDatasource = new AccessDataSource(getApplicationContext());
		ApplicationBundle.projectContent = mDatasource.getCurrentProject();
		mDatasource.close();
		
		UpdateAppContentTask mUpdateAppContentTask = new UpdateAppContentTask(this, new OnAppContentLoadedListener() {
			
			@Override
			public void onAppContentLoaded(ProjectContent projectContent) {
				// Stored on the callback's thread; only the fragment notification is moved to the
				// UI thread, since views may be touched only there.
				ApplicationBundle.projectContent = projectContent;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.content_frame));
						if (fragment instanceof BaseFragment) {
							((BaseFragment)fragment).onDataUpdated();
							// The toast is shown only when the visible fragment is a BaseFragment
							// that was notified.
							Toast.makeText(getApplicationContext(), R.string.toast_message_data_updated, Toast.LENGTH_LONG).show();
						}	
					}
				});
			}
		});
		mUpdateAppContentTask.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An analytics session starts on each resume with the key from string resources and ends
		// in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(getApplicationContext());
		super.onStop();
	}
}
