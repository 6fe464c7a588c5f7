/*
 * Shows the home screen: a list of menu entries under a header image carousel that moves with a
 * parallax effect driven by the list. The carousel's URLs are built from the project images in
 * ApplicationBundle.projectContent. Tapping a row opens a submenu list or an item detail through
 * the inherited delegate. onDataUpdated and onResumeFragment refresh the adapter after the
 * underlying data changes.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.valtavo.mobmarket.items.ListHomeAdapter;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Image;
import com.valtavo.mobmarket.models.Menu;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.widgets.SwapImageView;
import com.valtavo.mobmarket.widgets.parallax.ParallaxListView;

import java.util.ArrayList;

@SuppressLint({"NewApi", "ValidFragment"})
public class HomeMarketFragment extends BaseFragment {

	public static final String TAG = "HomeMarketFragementTAG";
	
	private SwapImageView mImageView;
	
	ListHomeAdapter mAdapter;
	private ParallaxListView mListView;
	private RelativeLayout mLayoutFindItems;
	
	public HomeMarketFragment () {
		super();
	}
	
	// Uses the home layout, which must contain the listview id looked up in onCreateView.
	public HomeMarketFragment(AddFragmentToStackDelegate delegate, String title) {
		super(delegate, R.layout.fragment_home_market, title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base onCreate runs again here, restoring layout and title when a bundle is given.
		// The base onCreateView then inflates the layout with that id.
		super.onCreate(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = getRootView (); 
		
		mListView = (ParallaxListView) rootView.findViewById(R.id.listview);
		
		// The header is sized to the header_default_height dimension. Its image is handed to the
		// list for parallax before the header is added.
		View header = inflater.inflate(R.layout.listview_header, null);
		mImageView = (SwapImageView) header.findViewById(R.id.layout_header_image);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.header_default_height));
		header.setLayoutParams(params);
		
		setCarousell ();

		mListView.setImageViewToParallax(mImageView);

		// The header is added before setAdapter, because older platform versions reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(header);
	
		mAdapter = new ListHomeAdapter (getActivity());
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	        	// Position 0 is the header, so it is ignored. getItemAtPosition already skips the
	        	// header, so position n gives adapter row n-1.
	        	if (position!=0){	
	        		int itemId = ((Menu)parent.getItemAtPosition(position)).getItemId();
		        	// An item id of 0 marks an entry that leads to a submenu, which is opened by
		        	// the entry's own id. Any other value is the id of the item to show in detail.
		        	if (itemId==0){
		        		ListSubmenuFragment newFragment = new ListSubmenuFragment (mDelegate, ((Menu)parent.getItemAtPosition(position)).getId());
			            addFragmentToStack(newFragment, ((Menu)parent.getItemAtPosition(position)).getTitle(true));
		        	} else {
		        		ItemDetailFragment newFragment = new ItemDetailFragment (mDelegate, ((Menu)parent.getItemAtPosition(position)).getItemId());
			            addFragmentToStack(newFragment, ((Menu)parent.getItemAtPosition(position)).getTitle(true));
		        	}	        		
	        	}
	        }
	    });
		
		return rootView;
	}
	
	// Does nothing when there is no image list or no project images, so the carousel keeps
	// whatever it had. With two project images, the array gets two strings, each being the fixed
	// host prefix followed by that image's relative URL.
	private void setCarousell (){
		if (ApplicationBundle.projectContent.getListImage()!=null){
			if (ApplicationBundle.projectContent.getListImage().getListImageByResource(Image.ImageResource.PROJECT.getResource())!=null && 
					ApplicationBundle.projectContent.getListImage().getListImageByResource(Image.ImageResource.PROJECT.getResource()).size()>0){
				ArrayList <Image> listImages = ApplicationBundle.projectContent.getListImage().getListImageByResource(Image.ImageResource.PROJECT.getResource());
				String [] projectImages = new String [listImages.size()];
				for (int i=0;i<listImages.size();i++)
					projectImages[i] = "http://images.example" + listImages.get(i).getImageUrl();
			
				mImageView.setDataImage(getActivity (), projectImages);
			}
		}
	}
	
	// Requires onCreateView to have run, since mAdapter and mImageView are set there.
	public void onDataUpdated (){
		super.onDataUpdated();
		mAdapter.notifyDataSetChanged();
		setCarousell ();
	}

	@Override
	public void onResumeFragment() {
		super.onResumeFragment();
		// Guards against the hook running before onCreateView has created the adapter.
		if (mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}

}
