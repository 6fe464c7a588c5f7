/*
 * Shows one person's feature values as a sectioned list under a header with their picture and
 * name, and lets the signed-in User tick values and send the result. The constructor takes either
 * a User or a Friend and snapshots that person's user feature values plus all features and feature
 * values from ApplicationBundle.projectContent. onCreateView builds the list through
 * setListUserFeatureValues, which calls setHeaderUser and loadLists and, for a User,
 * setItemsChecked. When a key reaches onKeyDown in User mode, updateListUserFeaturesValues turns
 * the checked positions into value ids and starts a SendUserFeatureValuesTask, which is passed to
 * the listener.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.mobmarket.domain.SendUserFeatureValuesTask;
import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.items.ListUserFeatureValueAdapter;
import com.valtavo.mobmarket.items.SectionListObject;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Feature;
import com.valtavo.mobmarket.models.FeatureValue;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.lists.ListFeature;
import com.valtavo.mobmarket.models.lists.ListFeatureValue;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ViewEditUserFeaturesFragment extends BaseFragment{

	AddFragmentToStackDelegate mDelegate;

	ListView mListView;
	User mUser;
	Friend mFriend;
	ListUserFeatureValue mListUserFeatureValue;
	ListFeature mListFeature;
	ListFeatureValue mListFeatureValue;
	ListUserFeatureValueAdapter mAdapter;
	View mHeaderView;

	ImageLoader imageLoader;

	ArrayList<SectionListObject> mSectionList;

	/**
	 * Only invoked in User mode, from onKeyDown, with the task already started.
	 */
	OnReturningUserFeatureValueUpdateListener mListener;

	public interface OnReturningUserFeatureValueUpdateListener{
		public void onReturningUserFeatureValueUpdate(SendUserFeatureValuesTask task);
	}

	public ViewEditUserFeaturesFragment(
			AddFragmentToStackDelegate delegate,
			Object userObject,
			OnReturningUserFeatureValueUpdateListener listener,
			String title_fragment){

		super(delegate, R.layout.fragment_view_edit_features, title_fragment);

		mDelegate=delegate;
		mListener=listener;


		// Only one of mUser and mFriend is set here, and every later method chooses between them
		// with a null check on mUser.
		if(userObject instanceof User){
			mUser = (User) userObject;
		}else if(userObject instanceof Friend){
			mFriend = (Friend) userObject;
		}

		// Copies the person's entries into a new list, which loadLists and the empty-text check
		// read; the checked state is looked up in the live projectContent list instead.
		mListUserFeatureValue = new ListUserFeatureValue();
		mListUserFeatureValue.addAll( 
				ApplicationBundle.projectContent.getListUserFeatureValue().getListByUser(
						(mUser == null)?mFriend.getId():mUser.getId()
						));

		mListFeature = new ListFeature();
		mListFeature.addAll( ApplicationBundle.projectContent.getListFeature() );

		mListFeatureValue = new ListFeatureValue();
		mListFeatureValue.addAll(ApplicationBundle.projectContent.getListFeatureValue());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);

		// Must exist before setListUserFeatureValues runs, because setHeaderUser draws the avatar
		// through it.
		imageLoader = new ImageLoader(getActivity(), R.drawable.default_avatar);

		View roowView = getRootView();

		setListUserFeatureValues();

		if(mFriend!=null){
			FlurryAgent.logEvent( getResources().getString(R.string.flurry_user_viewed) + mFriend.getId() + " " + mFriend.getName() );
		}

		return roowView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void setListUserFeatureValues(){

		View viewGroup = getRootView();

		mListView = (ListView) viewGroup.findViewById(R.id.listview_user_features_values);

		// This first visibility pass uses the snapshot size. loadLists hides the text again for a
		// User, and the check after loadLists can show it once more.
		viewGroup.findViewById(R.id.textview_empty_list).
		setVisibility((mListUserFeatureValue.size()==0)?View.VISIBLE:View.GONE);

		// Only the signed-in User can tick values, so a Friend's list is read-only; the same
		// condition sets the editable flag passed to the adapter below.
		if(mUser!=null){
			mListView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
		}else{
			mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}

		//Add header to listview
		LayoutInflater inflater = (LayoutInflater) 
				getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mHeaderView = inflater.inflate(R.layout.listview_header_user, null);

		ImageView imageViewThumbUser = (ImageView) mHeaderView.findViewById(R.id.imageview_user_thumb);
		TextView textViewNameUser = (TextView) mHeaderView.findViewById(R.id.textview_user_name);

		imageViewThumbUser.setImageResource(R.drawable.default_avatar);
		textViewNameUser.setText("");

		// The header row is full width, and its height comes from the header_user_height
		// dimension.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				(int) getResources().getDimension(R.dimen.header_user_height) );

		mHeaderView.setLayoutParams( params );

		mListView.addHeaderView(mHeaderView);

		setHeaderUser(imageViewThumbUser, textViewNameUser);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// The empty text is shown again when no feature value qualified, because loadLists then
		// returns an empty list.
		mSectionList = loadLists();

		if(mSectionList.size() == 0){
			getRootView().findViewById(R.id.textview_empty_list).setVisibility(View.VISIBLE);
		}


		mAdapter = new ListUserFeatureValueAdapter(getActivity(),
				mSectionList, (mUser!=null)?true:false);

		mListView.setAdapter(mAdapter);

		if(mUser!=null){
			setItemsChecked();
		}
	}

	/**
	 * Ticks each value row whose user feature value is active for the User. List positions are one
	 * ahead of mSectionList indexes because of the header, so index 2 maps to position 3.
	 */
	public void setItemsChecked(){
		for(int i = 0; i < mSectionList.size(); i++){
			if(!mSectionList.get(i).isSection()){
				FeatureValue feature = (FeatureValue) mSectionList.get(i).getObject();

				System.out.println("user feature value checked > " + 
						ApplicationBundle.projectContent.getListUserFeatureValue().userFeatureValueIsActivated(
								mUser.getId(), 
								feature.getId()));

				// position shifted by one because of the list header
				mListView.setItemChecked(i+1,
						ApplicationBundle.projectContent.getListUserFeatureValue().userFeatureValueIsActivated(
								mUser.getId(), 
								feature.getId()));
			}
		}
	}

	/**
	 * Picks the avatar source for whichever person is set: a Facebook picture URL when a usable
	 * Facebook id exists, otherwise the stored picture path under a fixed image host.
	 */
	public void setHeaderUser(ImageView imageView, TextView textView){

		String url;

		if(mUser!=null){
			// Ids of four characters or fewer are rejected, which excludes both empty ids and the
			// text "null" (length 4).
			if(mUser.getFacebookId() != null && mUser.getFacebookId().length() > "null".length()){
				url = getResources().getString(R.string.url_facebook_graph) + 
						mUser.getFacebookId() +
						getResources().getString(R.string.facebook_graph_picture_big);
			}else{
				url = "http://images.example" + mUser.getPictureUrl();
			}
			
		}else{
			if(mFriend.getFacebookId() != null && mFriend.getFacebookId().length() > "null".length()){
				url = getResources().getString(R.string.url_facebook_graph) + 
						mFriend.getFacebookId() +
						getResources().getString(R.string.facebook_graph_picture_big);
			}else{
				url = "http://images.example" + mFriend.getPictureUrl();
			}
		}

		imageLoader.DisplayImage(
				url, 
				imageView
				);

		textView.setText((mUser==null)?mFriend.getName():mUser.getName());
	}

	/**
	 * Builds the rows, giving each feature a section object followed by its values. A User sees
	 * every value of every feature, while a Friend sees only values with an active entry in the
	 * snapshot. The result is empty when no value qualified.
	 */
	public ArrayList<SectionListObject> loadLists(){
		ArrayList<SectionListObject> listFeatures = new ArrayList<SectionListObject>();

		boolean thereIsNoItems = true;
		boolean showAllIfUser = false;
		int idUser;

		if(mUser!=null){
			showAllIfUser = true;

			getRootView().findViewById(R.id.textview_empty_list).setVisibility(View.GONE);

			idUser = mUser.getId();
		}else{
			idUser = mFriend.getId();
		}

		for( Feature feature : mListFeature ){
			int idFeature = feature.getId();

			ListFeatureValue listFeatValues = new ListFeatureValue();
			listFeatValues.addAll(ApplicationBundle.projectContent.getListFeatureValue().getListByFeature(idFeature));

			boolean isSectionOfFeatureAdded = false;

			for( FeatureValue featureValue : listFeatValues ){

				int idUserFeatureValue = featureValue.getId();

				// && binds tighter than ||, so in User mode the existence and active checks are
				// skipped entirely.
				if(showAllIfUser ||
						mListUserFeatureValue.existUserFeatureValueInListByUser(idUser,idUserFeatureValue) &&
						mListUserFeatureValue.getUserFeatureValueByUserAndFeature(idUser, idUserFeatureValue).isActive()){

					thereIsNoItems = false;

					// The section is added just before the feature's first shown value, so a
					// feature with no shown values gets no header.
					if(!isSectionOfFeatureAdded){

						listFeatures.add( new SectionListObject(true, feature) );
						isSectionOfFeatureAdded=true;
					}

					boolean isChecked = false;

					// isChecked is true only when the live projectContent list has an entry for
					// this person and value and that entry is active; a missing entry counts as
					// unchecked.
					if(
							ApplicationBundle.projectContent.getListUserFeatureValue().getUserFeatureValueByUserAndFeature(
									(mUser==null)?mFriend.getId():mUser.getId(),  
											idUserFeatureValue
											)!=null
											&&
											ApplicationBundle.projectContent.getListUserFeatureValue().getUserFeatureValueByUserAndFeature(
													(mUser==null)?mFriend.getId():mUser.getId(),  
															idUserFeatureValue
															).isActive()){
						isChecked=true;
					}

					listFeatures.add( new SectionListObject(false, featureValue, isChecked) );
				}
			}
		}

		if(thereIsNoItems){
			listFeatures.clear();
		}

		return listFeatures;
	}

	/**
	 * Sends the selection for any key code that reaches the fragment while in User mode, then lets
	 * the base class handle the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (mUser!=null){
			mListener.onReturningUserFeatureValueUpdate(updateListUserFeaturesValues());
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns the list's checked positions into feature value ids in two passes. The first pass
	 * counts true positions other than the header to size the array, and the second fills it with
	 * the ids of rows holding a FeatureValue; slots left unfilled keep Java's default 0. For
	 * example, {0:true, 2:true, 3:false, 5:true} gives size 2 and the ids of rows 2 and 5. If
	 * getCheckedItemPositions returns null, IDs stays null and is passed as such.
	 */
	public SendUserFeatureValuesTask updateListUserFeaturesValues(){
		int[] IDs = null;

		SparseBooleanArray checked = mListView.getCheckedItemPositions();

		if(checked!=null){

			int size = 0;

			// position 0 is the list header
			for( int i = 0; i < checked.size(); i++)
				if( checked.valueAt(i) && checked.keyAt(i)!=0 ) 
					size++;

			IDs = new int[size];

			int pos = 0;

			for( int i = 0; i < checked.size(); i++){

				if( checked.valueAt(i) && checked.keyAt(i)!=0 ) {
					if(((SectionListObject) mListView.getAdapter().getItem(checked.keyAt(i)))
							.getObject() instanceof FeatureValue){
						IDs[pos] = ((FeatureValue) ((SectionListObject) mListView.getAdapter().getItem(checked.keyAt(i)))
								.getObject()).getId();

						pos++;
					}
				}
			}
		}

		// The task is executed here, before it is returned to onKeyDown for the listener.
		SendUserFeatureValuesTask task = new SendUserFeatureValuesTask(
				getActivity(), 
				mUser, 
				IDs);

		task.execute();

		return task;
	}
}
