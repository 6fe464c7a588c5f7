package com.valtavo.mobmarket.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtavo.mobmarket.models.Parking;
import com.valtavo.mobmarket.models.lists.ListParking;
import com.valtavo.mobmarket.spmarket.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saved parkings: sector name, start date and time, and the finish time once the parking ended.
 * The given list is kept, not copied, so remove and insert also change the caller's list and its
 * positions stay those of the rows.
 */
public class ParkingAdapter extends BaseAdapter {
	private Context mContext;

	ListParking mListParking;

	SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	SimpleDateFormat mHourFormat = new SimpleDateFormat("HH:mm");

	public ParkingAdapter(Context c, ListParking listParking) {
		mContext = c;
		mListParking = listParking;
	}

	@Override
	public int getCount() {
		return mListParking.size();
	}

	@Override
	public Object getItem(int position) {
		return mListParking.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View row_original, ViewGroup parent)
	{
		View row = row_original;

		Parking parking = (Parking) getItem(position);

		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.row_parking, parent, false);
		}

		TextView textViewPlace = (TextView) row.findViewById(R.id.textview_place_parking);
		TextView textViewDate = (TextView) row.findViewById(R.id.textview_date_parking);
		TextView textViewHour = (TextView) row.findViewById(R.id.textview_hour_parking);

		textViewPlace.setText(parking.getSectorName() != null ? parking.getSectorName() : "");
		textViewDate.setText(mDateFormat.format(new Date(parking.getDateTimeStarted())));

		String hour = mHourFormat.format(new Date(parking.getDateTimeStarted()));
		// A finish time above 0 marks the parking as ended, as in ParkingFragment.
		if(parking.getDateTimeFinished() > 0) {
			hour += " - " + mHourFormat.format(new Date(parking.getDateTimeFinished()));
		}
		textViewHour.setText(hour);

		return row;
	}

	public void remove(int position) {
		mListParking.remove(position);
		notifyDataSetChanged();
	}

	public void insert(Parking parking, int position) {
		mListParking.add(position, parking);
		notifyDataSetChanged();
	}

	public void updateAdapter(ListParking listParking) {
		mListParking = listParking;
		notifyDataSetChanged();
	}
}
