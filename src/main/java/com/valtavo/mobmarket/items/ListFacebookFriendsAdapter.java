/*
 * Shows a sectioned list of Facebook friends and app friends, each with an invite or follow
 * button, plus plain-text section header rows. setListFriends copies the full list and re-runs
 * setFilter, and setFilter rebuilds the filtered list. getCount, getItem and getView read only
 * that filtered list. getView picks a friend row or a header row from each entry's isSection flag.
 * Button taps pass the wrapped model and its row position to the listener, and a caller can then
 * write the result back with setFriendStatus.
 */
package com.valtavo.mobmarket.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.models.FacebookFriend;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.SectionHeaderObject;
import com.valtavo.mobmarket.models.lists.ListSectionObject;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.widgets.SquareImageView;

public class ListFacebookFriendsAdapter extends BaseAdapter {
	
	/**
	 * Receives the row's wrapped object, either a FacebookFriend or a Friend, together with its
	 * position in the filtered list.
	 */
	public interface OnFacebookFriendClickListener {
		public void onInviteFacebookFriendClick(Object friend, int position);
	}
	
	private Context mContext;
	/**
	 * Holds the full list from setListFriends, and is never shown directly; mListFriendsFiltered
	 * holds the rows the list actually displays.
	 */
	ListSectionObject mListFriends = new ListSectionObject();
	ListSectionObject mListFriendsFiltered = new ListSectionObject();
	/**
	 * Kept so that setListFriends can re-apply the current filter when the data is replaced; it
	 * starts empty, so the first load shows everything.
	 */
	String mTextFilter = "";
	
	LayoutInflater mInflater;
	
	ImageLoader mImageLoader;
	
	OnFacebookFriendClickListener onInviteFriendClickListener;
	
	public ListFacebookFriendsAdapter(Context c, OnFacebookFriendClickListener onInviteFriendClickListener) {
        mContext = c;
        this.onInviteFriendClickListener = onInviteFriendClickListener;
        mImageLoader = new ImageLoader(mContext, R.drawable.float_point);
        
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mListFriendsFiltered.size();
	}

	@Override
	public Object getItem(int position) {
		return mListFriendsFiltered.get(position);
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
	    // A null entry counts as a friend row, and setFriendView then leaves that row showing only
	    // its defaults.
	    if(object != null) isSection = ((SectionListObject)object).isSection;
	    
	    if(!isSection) {
		    // The root of simple_list_item_1 is a TextView, so a recycled TextView must be a
		    // header row and cannot be reused for a friend row.
		    if(row == null || (row instanceof TextView)) {
		        row = mInflater.inflate(R.layout.submenu_simple_item_friend, parent, false);
		    }

		    row = setFriendView(row, object, position);
	    }
	    else {
		    if(row == null || !(row instanceof TextView)) {
		    	row = mInflater.inflate(mContext.getResources().getLayout(android.R.layout.simple_list_item_1), parent, false);
		    }

		    row = setSectionHeaderView(row, object);
	    }
	    
	    return row;
	}
	
