/*
 * Maps each row of a mixed list to one of three layouts and fills it. getItemViewType picks the
 * type from the row object: a section header, a group row when the wrapped object is a
 * SubmenuGroup, otherwise an item row. getView inflates a layout only when no recycled row is
 * given, unwraps any SectionListObject, and fills the row through setGroupView or setItemView. All
 * thumbnails go through one ImageLoader per adapter.
 */
package com.valtavo.mobmarket.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.models.Item;
import com.valtavo.mobmarket.models.Submenu;
import com.valtavo.mobmarket.models.SubmenuGroup;
import com.valtavo.mobmarket.spmarket.R;

import java.util.ArrayList;

/**
 * Rows of the open submenu tab, as ListSubmenuFragment builds them per submenu kind: Item objects
 * (kinds 1 and 4), SectionListObject headers of a group followed by its items (kind 2) and
 * SectionListObject group rows (kind 3). The list is shown as given and never changed here.
 */
public class ListSubmenuItemAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_GROUP = 2;

	private Context mContext;
	ImageLoader imageLoader;

	ArrayList<Object> mListObjects;

	public ListSubmenuItemAdapter(Context c, Submenu submenu, ArrayList<Object> listObjects) {
		mContext = c;
		// The caller's list is kept by reference, so getCount and getItem always read that same
		// list.
		mListObjects = listObjects;

		// image_default_g is what DisplayImage shows while a thumbnail downloads and what stays if
		// the download fails.
		imageLoader = new ImageLoader(mContext, R.drawable.image_default_g);
	}

	/**
	 * Shows the rows of another submenu (a tab change) or a filtered list of the same one.
	 */
	public void setSubmenuId(Submenu submenu, ArrayList<Object> listObjects) {
		// Only the reference is swapped; notifyDataSetChanged makes the ListView ask getCount
		// again and redraw every visible row.
		mListObjects = listObjects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE constants (0 to 2), since the ListView keeps one recycle
		// pool per value that getItemViewType returns.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object object = getItem(position);

		if (object instanceof SectionListObject) {
			if (((SectionListObject) object).isSection())
				return TYPE_SECTION;
			// A non-section wrapper around anything other than a SubmenuGroup, such as an item
			// under a kind 2 header, falls through to TYPE_ITEM.
			if (((SectionListObject) object).getObject() instanceof SubmenuGroup)
				return TYPE_GROUP;
		}
		return TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because isEnabled refuses header rows, so the ListView has to ask isEnabled for
		// each position.
		return false;
	}

	/**
	 * Group headers of kind 2 are not clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION;
	}

	@Override
	public View getView(int position, View row_original, ViewGroup parent)
	{
		View row = row_original;

		Object object = getItem(position);
		int type = getItemViewType(position);

		// With one view type per layout, a recycled row always has the layout of its type.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (type) {
			case TYPE_SECTION:
				row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
				break;
			case TYPE_GROUP:
				row = inflater.inflate(R.layout.submenu_item_group, parent, false);
				break;
			default:
				row = inflater.inflate(R.layout.submenu_simple_item, parent, false);
				break;
			}
		}

		// Unwrapping happens after the type is chosen, so setItemView receives the Item itself,
		// not its wrapper.
		if (object instanceof SectionListObject)
			object = ((SectionListObject) object).getObject();

		switch (type) {
		case TYPE_SECTION:
			setGroupView((TextView) row.findViewById(android.R.id.text1), object);
			break;
		case TYPE_GROUP:
			setGroupView((TextView) row.findViewById(R.id.textview_title), object);
			break;
		default:
			setItemView(row, object);
			break;
		}

		return row;
	}

	private void setGroupView(TextView textViewTitle, Object object) {
		// Cleared first because a recycled row still shows the previous group's title.
		textViewTitle.setText("");

		if (object instanceof SubmenuGroup) {
			SubmenuGroup submenuGroup = (SubmenuGroup) object;
			textViewTitle.setText(submenuGroup.getTitle(true) != null ? submenuGroup.getTitle(true) : "");
		}
	}

	private void setItemView(View row, Object object) {
		ImageView ivItemThumb = (ImageView) row.findViewById(R.id.imageview_thumb);
		TextView textViewItemTitle = (TextView) row.findViewById(R.id.textview_title);
		TextView textViewItemSubtitle = (TextView) row.findViewById(R.id.textview_subtitle);

		// Stays only for rows whose object is not an Item; for an Item, DisplayImage replaces it
		// at once with a cached bitmap or image_default_g.
		ivItemThumb.setImageResource(R.drawable.float_point);
		textViewItemTitle.setText("");
		textViewItemSubtitle.setText("");

		if (object instanceof Item) {
			Item item = (Item) object;

			String textTitle = (item.getTitle(true) != null ?
					item.getTitle(true) : "");

			String textSubtitle = (item.getDescShort(true) != null ?
					item.getDescShort(true) : "");

			try {
				String urlThumb = "http://catalog-server.example" + item.getIconUrl();
				// DisplayImage records this url for the view, so a download still running for a
				// recycled row's former item is dropped.
				imageLoader.DisplayImage(urlThumb, ivItemThumb);
			}
			catch (Exception e) {}

			textViewItemTitle.setText(textTitle);
			textViewItemSubtitle.setText(textSubtitle);
		}
	}
}
