package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.Parking;
import com.valtavo.mobmarket.models.ProjectParking;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;

/**
 * Adds a parking. A scanned code holds the id of one of the project's parkings; a place typed by
 * hand in AddParkingDialogFragment names the sector instead. Either way the new parking is saved
 * and its ParkingFragment opens.
 */
@SuppressLint("ValidFragment")
public class QrCodeReaderFragment extends BaseFragment implements View.OnClickListener {

	public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	public static final String SCAN_RESULT = "SCAN_RESULT";
	public static final int REQUEST_CODE_SCAN = 1;

	Button buttonScan, buttonAddByHand;

	public QrCodeReaderFragment(AddFragmentToStackDelegate delegate, String title) {
		super(delegate, R.layout.fragment_qrcode_reader, title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = getRootView();

		buttonScan = (Button) rootView.findViewById(R.id.button_scan_qrcode);
		buttonAddByHand = (Button) rootView.findViewById(R.id.button_add_parking_by_hand);

		buttonScan.setOnClickListener(this);
		buttonAddByHand.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_scan_qrcode:
			startScan();
			break;
		case R.id.button_add_parking_by_hand:
			openAddParkingDialog();
			break;
		}
	}

	/**
	 * Asks an installed barcode scanner app for a code; the answer comes back in
	 * onActivityResult of this fragment.
	 */
	public void startScan() {
		Intent intent = new Intent(SCAN_ACTION);
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			startActivityForResult(intent, REQUEST_CODE_SCAN);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), R.string.qrcode_reader_toast_no_scanner, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
			onCodeRead(data.getStringExtra(SCAN_RESULT));
		}
	}

	/**
	 * The code's text is the id of a project parking. A known id saves a parking in that place;
	 * anything else saves nothing.
	 */
	public void onCodeRead(String code) {
		ProjectParking projectParking = null;
		try {
			// A missing text (null) fails the parse as well.
			int projectParkingId = Integer.parseInt(code != null ? code.trim() : null);
			projectParking = ApplicationBundle.projectContent.getListProjectParkings().getProjectParkingById(projectParkingId);
		} catch (NumberFormatException e) {
		}

		if (projectParking != null) {
			saveParkingAndOpen(projectParking.getId(), projectParking.getTitle(true));
		} else {
			Toast.makeText(getActivity(), R.string.qrcode_reader_toast_unknown_code, Toast.LENGTH_LONG).show();
		}
	}

	public void openAddParkingDialog() {
		AddParkingDialogFragment dialog = new AddParkingDialogFragment();
		dialog.setOnDialogClickListener(new AddParkingDialogFragment.OnDialogClickListener() {
			@Override
			public void onOkClickListener(String namePlace) {
				// The dialog stays open for an empty name, and nothing is saved.
				if (namePlace.length() > 0) {
					saveParkingAndOpen(0, namePlace);
				}
			}
		});
		dialog.show(getFragmentManager(), "AddParkingDialogFragment");
	}

	/**
	 * Saves a parking started now and opens its screen. The id of the new row is kept, so the
	 * parking screen can save the finish time on it.
	 */
	public void saveParkingAndOpen(int parkingId, String sectorName) {
		Parking parking = new Parking(parkingId, sectorName, System.currentTimeMillis());

		AccessDataSource dataSource = new AccessDataSource(getActivity());
		parking.setId(dataSource.insertParking(parking));
		dataSource.close();

		String title = getResources().getString(R.string.label_detail_parking);
		addFragmentToStack(new ParkingFragment(parking, title), title);
	}

}
