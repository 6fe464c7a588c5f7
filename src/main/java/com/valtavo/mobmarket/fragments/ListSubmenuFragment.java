/*
 * Shows the submenus of one menu as action-bar tabs over a single ListView, where each tab's rows
 * are built ahead of time by loadLists into mapLists, keyed by submenu id. onCreateView loads
 * those lists and binds one adapter that starts on the first submenu. onTabSelected swaps the
 * adapter to another submenu's full list, and onQueryTextChange replaces it with a title-filtered
 * copy of the current tab's list. Tapping a row resolves it to an Item or SubmenuGroup and pushes
 * a detail or group fragment, first saving the tab position so onResumeFragment can reselect it.
 * All content is read from ApplicationBundle.projectContent.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.valtavo.mobmarket.items.ListSubmenuItemAdapter;
import com.valtavo.mobmarket.items.SectionListObject;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Item;
import com.valtavo.mobmarket.models.Submenu;
import com.valtavo.mobmarket.models.SubmenuGroup;
import com.valtavo.mobmarket.models.SubmenuGroupItem;
import com.valtavo.mobmarket.models.SubmenuItem;
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.models.lists.ListSubmenu;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroup;
import com.valtavo.mobmarket.models.lists.ListSubmenuItem;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ListSubmenuFragment extends
		BaseFragment implements
			ActionBar.TabListener,
			MenuItem.OnActionExpandListener,
			SearchView.OnCloseListener,
			SearchView.OnQueryTextListener {

	public static final String TAG = "SubmenuFragment";

	ListView mListView;
	SearchView mSearchView;
	// Holds one row list per submenu id; rows are Items or SectionListObjects depending on the
	// submenu kind. Tab switching and filtering only read these lists and build new ones, so the
	// full rows stay here while a search is active.
	Map<Integer, ArrayList<Object>> mapLists = new HashMap<Integer, ArrayList<Object>>();
	ListSubmenuItemAdapter mFiltered;
	public int mMenuId;
	public ListSubmenu mListSubmenu;
	String textSearch = "";
	// tabSelected follows the visible tab and tells the search filter which submenu to use;
	// tabSelectedSaved is a snapshot of it, taken before another fragment is pushed.
	int tabSelected;
	int tabSelectedSaved;

	// The title comes from the menu looked up by menuId, and that lookup is dereferenced directly,
	// so the id must name an existing menu.
	public ListSubmenuFragment(AddFragmentToStackDelegate delegate, int menuId) {
		super(
				delegate, 
				R.layout.fragment_submenu, 
				ApplicationBundle.projectContent.getListMenu().getMenuById(menuId).getTitle(true));
		mMenuId = menuId;
		mListSubmenu = new ListSubmenu();
		// Tab positions are later used as indexes into this list, so its order must match the
		// order the tabs were added in.
		mListSubmenu.addAll(ApplicationBundle.projectContent.getListSubmenu().getListByMenu(mMenuId));
		tabSelected = 0;
		tabSelectedSaved = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.onCreateView(inflater, container, savedInstanceState);

		View mainView = getRootView();

		/* LOAD LISTS */
		loadLists();
		/* END LOAD LISTS */

		mFiltered = new ListSubmenuItemAdapter(
				getActivity(),
				mListSubmenu.get(0), 
				mapLists.get(mListSubmenu.get(0).getId()));

		// The adapter built just above takes mListSubmenu.get(0) and that submenu's list from
		// mapLists, so loadLists must run first and the menu needs at least one submenu.
		setListSubmenu(mainView);

		// Both positions go back to the first tab, matching the first submenu the adapter was just
		// given.
		tabSelected = 0;
		tabSelectedSaved = 0;

		return mainView;
	}

	public void setListSubmenu(View rootView) {
		mListView = (ListView) rootView.findViewById(R.id.listview_submenu);
		mListView.setEmptyView(rootView.findViewById(R.id.textview_empty_list));
		mListView.setAdapter(mFiltered);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {
						// A row can be an Item, a SubmenuItem, a SubmenuGroup or a
						// SectionListObject; each case is reduced to an item, a group, or a
						// section header.
						Object object = adapter.getItemAtPosition(position);
						Item item = null;
						SubmenuGroup submenuGroup = null;
						boolean isSection = false;

						if (object instanceof Item) {
							item = (Item) object;
						}

						// For a SubmenuItem, item is set only when its item exists and that item's
						// parent also exists; if there is no parent, item stays null and the tap
						// does nothing.
						if (object instanceof SubmenuItem) {
							if (ApplicationBundle.projectContent.getListItem()
									.getItemById(
											((SubmenuItem) object).getItemId()) != null) {
								Item iTmp = ApplicationBundle.projectContent
										.getListItem().getItemById(
												((SubmenuItem) object)
														.getItemId());
								if (ApplicationBundle.projectContent
										.getListItem().getItemById(
												iTmp.getParentItemId()) != null) {
									item = ApplicationBundle.projectContent
											.getListItem().getItemById(
													iTmp.getParentItemId());
								}
							}
						} else if (object instanceof SubmenuGroup) {
							submenuGroup = (SubmenuGroup) object;
						} else if (object instanceof SectionListObject) {
							// Section header rows set isSection, which skips all navigation below;
							// non-header rows unwrap their Item or SubmenuGroup.
							isSection = ((SectionListObject) object)
									.isSection();
							if (!isSection) {
								if (((SectionListObject) object).getObject() instanceof Item) {
									item = (Item) ((SectionListObject) object)
											.getObject();
								} else if (((SectionListObject) object)
										.getObject() instanceof SubmenuGroup) {
									submenuGroup = (SubmenuGroup) (((SectionListObject) object)
											.getObject());
								}
							}
						}

						if (!isSection) {
							if (item != null) {
								// An item whose parentItemId names an existing item opens the
								// parent's detail instead. For example, tapping an item whose
								// parent id resolves to item 7 opens item 7 with item 7's title.
								if (ApplicationBundle.projectContent
										.getListItem().getItemById(
												item.getParentItemId()) != null) {
									Item iTmp = ApplicationBundle.projectContent
											.getListItem()
											.getItemById(
													item.getParentItemId());
									openDetail(iTmp.getId(),
											iTmp.getTitle(true));
								} else {
									openDetail(item.getId(),
											item.getTitle(true));
								}
							} else if (submenuGroup != null) {
								// Groups open a list of the group's items, titled with the group
								// title.
								openListItemsGroup(
										submenuGroup,
										submenuGroup.getTitle(true));
							}
						}
					}
				});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Shows the full, unfiltered list for the chosen submenu, so any search filter on the
		// previous tab is dropped.
		tabSelected = tab.getPosition();
		Submenu submenu = mListSubmenu.get(tab.getPosition());
		submenu.getKind();
		mFiltered.setSubmenuId(
				submenu,
				mapLists.get(submenu.getId()));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Only the position is recorded; the rows are left as they are.
		tabSelected = tab.getPosition();
	}

	public void openDetail(int itemId, String itemTitle) {
		// The tab is saved before pushing, so onResumeFragment can restore it.
		tabSelectedSaved = tabSelected;
		addFragmentToStack(new ItemDetailFragment(mDelegate, itemId),
					itemTitle);
	}

	public void openListItemsGroup(SubmenuGroup submenuGroup,
			String subMenuGroupTitle) {
		tabSelectedSaved = tabSelected;
		addFragmentToStack(new ListItemsGroupFragment(mDelegate, submenuGroup),
					subMenuGroupTitle);
	}

	// Builds each submenu's rows by kind. Kinds 1 and 4 give the submenu's items, sorted. Kind 2
	// gives a header per sorted group followed by that group's sorted items. Kind 3 gives one row
	// per sorted group. Any other kind gives an empty list. The map is cleared first, so the null
	// checks only matter when an id appears twice in mListSubmenu; in that case the list built
	// first is kept.
	public void loadLists() {
		mapLists.clear();
		for (Submenu submenu : mListSubmenu) {
			int submenuId = submenu.getId();
			switch (submenu.getKind()) {
			case 1:
				if (mapLists.get(submenuId) == null) {
					ArrayList<Object> listItemsObject = new ArrayList<Object>();
					ListItem listItems = new ListItem();

					ListSubmenuItem listSubmenuItem = new ListSubmenuItem();
					listSubmenuItem
							.addAll(ApplicationBundle.projectContent
									.getListSubmenuItems()
									.getListBySubmenu(submenuId));
					// Submenu items whose item id has no matching Item are left out.
					for (SubmenuItem submenuItem : listSubmenuItem) {
						Item item = ApplicationBundle.projectContent
								.getListItem().getItemById(
										submenuItem.getItemId());
						if (item != null) {
							listItems.add(item);
						}
					}

					// Sorting uses Item's own ordering, and the result is then copied into the
					// Object list the adapter takes.
					Collections.sort(listItems);
					for (Item item : listItems) {
						listItemsObject.add(item);
					}
					mapLists.put(submenuId, listItemsObject);
				}
				break;
			case 2:
				if (mapLists.get(submenuId) == null) {
					ArrayList<Object> listItemsObject = new ArrayList<Object>();
					ListItem listItems = new ListItem();

					ListSubmenuGroup listSubmenuGroup = new ListSubmenuGroup();
					listSubmenuGroup.addAll(ApplicationBundle.projectContent
							.getListSubmenuGroup().getListBySubmenu(submenuId));
					// Groups are sorted so the sections appear in group order.
					Collections.sort(listSubmenuGroup);
					for (SubmenuGroup submenuGroup : listSubmenuGroup) {
						// each section only lists the items of its own group
						listItems.clear();
						ArrayList<SubmenuGroupItem> listSubmenuGroupItem = ApplicationBundle.projectContent
								.getListSubmenuGroupItem().getListBySubmenuGroup(
										submenuGroup.getId());
						for (SubmenuGroupItem submenuGroupItem : listSubmenuGroupItem) {
							Item item = ApplicationBundle.projectContent
									.getListItem().getItemById(
											submenuGroupItem.getItemId());
							if (item != null) {
								listItems.add(item);
							}
						}

						Collections.sort(listItems);
						// Groups with no resolvable items get no header. For example, group A with
						// items A1 and A2 plus an empty group B gives the rows [header A, A1, A2].
						if (listItems.size() > 0) {
							listItemsObject.add(new SectionListObject(true,
									submenuGroup));
							for (Item item : listItems) {
								listItemsObject.add(new SectionListObject(
										false, item));
							}
						}
					}

					mapLists.put(submenuId, listItemsObject);
				}
				break;
			case 3:
				if (mapLists.get(submenuId) == null) {
					ArrayList<Object> listItems = new ArrayList<Object>();

					ListSubmenuGroup listSubmenuGroup = new ListSubmenuGroup();
					listSubmenuGroup.addAll(ApplicationBundle.projectContent
							.getListSubmenuGroup().getListBySubmenu(submenuId));
					Collections.sort(listSubmenuGroup);
					for (SubmenuGroup submenuGroup : listSubmenuGroup) {
						// Groups are wrapped as non-header rows, so tapping one opens that group
						// rather than being ignored like a header.
						listItems.add(new SectionListObject(false,
								submenuGroup));
					}

					mapLists.put(submenuId, listItems);
				}
				break;
			case 4:
				if (mapLists.get(submenuId) == null) {
					// Built the same way as kind 1.
					ArrayList<Object> listEventsObject = new ArrayList<Object>();
					ListItem listEvents = new ListItem();

					ListSubmenuItem listSubmenuItem = new ListSubmenuItem();
					listSubmenuItem
							.addAll(ApplicationBundle.projectContent
									.getListSubmenuItems()
									.getListBySubmenu(submenuId));
					for (SubmenuItem submenuItem : listSubmenuItem) {
						Item item = ApplicationBundle.projectContent
								.getListItem().getItemById(
										submenuItem.getItemId());
						// Ids with no matching item are skipped, as in kinds 1 and 2.
						if (item != null) {
							listEvents.add(item);
						}
					}

					Collections.sort(listEvents);
					for (Item item : listEvents) {
						listEventsObject.add(item);
					}
					mapLists.put(submenuId, listEventsObject);
				}
				break;
			default:
				// An empty list, rather than no entry, keeps later mapLists.get calls for this id
				// from returning null; the ListView then shows its empty view.
				mapLists.put(submenuId, new ArrayList<Object>());
				break;
			}
		}
	}

	@Override
	public void onResumeFragment() {
		// The saved tab is only restored while the action bar uses tab navigation.
		if (getSherlockActivity().getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS)
			getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(tabSelectedSaved);

		super.onResumeFragment();
	}

	@Override
	public boolean onClose() {
		hideKeyboard();
		// Returning false lets SearchView run its default close behaviour of clearing and
		// dismissing the field.
		return false;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true allows the search action view to expand.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Collapsing the search view also hides the keyboard; returning true allows the collapse.
		hideKeyboard();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to SearchView, since filtering already happens on each
		// text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filters the current tab's full list from mapLists, not the previous result, so deleting
		// characters widens the matches again. Rows are resolved exactly as in onItemClick, and
		// section headers are never kept.
		ArrayList<Object> newList = new ArrayList<Object>();
		Submenu submenu = mListSubmenu.get(tabSelected);

		for (Object object : mapLists.get(submenu
				.getId())) {
			Item item = null;
			SubmenuGroup submenuGroup = null;
			boolean isSection = false;

			if (object instanceof Item) {
				item = (Item) object;
			}

			if (object instanceof SubmenuItem) {
				if (ApplicationBundle.projectContent.getListItem().getItemById(
						((SubmenuItem) object).getItemId()) != null) {
					Item iTmp = ApplicationBundle.projectContent.getListItem()
							.getItemById(
									((SubmenuItem) object).getItemId());
					if (ApplicationBundle.projectContent.getListItem()
							.getItemById(iTmp.getParentItemId()) != null) {
						item = ApplicationBundle.projectContent
								.getListItem().getItemById(
										iTmp.getParentItemId());
					}
				}
			} else if (object instanceof SubmenuGroup) {
				submenuGroup = (SubmenuGroup) object;
			} else if (object instanceof SectionListObject) {
				isSection = ((SectionListObject) object).isSection();
				if (!isSection) {
					if (((SectionListObject) object).getObject() instanceof Item) {
						item = (Item) ((SectionListObject) object)
								.getObject();
					} else if (((SectionListObject) object).getObject() instanceof SubmenuGroup) {
						submenuGroup = (SubmenuGroup) (((SectionListObject) object)
								.getObject());
					}
				}
			}

			if (!isSection) {
				if (item != null) {
					// The match is a case-sensitive substring test: "Mil" matches "Milk", but
					// "milk" does not.
					if (item.getTitle(true).contains(newText)) {
						newList.add(object);
					}
				} else if (submenuGroup != null) {
					if (submenuGroup.getTitle(true).contains(newText)) {
						newList.add(object);
					}
				}
			}
		}
		// The adapter gets a new list, so mapLists keeps the unfiltered rows.
		mFiltered.setSubmenuId(submenu, newList);

		textSearch = newText;

		return false;
	}

	public void setSearchView(SearchView searchView) {
		mSearchView = searchView;
	}

}
