/*
 * Shows the home menu entries from the shared ApplicationBundle project content as an icon and a
 * title. Each row's background becomes more transparent further down the list. Icons come from the
 * catalog server with any query string removed.
 */
package com.valtavo.mobmarket.items;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.models.Menu;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.widgets.SquareFrameLayout;

public class ListHomeAdapter extends BaseAdapter {

	private Context mContext;
	ImageLoader imageLoader;
	
	public ListHomeAdapter(Context c) {
        mContext = c;
        imageLoader = new ImageLoader(mContext, R.drawable.float_point);
	}
	
	@Override
	public int getCount() {
		return ApplicationBundle.projectContent.getListMenu().size();
	}

	@Override
	public Object getItem(int position) {
		// Any lookup failure, such as an out-of-range position, returns null, and getView then
		// skips binding for that row.
		try{
			return ApplicationBundle.projectContent.getListMenu().get(position);
		}
		catch(Exception e){
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View row_original, ViewGroup parent)
	{    	
		View row = row_original;
		
		Menu menu = (Menu)getItem(position);
		
		if(row == null) {
	        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        row = inflater.inflate(R.layout.home_item, parent, false);
		}
	    
		SquareFrameLayout backgroundThumb = (SquareFrameLayout) row.findViewById(R.id.layout_background_thumb);
		ImageView ivItemThumb = (ImageView) row.findViewById(R.id.ivItemThumb);
		TextView tvItemName = (TextView) row.findViewById(R.id.tvItemName);
		
		if(menu != null) {
	        ivItemThumb.setImageResource(R.drawable.float_point);
	        tvItemName.setText("");

			if(menu.getIconUrl() != null && menu.getIconUrl().length() > 0) {
				String urlThumb = "http://catalog-server.example" + menu.getIconUrl();
				// drop the query string, if any
				int queryStart = urlThumb.indexOf("?");
				imageLoader.DisplayImage(queryStart >= 0 ? urlThumb.substring(0, queryStart) : urlThumb,ivItemThumb);

				// Tints the loaded icon white.
				ivItemThumb.setColorFilter(Color.WHITE);
			}
	        
			tvItemName.setText(menu.getTitle(true));
			
			// The setAlpha call below uses integer division. With 3 menus the step is 256/5 = 51,
			// which gives alphas of 205, 154 and 103. Dividing by count plus 2 keeps the last
			// row's alpha above zero.
			int alpha = 256 / getCount() * position;

			// each following entry gets a more transparent background
			backgroundThumb.getBackground().setAlpha(256 - ((256/(getCount() + 2)) * (position+1)));
		}
		
		return row;
	}
}
