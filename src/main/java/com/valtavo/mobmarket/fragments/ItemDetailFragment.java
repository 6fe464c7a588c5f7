/*
 * Shows one item's detail: its description text and a spotlight image that moves with a parallax
 * effect as the page scrolls. The item is looked up by id in ApplicationBundle.projectContent
 * three times: once for the title passed to the base class, again when the view is filled, and
 * again for the analytics event logged each time the view is created.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Image;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.widgets.parallax.ParallaxScrollView;
import com.flurry.android.FlurryAgent;

import java.util.regex.Matcher;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ItemDetailFragment extends BaseFragment {

	public static final String TAG = "ItemDetailFragment";
	
	public AddFragmentToStackDelegate delegate;

	private ParallaxScrollView mScrollView;
	
	ImageLoader imageLoader;
	
	int mItemId;
	
	ImageView imageViewSpotlight;
	TextView textViewDescription;
	
	// The item must exist in projectContent at construction time, because its title is read here
	// for the base class.
	public ItemDetailFragment(AddFragmentToStackDelegate delegate, int itemId) {
		super(delegate, R.layout.fragment_item_detail, ApplicationBundle.projectContent.getListItem().getItemById(itemId).getTitle(true));
		setHasOptionsMenu(false);
		mItemId = itemId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = getRootView (); 
		
		mScrollView = (ParallaxScrollView) rootView
				.findViewById(R.id.scrollview);
		textViewDescription = (TextView) rootView.findViewById(R.id.textview_description);
		imageViewSpotlight = (ImageView)rootView.findViewById(R.id.imageview_spotlight);
		
		mScrollView.setImageViewToParallax(imageViewSpotlight);
		
		// The loader is given the same default drawable that setComponents sets first. That
		// drawable therefore shows while the remote image loads, or when there is none.
		imageLoader=new ImageLoader(getActivity(), R.drawable.image_default_g);

		setComponents ();
		
		// The event text is the item-viewed string resource followed by the id, a space and the
		// title. For id 12 titled Lamp, that is the resource text then "12 Lamp".
		FlurryAgent.logEvent(this.getResources().getString(R.string.flurry_item_viewed)+mItemId+" "+ApplicationBundle.projectContent.getListItem().getItemById(mItemId).getTitle(true));

		return rootView;
	}
	
	public void setComponents (){
		// Reads the item again by mItemId, so the item must still be in projectContent when the
		// view is built.
		textViewDescription.setText(ApplicationBundle.projectContent.getListItem().getItemById(mItemId).getDesc(true));
		imageViewSpotlight.setImageResource(R.drawable.image_default_g);
		
		// The spotlight is the item image with reference index 1. Any exception here, for instance
		// from a null lookup result, is swallowed and the default drawable stays.
		try {
			String urlSpotlight = "http://images.example" +ApplicationBundle.projectContent.getListImage().getImageByResourceAndReference(Image.ImageResource.ITEM.getResource(), mItemId, 1).getImageUrl();
			System.out.println("urlSpotlight - " + urlSpotlight);
			imageLoader.DisplayImage(urlSpotlight, imageViewSpotlight);
		} catch (Exception e){
			
		}
		
        Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter() {
            public final String transformUrl(final Matcher match, String url) {
                return url.replaceAll("/", "");
            }
        };

	}
}