	private View setFriendView(View row, Object object, final int position) {
		SquareImageView ivItemThumb = (SquareImageView) row.findViewById(R.id.imageview_thumb);
	    TextView textViewItemTitle = (TextView) row.findViewById(R.id.textview_title);
	    
	    final Button buttonInvite = (Button) row.findViewById(R.id.button_invite);
	    
	    // A recycled row may still show another friend's avatar, name or label, so the defaults
	    // are set before any data is bound.
	    ivItemThumb.setImageResource(R.drawable.default_avatar);
	    textViewItemTitle.setText("");
	    buttonInvite.setText(R.string.button_text_invite);
	    
	    if(object != null) {
	    	if(((SectionListObject)object).getObject() instanceof FacebookFriend) {
		    	final FacebookFriend facebookFriend = (FacebookFriend)((SectionListObject)object).getObject();
		    	if(facebookFriend == null) return row;
		    	
		    	textViewItemTitle.setText(facebookFriend.getName());
		    	
		    	// The id must be longer than four characters, so an id holding the text "null"
		    	// loads no picture and the default avatar stays.
		    	if(facebookFriend.getFacebookId() != null && facebookFriend.getFacebookId().length() > "null".length()) {
		    		String url = mContext.getResources().getString(R.string.url_facebook_graph) + 
			    		facebookFriend.getFacebookId() + mContext.getResources().getString(R.string.facebook_graph_picture_normal);

		    		mImageLoader.DisplayImage(url,ivItemThumb);
		    	}
		    	// The listener is set on every bind, so a recycled button always reports the
		    	// friend and position it currently shows.
		    	buttonInvite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onInviteFriendClickListener.onInviteFacebookFriendClick(facebookFriend, position);
					}
				});
	    	}
	    	if(((SectionListObject)object).getObject() instanceof Friend) {
		    	final Friend friend = (Friend)((SectionListObject)object).getObject();
		    	if(friend != null) {
			    	textViewItemTitle.setText(friend.getName());
			    	
			    	if(friend.getFacebookId() != null && friend.getFacebookId().length() > "null".length()) {
			    		String url = mContext.getResources().getString(R.string.url_facebook_graph) + 
				    		friend.getFacebookId() + mContext.getResources().getString(R.string.facebook_graph_picture_normal);

			    		mImageLoader.DisplayImage(url,ivItemThumb);
			    	}
			    	
			    	// 1 means the friend is already followed
			    	if(friend.getFollowing() == 1) {
			    		buttonInvite.setText(R.string.button_text_unfollow);
			    	}
			    	else {
			    		buttonInvite.setText(R.string.button_text_follow);
			    	}
			    	
			    	buttonInvite.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onInviteFriendClickListener.onInviteFacebookFriendClick(friend, position);
						}
					});
		    	}
	    	}
	    }
	    
	    return row;
	}
	
	private View setSectionHeaderView(View row, Object object) {
		TextView textViewSection = (TextView) row.findViewById(android.R.id.text1);
		textViewSection.setText("");
	
	    SectionHeaderObject section = null;
	    if(object instanceof SectionListObject)
	    	section = (SectionHeaderObject)((SectionListObject)object).getObject();
	    
	    if(section != null) {
	    	textViewSection.setText(section.getSectionTitle());
	    }
	    
	    return row;
	}

	/**
	 * The new entries are copied in rather than kept by reference, and the stored filter is
	 * applied again so the visible list matches it.
	 */
	public void setListFriends(ListSectionObject listFriends) {
		mListFriends.clear();
		
		mListFriends.addAll(listFriends);
		
		setFilter(mTextFilter);
	}
	
	/**
	 * Friend matches go into the result straight away, while headers and matching FacebookFriend
	 * entries are collected separately and appended afterwards. For example, [header A, Friend
	 * "Ann", header B, FacebookFriend "Anna", FacebookFriend "Bob"] with the filter "an" gives
	 * [Ann, A, B, Anna].
	 */
	public void setFilter(String textFilter) {
		mTextFilter = textFilter;
		
		mListFriendsFiltered.clear();
		
		boolean onlySection = true;
		ListSectionObject listAux = new ListSectionObject();
		
		// An empty filter shows the whole list, headers included, in its original order.
		if(textFilter.length() == 0) {
			mListFriendsFiltered.addAll(mListFriends);
			notifyDataSetChanged();
		}
		else {
			for (SectionListObject object : mListFriends) {
				if(object.isSection) {
					listAux.add(object);
				}
				else {
					if(object.getObject() instanceof FacebookFriend) {
						if(((FacebookFriend)object.getObject()).getName().toLowerCase().contains(textFilter.toLowerCase())) {
							listAux.add(object);
							onlySection = false;
						}
					}
					else {
						if(((Friend)object.getObject()).getName().toLowerCase().contains(textFilter.toLowerCase())) {
							mListFriendsFiltered.add(object);
						}
					}
				}
			}
			
			// Headers are added only when at least one FacebookFriend matched; otherwise only the
			// Friend matches are shown.
			if(onlySection == false)
				mListFriendsFiltered.addAll(listAux);
			
			notifyDataSetChanged();
		}
	}

	/**
	 * The position refers to the filtered list, and true is stored as 1 and false as 0. Non-Friend
	 * entries are left unchanged, but the list still redraws.
	 */
	public void setFriendStatus(int position, boolean isFollowing) {
		Object object = getItem(position);
		if(((SectionListObject)object).getObject() instanceof Friend) {
			((Friend)((SectionListObject)object).getObject()).setFollowing(isFollowing == true ? 1 : 0);
		}
		
		notifyDataSetChanged();
	}

}
