/*
 * Lists the items of one submenu group and opens an item's detail when its row is tapped. Each
 * time the view is created, the item list is rebuilt from ApplicationBundle.projectContent: the
 * group's entries are resolved to items by id, and the result is bound to a fresh adapter. The
 * delegate given at construction is kept in its own field and passed to every detail fragment this
 * screen opens.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtavo.mobmarket.items.ListItemGroupAdapter;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Item;
import com.valtavo.mobmarket.models.SubmenuGroup;
import com.valtavo.mobmarket.models.SubmenuGroupItem;
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ListItemsGroupFragment extends BaseFragment {

	AddFragmentToStackDelegate delegate;
	ListItem mListItem;
	SubmenuGroup mSubmenuGroup;
	
	ListView mListView;
	
	/**
	 * submenuGroup must be non-null. Its title becomes the screen title, and its id selects the
	 * entries in loadListItems.
	 */
	public ListItemsGroupFragment(AddFragmentToStackDelegate delegate,
			SubmenuGroup submenuGroup) {
		super(delegate, R.layout.fragment_items_group, submenuGroup.getTitle(true));
		this.delegate = delegate;
		this.mSubmenuGroup = submenuGroup;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);
		View roowView = getRootView (); 
		
		// Must run before setListView, which hands mListItem to the adapter.
		loadListItems ();
		
		setListView (roowView);
		
		return roowView;
	}

	public void setListView (View roowView){
		
		mListView	 = (ListView)roowView.findViewById(R.id.listview_items);
		// When the group resolves to no items, the empty-list text view is shown in place of the
		// list.
		mListView.setEmptyView(roowView.findViewById(R.id.textview_empty_list));
		mListView.setAdapter(new ListItemGroupAdapter(getActivity(), mListItem));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This list has no header, so position maps straight to the adapter's items.
				Item item = (Item) parent.getItemAtPosition(position);
				openDetail(item.getId(), item.getTitle(true));
			}
		});
		
	}
	
	public void openDetail (int itemId, String title){
		// The detail fragment looks up its own title from the item id. The title argument goes
		// only to addFragmentToStack.
		addFragmentToStack(new ItemDetailFragment(delegate, itemId), title);
	}
	
	/**
	 * Rebuilds the list on every call, in the order of the group's entries. Duplicate entries give
	 * duplicate rows; entries whose item is gone are left out.
	 */
	public void loadListItems() {
				
		mListItem = new ListItem();
		
		// Example: if the group's entries point to item ids 3, 3 and 9, and no item 9 exists, the
		// list ends up holding item 3 twice.
		ArrayList <SubmenuGroupItem > listSubmenuGroupItem = ApplicationBundle.projectContent.getListSubmenuGroupItem().getListBySubmenuGroup(mSubmenuGroup.getId());
		
    	for (SubmenuGroupItem submenuGroupItem:listSubmenuGroupItem) {
    		Item item = ApplicationBundle.projectContent.getListItem().getItemById(submenuGroupItem.getItemId());
    		if (item != null)
    			mListItem.add(item);
    	}
	}
	
}
