/*
 * A hidden side menu listing the app's main sections. A tap builds the matching content fragment
 * and passes it to FragmentChangeActivity.switchContent to replace the current content. Each
 * opened fragment gets an AddFragmentDelegate whose addFragmentToStack goes through the same
 * switchFrag, so fragments opened from deeper screens also reach switchContent. Nothing happens
 * when the hosting activity is missing or is not a FragmentChangeActivity.
 */
package com.valtavo.mobmarket.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valtavo.mobmarket.items.LeftHiddenMenuAdapter;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;
import com.valtavo.mobmarket.spmarket.R;

public class LeftHiddenMenuFragment extends ListFragment{

	String [] menus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View menuView = inflater.inflate(R.layout.list, null);
		return menuView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		menus = getResources().getStringArray(R.array.menu_names);
		
		LeftHiddenMenuAdapter menuAdapter = new LeftHiddenMenuAdapter(getActivity());
		setListAdapter(menuAdapter);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Fragment newContent = null;
		
		// Positions follow the menu row order: 0 home, 1 parking list, 2 gift, 3 about and 4
		// search. Any other position falls back to home.
		switch(position){
		
		case 0:
			newContent = new HomeMarketFragment(new AddFragmentDelegate(), getResources().getString(R.string.app_name));
			break;
		
		case 1:
			newContent = new ListParkingFragment(new AddFragmentDelegate(), getResources().getString(R.string.label_list_parking));
			break;
			
		case 2:
			newContent = new GiftFragment(new AddFragmentDelegate(), getResources().getString(R.string.label_gift));
			break;
		
		case 3:
			newContent = new AboutMarketFragment(new AddFragmentDelegate(), getResources().getString(R.string.label_about_market));
			break;
		
		case 4:
			newContent = new SearchItemsFragment(new AddFragmentDelegate());
			break;

		default:
			newContent = new HomeMarketFragment(new AddFragmentDelegate(), getResources().getString(R.string.app_name));
			break;
		}
		if (newContent != null){
			switchFragment(newContent);
		}	
	}
	
	private void switchFragment(Fragment fragment) {
		// getActivity returns null while the fragment is not attached, and in that case the switch
		// is skipped.
		if (getActivity() == null)
			return;

		switchFrag (fragment);
	}
	
	private void switchFrag(Fragment fragment) {
		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			// Each BaseFragment, home included, gets a fresh delegate here. Fragments passed in
			// through a delegate therefore also route their own navigation back to this menu.
			if (fragment instanceof HomeMarketFragment){
				HomeMarketFragment hFragment = (HomeMarketFragment)fragment;
				hFragment.setDelegate(new AddFragmentDelegate());
			}
			
			if (fragment instanceof BaseFragment){
				BaseFragment bFragment = (BaseFragment)fragment;
				bFragment.setDelegate(new AddFragmentDelegate ());
			}
			
			fca.switchContent(fragment);
		}
	}
	
	/**
	 * A non-static inner class, so each delegate holds this menu fragment and calls its
	 * switchFrag.
	 */
	public class AddFragmentDelegate extends AddFragmentToStackDelegate {
		@Override
		public void addFragmentToStack(Fragment fragment) {
			switchFrag(fragment);
		}
	}

}
