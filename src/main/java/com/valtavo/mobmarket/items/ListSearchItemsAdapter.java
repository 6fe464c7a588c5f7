/*
 * Holds search results over the shared project items and shows them as thumbnail, title and
 * short-description rows. setFilter rebuilds the result list from scratch, sorts it and redraws.
 * Results are kept only while the next filter is applied.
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
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;

import java.util.Collections;

public class ListSearchItemsAdapter extends BaseAdapter {
	private Context mContext;
	
	/**
	 * Starts empty, so nothing is shown until setFilter is given non-empty text.
	 */
	ListItem mListItem = new ListItem();
	
	ImageLoader imageLoader;
	
	public ListSearchItemsAdapter(Context c) {
        mContext = c;
        imageLoader = new ImageLoader(mContext, R.drawable.image_default_g);
	}
	
	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View row_original, ViewGroup parent)
	{    	
		View row = row_original;
		
		Item item = (Item)getItem(position);

		if(row == null) {
	        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        row = inflater.inflate(R.layout.submenu_simple_item, parent, false);
		}
	    
		ImageView ivItemThumb = (ImageView) row.findViewById(R.id.imageview_thumb);
        TextView textViewItemTitle = (TextView) row.findViewById(R.id.textview_title);
        TextView textViewItemSubtitle = (TextView) row.findViewById(R.id.textview_subtitle);

        ivItemThumb.setImageResource(R.drawable.float_point);
        textViewItemTitle.setText("");
        textViewItemSubtitle.setText("");
        
		if(item != null) {
			String url = item.getIconUrl();

			String textTitle =(item.getTitle(true) != null ? 
			    		item.getTitle(true) : "");
			
			String textSubtitle =(item.getDescShort(true) != null ? 
				    		item.getDescShort(true) : "");
			
			try{
				String urlThumb = "http://catalog-server.example" + url;
				imageLoader.DisplayImage(urlThumb,ivItemThumb);
			}
			catch(Exception e){}
		    
		    textViewItemTitle.setText(textTitle);
		    textViewItemSubtitle.setText(textSubtitle);
		}
		
		return row;
	}
	
	/**
	 * Each call clears the previous results before matching again.
	 */
	public void setFilter(String textFilter) {
		mListItem.clear();
		
		// An empty filter shows no results, not every item.
		if(textFilter.length() == 0) {
			notifyDataSetChanged();
		}
		else {
			// keep top-level items reachable from a menu whose texts match the filter
			try {
				// An item matches when its parent id is 0 and a menu, submenu item or submenu
				// group item references it. Its title, description or short description must also
				// contain the filter, ignoring case and surrounding spaces; for example, " Lamp "
				// matches the title "Desk LAMP". An exception stops the scan, and the items
				// matched so far are kept.
				for (Item item : ApplicationBundle.projectContent.getListItem()) {
						if(
							item.getParentItemId() == 0 &&
							(
							ApplicationBundle.projectContent.getListMenu().existMenuWithItem(item.getId()) ||
							ApplicationBundle.projectContent.getListSubmenuItems().existSubmenuItemWithItem(item.getId()) ||
							ApplicationBundle.projectContent.getListSubmenuGroupItem().existSubmenuGroupItemWithItem(item.getId())) &&
							
							((
							item.getTitle(true) != null && 
							item.getTitle(true).toLowerCase().trim().contains(textFilter.toLowerCase().trim())) ||
							(
							item.getDesc(true) != null &&							
							item.getDesc(true).toLowerCase().trim().contains(textFilter.toLowerCase().trim())) ||
							(
							item.getDescShort(true) != null && 
							item.getDescShort(true).toLowerCase().trim().contains(textFilter.toLowerCase().trim())))
							) {
							mListItem.add(item);
						}
				}
			} catch (Exception e) {}
    		
			// Results are sorted by the items' natural ordering before the list is redrawn.
			Collections.sort(mListItem);
			notifyDataSetChanged();
		}
	}
}
