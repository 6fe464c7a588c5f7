package com.valtavo.mobmarket.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.widgets.SquareImageView;

/**
 * Users found by a text search, each with a follow/unfollow button. The results are copied into
 * the adapter's own list, so positions refer to that list.
 */
public class ListSearchUsersAdapter extends BaseAdapter {

	public interface OnSearchUserClickListener {
		public void onSearchUserClick(Friend friend, int position);
	}

	private Context mContext;
	ImageLoader imageLoader;

	ListFriend mListFriend = new ListFriend();

	OnSearchUserClickListener mListener;

	public ListSearchUsersAdapter(Context c, OnSearchUserClickListener listener) {
		mContext = c;
		mListener = listener;
		imageLoader = new ImageLoader(mContext, R.drawable.default_avatar);
	}

	@Override
	public int getCount() {
		return mListFriend.size();
	}

	@Override
	public Object getItem(int position) {
		return mListFriend.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View row_original, ViewGroup parent)
	{
		View row = row_original;

		final Friend friend = (Friend)getItem(position);

		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.submenu_simple_item_friend, parent, false);
		}

		SquareImageView ivItemThumb = (SquareImageView) row.findViewById(R.id.imageview_thumb);
		TextView textViewItemTitle = (TextView) row.findViewById(R.id.textview_title);
		Button buttonInvite = (Button) row.findViewById(R.id.button_invite);

		// Every field is reset first because the row may be recycled from another user.
		ivItemThumb.setImageResource(R.drawable.default_avatar);
		textViewItemTitle.setText("");
		buttonInvite.setText("");

		if(friend != null) {
			textViewItemTitle.setText(friend.getName());

			// Only the value 1 counts as followed; anything else offers Follow.
			buttonInvite.setText(friend.getFollowing() == 1 ? R.string.button_text_unfollow : R.string.button_text_follow);

			String url = "";

			// A Facebook picture takes precedence, then a server-relative picture path, as in
			// ListFriendsAdapter.
			if(friend.getFacebookId() != null && friend.getFacebookId().length() > "null".length()) {
				url = mContext.getResources().getString(R.string.url_facebook_graph) +
						friend.getFacebookId() + mContext.getResources().getString(R.string.facebook_graph_picture_normal);
			}
			else if(friend.getPictureUrl() != null && friend.getPictureUrl().length() > "null".length()) {
				url = "http://catalog-server.example" + friend.getPictureUrl();
			}

			// Called with an empty url too, so a download still running for the recycled row's
			// former user does not land here.
			imageLoader.DisplayImage(url, ivItemThumb);

			buttonInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onSearchUserClick(friend, position);
				}
			});
		}

		return row;
	}

	public void setList(ListFriend listFriend) {
		mListFriend.clear();
		mListFriend.addAll(listFriend);
		notifyDataSetChanged();
	}

	public void clearList() {
		mListFriend.clear();
		notifyDataSetChanged();
	}

	/**
	 * Stores following as 1 or 0 on the user at this position and redraws the button.
	 */
	public void setFriendStatus(int position, boolean following) {
		((Friend) getItem(position)).setFollowing(following ? 1 : 0);
		notifyDataSetChanged();
	}
}
