/*
 * Shows the items of one group as rows with a thumbnail, a title and a short description. The list
 * is sorted once when the adapter is built, and each row's icon path is appended to the catalog
 * host and loaded asynchronously.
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

import java.util.Collections;

public class ListItemGroupAdapter extends BaseAdapter {
	private Context mContext;
	ImageLoader imageLoader;
	
	/**
	 * This is the caller's ListItem object, not a copy.
	 */
	ListItem mListItems;
	
	public ListItemGroupAdapter(Context c, ListItem listItems) {
        mContext = c;
        mListItems = listItems;

        // Sorts the caller's list in place by the items' natural ordering, only once; items added
        // later are not re-sorted.
        Collections.sort(mListItems);
        
        imageLoader = new ImageLoader(mContext, R.drawable.image_default_g);
	}
	
	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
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

        // Defaults are set first because rows are recycled, so an item with no data does not show
        // the previous item's values.
        ivItemThumb.setImageResource(R.drawable.float_point);
        textViewItemTitle.setText("");
        textViewItemSubtitle.setText("");
    	
		if(item != null) {
			String url = item.getIconUrl();

			String textTitle =(item.getTitle(true) != null ? 
			    		item.getTitle(true) : "");
			
			String textSubtitle =(item.getDescShort(true) != null ? 
				    		item.getDescShort(true) : "");
			
			
			// Image loading failures are ignored so that the title and subtitle are still set.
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
}
