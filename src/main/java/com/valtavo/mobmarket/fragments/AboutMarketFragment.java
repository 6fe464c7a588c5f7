/*
 * Shows the market's address, phone and email from ApplicationBundle.projectContent and embeds a
 * MiniMapFragment, which is added in onCreateView and removed in onDestroyView when this fragment
 * is leaving. Tapping the address opens a map app, and the get-directions menu item starts
 * navigation to the displayed address. Touches on a transparent image are routed to onTouch, which
 * stops the surrounding ScrollView from intercepting them so the map can be dragged.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "NewApi", "ValidFragment" })
public class AboutMarketFragment extends BaseFragment implements View.OnTouchListener
{

	public static final String TAG = "HomeMarketFragement";
	public AddFragmentToStackDelegate delegate;
	
	LatLng MARKET_COORDINATES;
	TextView textViewAddress;
	TextView textViewPhone1;
	TextView textViewEmail;
	ImageView imageViewTransparent;
	
	MiniMapFragment mMapFragment;

	private ImageView mImageView;
	private ScrollView mScrollView;

	// The layout id and title go to BaseFragment; setHasOptionsMenu(true) is needed for
	// onOptionsItemSelected to receive the directions item.
	public AboutMarketFragment(AddFragmentToStackDelegate delegate,
			String headerTitle) {
		super(delegate, R.layout.fragment_about_market_v10, headerTitle);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.onCreateView(inflater, container, savedInstanceState);
		 
		// Views are looked up in the view that getRootView returns after the base class has run.
		View view = getRootView();
		
		mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
		textViewAddress = (TextView) view.findViewById(R.id.textview_address);
		textViewPhone1 = (TextView) view.findViewById(R.id.textview_phone1);
		textViewEmail = (TextView) view.findViewById(R.id.textview_email);
		FrameLayout mapContainer =(FrameLayout)view.findViewById(R.id.map_container);
		imageViewTransparent = (ImageView) view.findViewById(R.id.transparent_image);
		
		imageViewTransparent.setOnTouchListener(this);

		
		// A new map fragment is made on every view creation, and replace drops whatever fragment
		// already sits in map_container. The commit is asynchronous, so the map attaches after
		// this method returns.
		mMapFragment = MiniMapFragment.newInstance();

		getFragmentManager().beginTransaction().replace(R.id.map_container, mMapFragment).commit();

		
		setComponents();
 
		return view;
	}

	// The map sits in this fragment's view but lives in the activity's fragment manager, so it
	// leaves with this fragment; onCreateView adds a new one when the fragment comes back.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isRemoving())
			getFragmentManager().beginTransaction().remove(mMapFragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // Only the directions item is handled here; the result of the superclass call is returned
		 // in every case, including after openRoute runs.
		 switch (item.getItemId()) {
		 case R.id.action_get_directions:
			 openRoute();
	            break;
		 }
		 return super.onOptionsItemSelected(item);
	}

	
	public void setComponents(){
		 
		//Address
		SpannableString contentAddress = new SpannableString(ApplicationBundle.projectContent.getProject().getAddress());
		// The underline covers the whole address, from 0 to its length.
		contentAddress.setSpan(new UnderlineSpan(), 0, contentAddress.length(), 0);
		textViewAddress.setText(contentAddress);
		textViewAddress.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			openAddress();			
			}
		});
		
		
		//Phone number
		textViewPhone1.setText(ApplicationBundle.projectContent.getProject().getPhone());
		Linkify.TransformFilter phoneFilter = new Linkify.TransformFilter() {
		     @Override 
		     public String transformUrl(final Matcher match, 
		                                     String url) {
		         // Slashes are removed from the matched number before Linkify prefixes it with
		         // "tel:".
		         return url.replaceAll( "/", "" );
		     }
		};
		// The country code, area code and leading 9 are optional. For example, "+55 (011)
		// 91234-5678" matches as "+55 ", then "(011) ", then "9", then "1234", "-", "5678".
		Pattern phonePattern = Pattern.compile("(\\+?\\d{2}\\s?)?(\\(?0?\\d{2}\\)?\\s?)?9?\\d{4}-?\\d{4}");
		// With a null match filter, every match of the pattern becomes a link, and text that does
		// not match stays plain.
		Linkify.addLinks(textViewPhone1, phonePattern, "tel:", null, phoneFilter);
		
		
		//Email
		textViewEmail.setText(ApplicationBundle.projectContent.getProject().getEmail());
		
	}
	
	public void openAddress(){
		FlurryAgent.logEvent(getResources().getString(R.string.flurry_open_maps));
		String addressString = ApplicationBundle.projectContent.getProject().getAddress();
		// Concatenating with "" turns the stored coordinates into text for the geo URI.
		String latitude = ApplicationBundle.projectContent.getProject().getLatitude()+"";
		String longitude = ApplicationBundle.projectContent.getProject().getLongitude()+"";
		// Centers the map on the stored coordinates and searches for the address text, with its
		// reserved characters but spaces and commas percent-encoded.
		Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW,
		Uri.parse("geo:"+latitude+","+longitude+"?q="+Uri.encode(addressString, " ,")));                      
		startActivity(geoIntent);
	}
	
	public void openRoute(){
		FlurryAgent.logEvent(getResources().getString(R.string.flurry_open_route));
		// The route uses the text shown on screen rather than the project field, and toString
		// drops the underline span.
		String addressString = textViewAddress.getText().toString();
		// Spaces become "+" for the navigation query, e.g. "Rua A 10" becomes "Rua+A+10"; other
		// reserved characters but commas, such as "#" or "&", are percent-encoded.
		addressString = Uri.encode(addressString, " ,").replace(" ", "+");
		Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW,
		Uri.parse("google.navigation:q=" + addressString));
		startActivity(geoIntent);
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		final int action = motionEvent.getAction();

		// Keep the scroll view from stealing touches while the map is being dragged
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mScrollView.requestDisallowInterceptTouchEvent(true);
			// Returning false leaves this touch unconsumed by the listener, so normal dispatch
			// continues.
			return false;
		case MotionEvent.ACTION_UP:
			mScrollView.requestDisallowInterceptTouchEvent(false);
			// Lifting the finger lets the scroll view intercept touches again for later gestures.
			return true;
		case MotionEvent.ACTION_MOVE:
			mScrollView.requestDisallowInterceptTouchEvent(true);
			return false;
		default: 
			return true;
		}

	}
	
}
