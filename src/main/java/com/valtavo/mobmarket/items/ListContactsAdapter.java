/*
 * Backs a contacts screen that mixes section headers, phone contacts with an invite button and
 * friends with a follow or unfollow button. setListContacts replaces the full list in
 * mListContacts and reapplies the last filter. setFilter rebuilds mListContactsFiltered, and
 * getCount, getItem and getView read only that filtered list. Button taps go to
 * OnContactClickListener with the item and its filtered position, and setFriendStatus writes the
 * follow state back onto the Friend before refreshing.
 */
package com.valtavo.mobmarket.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valtavo.mobmarket.imageutils.ContactPhotoLoader;
import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.models.Contact;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.SectionHeaderObject;
import com.valtavo.mobmarket.models.lists.ListSectionObject;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.widgets.SquareImageView;

public class ListContactsAdapter extends BaseAdapter {

	OnContactClickListener onInviteContactClickListener;

	public interface OnContactClickListener{
		public void onInviteContactClick(Object object, int position); 
	}

	private Context mContext;

	LayoutInflater mInflater;

	/**
	 * Holds the full list as last set, while mListContactsFiltered is what the view shows, so
	 * every adapter position refers to the filtered list.
	 */
	ListSectionObject mListContacts = new ListSectionObject();
	ListSectionObject mListContactsFiltered = new ListSectionObject();

	ImageLoader mImageLoader;
	ContactPhotoLoader mPhotoLoader;

	/**
	 * Holds the last filter text, which is null until setFilter runs and is reapplied whenever the
	 * contacts are replaced.
	 */
	String mTextFilter;

	public ListContactsAdapter(Context c, OnContactClickListener onClick){
		mContext = c;
		onInviteContactClickListener=onClick;

		mImageLoader = new ImageLoader(mContext, R.drawable.default_avatar);
		mPhotoLoader = new ContactPhotoLoader(mContext, R.drawable.default_avatar);

		mInflater = (LayoutInflater)
				mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()  {
		return mListContactsFiltered.size();
	}

	@Override
	public Object getItem(int position) {
		return mListContactsFiltered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		// A null item is treated as a contact row, which setContactView leaves blank with the
		// default avatar.
		Object object = getItem(position);

		boolean isSection = false;

		if(object!=null)
			isSection = ((SectionListObject)object).isSection;

		if(!isSection){

			// Row types are told apart by class. Section rows are the TextView of
			// simple_list_item_1, so this relies on the friend row layout's root not being a
			// TextView.
			if(row == null || row instanceof TextView)
			{
				row = mInflater.inflate(
						R.layout.submenu_simple_item_friend, 
						parent, false);
			}

			row = setContactView(row,object,position);
		}else{

			if(row == null || !(row instanceof TextView))
			{
				row = mInflater.inflate(
						mContext.getResources().getLayout (android.R.layout.simple_list_item_1), 
						parent, false);
			}

			row = setSectionHeaderView(row, object);
		}

		return row;
	}

	private View setContactView(View row, Object object, final int position){
		SquareImageView ivItemThumb = (SquareImageView) row.findViewById(R.id.imageview_thumb);
		TextView textViewItemTitle = (TextView) row.findViewById(R.id.textview_title);
		final Button buttonInvite = (Button) row.findViewById(R.id.button_invite);

		// Reset before filling because rows are recycled, so a contact with photo id 0 or a friend
		// with no picture path keeps the default avatar.
		ivItemThumb.setImageResource(R.drawable.default_avatar);
		textViewItemTitle.setText("");

		buttonInvite.setText(R.string.button_text_invite);

		if(object!=null){

			if(((SectionListObject)object).getObject() instanceof Contact){
				final Contact contact = (Contact) ((SectionListObject)object).getObject();

				if(contact == null)
					return row;

				textViewItemTitle.setText(contact.getName());

				if(contact.getPhotoId() != 0)
					mPhotoLoader.loadPhoto(ivItemThumb, contact.getPhotoId());

				// position is captured as final, so the callback reports the row's index in the
				// filtered list at bind time.
				buttonInvite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						onInviteContactClickListener.onInviteContactClick(contact,position);
					}
				});

			}

			if(((SectionListObject)object).getObject() instanceof Friend){
				final Friend friend = (Friend) ((SectionListObject)object).getObject();

				if(friend == null)
					return row;

				textViewItemTitle.setText(friend.getName());

				if(friend.getPictureUrl() != null && friend.getPictureUrl().length() > 0)
					mImageLoader.DisplayImage(
							"http://images.example" + friend.getPictureUrl(), 
							ivItemThumb);

				// A following value of 1 means already followed, so the button offers unfollow;
				// any other value offers follow.
				if(friend.getFollowing() == 1) 
					buttonInvite.setText(R.string.button_text_unfollow);
				else 
					buttonInvite.setText(R.string.button_text_follow);

				buttonInvite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						onInviteContactClickListener.onInviteContactClick(friend,position);
					}
				});

			}
		}

		return row;
	}

	private View setSectionHeaderView(View row, Object object) {
		TextView textViewSection = (TextView) row.findViewById(android.R.id.text1);
		textViewSection.setText("");

		SectionHeaderObject section = null;

		// Items marked as sections must wrap a SectionHeaderObject for this cast.
		if(object instanceof SectionListObject)
			section = (SectionHeaderObject) ((SectionListObject) object).getObject();

		if(section != null)
			textViewSection.setText(section.getSectionTitle());

		return row;
	}

	public void setListContacts(ListSectionObject listContacts){
		mListContacts.clear();

		mListContacts.addAll(listContacts);

		setFilter(mTextFilter);
	}

	/**
	 * Empty or null text shows everything; otherwise a case-insensitive substring match is made on
	 * name or email. Matching friends go straight into the filtered list in source order, while
	 * sections and matching contacts are gathered in listAux and appended after all friends. For
	 * example, with filter "an" and one friend and one contact whose names contain it, the result
	 * is the friend, then every section, then the contact.
	 */
	public void setFilter(String str){
		mTextFilter=str;

		mListContactsFiltered.clear();
		boolean contactMatched = false;

		ListSectionObject listAux = new ListSectionObject();

		if(str==null || str.length() == 0){
			mListContactsFiltered.addAll(mListContacts);
			notifyDataSetChanged();
		}else{
			for(SectionListObject object : mListContacts){
				if(object.isSection){
					listAux.add(object);
				}else{
					if(object.getObject() instanceof Contact){
						if(	((Contact)object.getObject()).getName().toLowerCase().contains(str.toLowerCase()) ||
								((Contact)object.getObject()).getEmail().toLowerCase().contains(str.toLowerCase())	){
							listAux.add(object);
							contactMatched = true;
						}
					}else{
						if(	((Friend)object.getObject()).getName().toLowerCase().contains(str.toLowerCase()) ||
								((Friend)object.getObject()).getEmail().toLowerCase().contains(str.toLowerCase())	){
							mListContactsFiltered.add(object);
						}
					}
				}
			}

			// sections and contacts are only added if at least one contact matched
			if(contactMatched){
				mListContactsFiltered.addAll(listAux);
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * position indexes the filtered list. Only Friend items are changed, and any other item just
	 * triggers a refresh.
	 */
	public void setFriendStatus(int position, boolean following){
		Object object = getItem(position);

		if(((SectionListObject)object).getObject() instanceof Friend)
			((Friend)((SectionListObject)object).getObject()).setFollowing((following)? 1 : 0);

		notifyDataSetChanged();
	}
}
