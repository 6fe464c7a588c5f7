/*
 * Shows a sectioned list of features: header rows show a Feature title and item rows show a
 * FeatureValue title. Both row types are chosen from each entry's isSection flag. The adapter
 * works directly on the list passed to its constructor, so updateList and clearAll also change the
 * caller's list.
 */
package com.valtavo.mobmarket.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtavo.mobmarket.models.Feature;
import com.valtavo.mobmarket.models.FeatureValue;
import com.valtavo.mobmarket.spmarket.R;

import java.util.ArrayList;

public class ListFeatureAdapter extends BaseAdapter {
	private Context mContext;
	
	/**
	 * This is the caller's list object, not a copy.
	 */
	ArrayList<SectionListObject> mListFeatures;
	
	public ListFeatureAdapter(Context c, ArrayList<SectionListObject> listItems) {
        mContext = c;
        mListFeatures = listItems;
	}
	
	@Override
	public int getCount() {
		return mListFeatures.size();
	}

	@Override
	public Object getItem(int position) {
		return mListFeatures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View row_original, ViewGroup parent)
	{    	
		View row = row_original;
		
	    Object object = getItem(position);

	    boolean isSection = false;
	    if(object != null) isSection = ((SectionListObject)object).isSection;
	    
	    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    // A recycled TextView can only be a header row, because the root of simple_list_item_1 is
	    // a TextView, so a fresh item layout is inflated instead.
	    if(!isSection) {
		    if(row == null || (row instanceof TextView)) {
		        row = inflater.inflate(R.layout.submenu_item_group, parent, false);
		    }

		    row = setFeatureValueView(row, object);
	    }
	    else {
		    if(row == null || !(row instanceof TextView)) {
		    	row = inflater.inflate(mContext.getResources().getLayout(android.R.layout.simple_list_item_1), parent, false);
		    }

		    row = setSectionHeaderView(row, object);
	    }
	    
	    return row;
	}
	
	private View setFeatureValueView(View row, Object object) {
	    TextView textViewFeatureValueTitle = (TextView) row.findViewById(R.id.textview_title);
	    
	    textViewFeatureValueTitle.setText("");
	    
	    if(object != null) {
	    	FeatureValue featureValue = null;
	    	
	    	if(object instanceof SectionListObject)
		    	featureValue = (FeatureValue)((SectionListObject)object).getObject();
	    	
	    	if(featureValue != null){
	        	// getTitle is called with true in both row types, and a null title shows as an
	        	// empty string instead of leaving the previous row's text.
	        	textViewFeatureValueTitle.setText(featureValue.getTitle(true) != null ? featureValue.getTitle(true) : "");
	    	}
	    }
	    
	    return row;
	}
	
	private View setSectionHeaderView(View row, Object object) {
	    TextView textViewFeatureTitle = (TextView) row.findViewById(android.R.id.text1);
	    
	    textViewFeatureTitle.setText("");
	
	    Feature feature = null;
	    if(object instanceof SectionListObject)
	    	feature = (Feature)((SectionListObject)object).getObject();
	    
	    if(feature != null) {
	    	textViewFeatureTitle.setText(feature != null && feature.getTitle(true) != null ? feature.getTitle(true) : "");
	    }
	    
	    return row;
	}
	
	/**
	 * The contents are replaced in place. The argument must be a different list from the adapter's
	 * own, because clear runs first and would empty it before the copy.
	 */
	public void updateList(ArrayList<SectionListObject> listFeatures) {
		mListFeatures.clear();
		mListFeatures.addAll(listFeatures);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the caller's list as well, because it is the same list object.
	 */
	public void clearAll() {
		mListFeatures.clear();
		notifyDataSetChanged();
	}
}
