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

/**
 * A user's feature values: feature headers, each followed by its values. When editable, a value
 * row is a checkable row (CheckedTextView) whose check the ListView sets in its choice mode
 * (setItemChecked); otherwise the values are plain text rows. Header rows are not clickable.
 */
public class ListUserFeatureValueAdapter extends BaseAdapter {

	private static final int TYPE_VALUE = 0;
	private static final int TYPE_SECTION = 1;

	private Context mContext;

	ArrayList<SectionListObject> mListFeatureValues;
	boolean mEditable;

	public ListUserFeatureValueAdapter(Context c, ArrayList<SectionListObject> listFeatureValues, boolean editable) {
		mContext = c;
		mListFeatureValues = listFeatureValues;
		mEditable = editable;
	}

	@Override
	public int getCount() {
		return mListFeatureValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mListFeatureValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mListFeatureValues.get(position).isSection() ? TYPE_SECTION : TYPE_VALUE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Only the value rows of an editable list take clicks, so only they can be checked.
	 */
	@Override
	public boolean isEnabled(int position) {
		return mEditable && !mListFeatureValues.get(position).isSection();
	}

	@Override
	public View getView(int position, View row_original, ViewGroup parent)
	{
		View row = row_original;

		SectionListObject object = mListFeatureValues.get(position);

		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(object.isSection())
				row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			else if(mEditable)
				row = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			else
				row = inflater.inflate(R.layout.submenu_item_group, parent, false);
		}

		TextView textViewTitle;
		if(object.isSection() || mEditable)
			textViewTitle = (TextView) row.findViewById(android.R.id.text1);
		else
			textViewTitle = (TextView) row.findViewById(R.id.textview_title);

		textViewTitle.setText("");

		if(object.getObject() instanceof Feature) {
			Feature feature = (Feature) object.getObject();
			textViewTitle.setText(feature.getTitle(true) != null ? feature.getTitle(true) : "");
		}
		else if(object.getObject() instanceof FeatureValue) {
			FeatureValue featureValue = (FeatureValue) object.getObject();
			textViewTitle.setText(featureValue.getTitle(true) != null ? featureValue.getTitle(true) : "");
		}

		return row;
	}
}
