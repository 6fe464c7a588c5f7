package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.valtavo.mobmarket.items.ListSearchItemsAdapter;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Item;
import com.valtavo.mobmarket.spmarket.R;

/**
 * Searches the project's items by text. FragmentChangeActivity wires the action-bar search view
 * (menu_search_items) to this fragment; every change of the query refilters the list.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class SearchItemsFragment extends
		BaseFragment implements
			MenuItem.OnActionExpandListener,
			SearchView.OnCloseListener,
			SearchView.OnQueryTextListener {

	ListView mListView;
	TextView mTextViewEmptyList;
	SearchView mSearchView;
	// Kept across view rebuilds, so coming back from a detail shows the same results.
	ListSearchItemsAdapter mAdapter;
	String textSearch = "";
	String mScreenTitle;

	public SearchItemsFragment(AddFragmentToStackDelegate delegate) {
		// The title is a string resource, read once the fragment is attached.
		super(delegate, R.layout.fragment_search_items, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mScreenTitle = activity.getResources().getString(R.string.search_items_screen_title);
	}

	@Override
	public String getTitle() {
		return mScreenTitle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = getRootView();

		if (mAdapter == null) {
			mAdapter = new ListSearchItemsAdapter(getActivity());
		}

		mListView = (ListView) rootView.findViewById(R.id.listview_search_items);
		mTextViewEmptyList = (TextView) rootView.findViewById(R.id.textview_empty_list);
		mListView.setEmptyView(mTextViewEmptyList);
		setEmptyText();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Item item = (Item) parent.getItemAtPosition(position);
				openDetail(item.getId(), item.getTitle(true));
			}
		});

		return rootView;
	}

	public void openDetail(int itemId, String title) {
		hideKeyboard();
		addFragmentToStack(new ItemDetailFragment(mDelegate, itemId), title);
	}

	/**
	 * An empty query asks for a word; a query without results says nothing was found.
	 */
	private void setEmptyText() {
		mTextViewEmptyList.setText(textSearch.length() == 0 ?
				R.string.search_items_type_to_search : R.string.search_items_no_items_found);
	}

	@Override
	public void onDataUpdated() {
		super.onDataUpdated();
		if (mAdapter != null)
			mAdapter.setFilter(textSearch);
	}

	@Override
	public boolean onClose() {
		hideKeyboard();
		return false;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		hideKeyboard();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		hideKeyboard();
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		textSearch = newText;
		mAdapter.setFilter(newText);
		setEmptyText();
		return false;
	}

	/**
	 * Called each time the options menu is rebuilt; the new search view gets back the query that
	 * the list is showing.
	 */
	public void setSearchView(SearchView searchView) {
		mSearchView = searchView;
		if (textSearch.length() > 0)
			mSearchView.setQuery(textSearch, false);
	}

}
