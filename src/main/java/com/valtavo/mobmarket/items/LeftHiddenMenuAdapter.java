/*
 * Adapter for a side menu whose rows pair a label from the menu_names string array with the icon
 * at the same index, each icon drawn at half opacity.
 */
package com.valtavo.mobmarket.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.mobmarket.spmarket.R;

@SuppressLint("NewApi")
public class LeftHiddenMenuAdapter extends BaseAdapter {
	
	/**
	 * getCount follows mMenus, so menu_names may hold at most these five entries, and its labels
	 * must be in the same order as these icons.
	 */
	int[] mImages = {
			R.drawable.ic_menu_shopping,
			R.drawable.ic_menu_park,
			R.drawable.ic_menu_gift,
			R.drawable.ic_menu_info_,
			R.drawable.ic_menu_search
	};
	String[] mMenus;
	
	private Context mContext;

    public LeftHiddenMenuAdapter(Context c) {
        mContext = c;
        mMenus = mContext.getResources().getStringArray(R.array.menu_names);
    }

	@Override
	public int getCount()  {
		return mMenus.length;
	}

	@Override
	public Object getItem(int position) {
		return mMenus[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must rely on position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
        
        // Recycled rows are reused as they are; the icon, alpha and text are set on every call, so
        // nothing stale from an earlier position remains.
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.left_hidden_menu_item, parent, false);
        }
        
		ImageView imageViewThumb = (ImageView) row.findViewById(R.id.imageview_thumb);
    	TextView textViewText = (TextView) row.findViewById(R.id.textview_text);
    	
    	imageViewThumb.setImageResource(mImages[position]);
    	
    	// View.setAlpha needs Honeycomb, so older versions fake 0.5 opacity with a zero-length
    	// alpha animation that is kept after it ends.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    	AlphaAnimation alpha = new AlphaAnimation(0.5F , 0.5F );
	    	alpha.setDuration(0); // Make animation instant
	    	alpha.setFillAfter(true); // Tell it to persist after the animation
	    	//animate
	    	imageViewThumb.startAnimation(alpha);
    	}else imageViewThumb.setAlpha(0.5f);
    	
    	textViewText.setText(mMenus[position]);
        
        return row;
	}
}
