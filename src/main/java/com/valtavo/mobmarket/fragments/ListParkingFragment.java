/*
 * Shows the saved parking entries read from the local database. The user can open one, add one by
 * scanning a QR code from the options menu, or swipe one away. A swiped row leaves the adapter at
 * once and can be put back with undo; the row is deleted from the database only when the undo is
 * discarded. onResumeFragment reloads the list from the database.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.items.ParkingAdapter;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Parking;
import com.valtavo.mobmarket.models.lists.ListParking;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.widgets.SwipeDismissList;

@SuppressLint("ValidFragment")
public class ListParkingFragment extends BaseFragment {
		
	private static final String EXTRA_MODE = "MODE";
    /**
     * Delay passed to setAutoHideDelay for the swipe list's undo handling.
     */
    public static final int SWIPE_REMOVE_DELAY = 2000;
	
    ListParking listParking;
    
	ParkingAdapter mAdapter;
	private SwipeDismissList mSwipeList;


	public ListParkingFragment(AddFragmentToStackDelegate delegate, String title) {
		super(delegate, R.layout.fragment_list_parking, title);
		// Enables the options menu, so that onOptionsItemSelected receives the add-parking action.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = getRootView ();
		
		ListView listViewParking = (ListView)rootView.findViewById(R.id.listview_parking);
		listViewParking.setEmptyView(rootView.findViewById(R.id.textview_empty_list));
		
		// The data source is opened only for the read, and is closed once the adapter holds the
		// result.
		AccessDataSource dataSource = new AccessDataSource (getActivity());
		
		listParking = dataSource.getAllParkings();
		
		mAdapter = new ParkingAdapter(getActivity(), listParking);
		
		listViewParking.setAdapter(mAdapter);
		
		dataSource.close();
		
		listViewParking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The parking fragment gets the detail label as its own title. The QR code title
				// goes only to addFragmentToStack.
				ParkingFragment fragment = new ParkingFragment(listParking.get(position), getResources().getString(R.string.label_detail_parking));
				addFragmentToStack(fragment, getString(R.string.screen_title_qrcode));
			}
		});
        
        SwipeDismissList.UndoMode mode = SwipeDismissList.UndoMode.MULTI_UNDO;
        
        mSwipeList = new SwipeDismissList(listViewParking, new SwipeDismissList.OnDismissCallback() {
            @Override
            public SwipeDismissList.Undoable onDismiss(AbsListView view, final int position) {
                // The item is captured before removal, so that undo can reinsert it at the same
                // position and discard can delete it from the database.
                final Parking item = (Parking) mAdapter.getItem(position);
                mAdapter.remove(position);
                return new SwipeDismissList.Undoable() {
                    @Override
                    public String getTitle() {
                        return item.getSectorName() + " deleted";
                    }
                    
                    @Override
                    public void undo() {
                        mAdapter.insert(item, position);
                    }
                    
                    @Override
                    public void discard() {
                        
                        Log.w("DISCARD", "item "+ item.getSectorName() +" now finally discarded");
                        // Opens a fresh data source because the one from onCreateView is already
                        // closed. getActivity must still return the activity when discard runs.
                        AccessDataSource dataSource2 = new AccessDataSource (getActivity());
                        dataSource2.deleteParking(item);
                        dataSource2.close();
                        
                    }
                };
            }
        }, mode);
        mSwipeList.setAutoHideDelay(SWIPE_REMOVE_DELAY);
        mSwipeList.setRequireTouchBeforeDismiss(false);
        System.out.println("ON FRAGMENT CREATED");
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.action_add_new_parking:
			if (mDelegate!=null){
				// Opens the QR code reader with this fragment's delegate, and only when a delegate
				// is set.
				mDelegate.addFragmentToStack(new QrCodeReaderFragment(mDelegate, getResources().getString(R.string.label_scan_qrcode)));	
			}
			break;
		default:
			break;

		}

		// The base result is returned for every item, including the handled add action.
		return super.onOptionsItemSelected(item);
	}
	  
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onResumeFragment() {
		AccessDataSource dataSource = new AccessDataSource (getActivity());
		
		// Empties the old list, then loads a new one from the database and hands it to the adapter
		// through updateAdapter. Requires onCreateView to have run, since listParking and mAdapter
		// are set there.
		listParking.clear();
		listParking = dataSource.getAllParkings();
		
		mAdapter.updateAdapter(listParking);


		dataSource.close();
		super.onResumeFragment();
	}


}
