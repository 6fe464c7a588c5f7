/*
 * Shows the friends held in the shared ApplicationBundle project content, each with a follow or
 * unfollow button. No copy is kept, so getCount and getItem always reflect that shared list.
 * Tapping a row asks the listener to show that friend's features, and tapping the button asks it
 * to toggle following.
 */
package com.valtavo.mobmarket.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.widgets.SquareImageView;

public class ListFriendsAdapter extends BaseAdapter {
	
	/**
	 * Both callbacks receive the Friend bound to the row when it was tapped.
	 */
	public interface OnFriendClickListener {
		public void onViewFeaturesClick(Friend friend);
		public void onFollowUnfollowClick(Friend friend);
    }

	private Context mContext;
	ImageLoader imageLoader;
	
	OnFriendClickListener mListener;
	
	public ListFriendsAdapter(Context c, OnFriendClickListener listener) {
        mContext = c;
        mListener = listener;
        imageLoader = new ImageLoader(mContext,R.drawable.default_avatar);
	}
	
	@Override
	public int getCount() {
		// Reads the shared friend list on every call, so changes made elsewhere appear after
		// notifyDataSetChanged.
		return ApplicationBundle.projectContent.getListFriend().size();
	}

	@Override
	public Object getItem(int position) {
		return ApplicationBundle.projectContent.getListFriend().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View row_original, ViewGroup parent)
	{    	
		View row = row_original;
		
		final Friend friend = (Friend)getItem(position);
		
		if(row == null) {
	        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        row = inflater.inflate(R.layout.submenu_simple_item_friend, parent, false);
		}
		
		RelativeLayout layoutItem = (RelativeLayout) row.findViewById(R.id.layout_item);
		SquareImageView ivItemThumb = (SquareImageView) row.findViewById(R.id.imageview_thumb);
	    TextView textViewItemTitle = (TextView) row.findViewById(R.id.textview_title);
	    
	    final Button buttonInvite = (Button) row.findViewById(R.id.button_invite);
		
		// Recycled rows are reset first so that no stale name, label or picture remains.
		ivItemThumb.setImageResource(R.drawable.float_point);
		textViewItemTitle.setText("");
		buttonInvite.setText("");
		
		if(friend != null) {
			String textTitle = friend.getName();
			
			textViewItemTitle.setText(textTitle);
			
			// Only following values 0 and 1 are mapped to a button label.
			int textButton = 0;
			
			// 0 = not followed yet, 1 = already followed
			switch (friend.getFollowing()) {
			case 0:
				textButton = R.string.button_text_follow; 
				break;
			case 1:
				textButton = R.string.button_text_unfollow; 
				break;
			default:
				break;
			}
			
			buttonInvite.setText(textButton);
			
			String url = "";
			
			// A Facebook id longer than four characters gives a Graph picture URL. Otherwise a
			// picture path longer than four characters is appended to the catalog host. If neither
			// applies, the URL stays empty.
			if(friend.getFacebookId() != null && friend.getFacebookId().length() > "null".length()) {
				url = mContext.getResources().getString(R.string.url_facebook_graph) + 
		    		friend.getFacebookId() + mContext.getResources().getString(R.string.facebook_graph_picture_normal);
			}
			else {
				if(friend.getPictureUrl() != null && friend.getPictureUrl().length() > "null".length()) {
					url = "http://catalog-server.example" + friend.getPictureUrl();
				}
			}
			// Any exception from the image loader is ignored, so the name and button still appear.
			try {
				imageLoader.DisplayImage(url,ivItemThumb);
			}catch (Exception e) {}
			
			// Both listeners are set again on every bind, so recycled views report the friend now
			// shown.
			layoutItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onViewFeaturesClick(friend);
				}
			});
			
			buttonInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onFollowUnfollowClick(friend);
				}
			});
		}
		
		return row;
	}
	
	/**
	 * Empties the shared project friend list itself, which also affects every other reader of it.
	 */
	public void clearAll() {
		ApplicationBundle.projectContent.getListFriend().clear();
		notifyDataSetChanged();
	}
}
