/*
 * Displays one parking session: its place, the start date and time, and the elapsed time. A
 * session with a finish time above zero shows the start and end times and a fixed duration, with
 * the toggle checked and disabled. An open session runs a chronometer from the start time;
 * toggling the button stops it, stores the current time as the finish, appends it to the hour text
 * and saves the Parking through AccessDataSource. Times are epoch milliseconds, since they are
 * subtracted from System.currentTimeMillis.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Parking;
import com.valtavo.mobmarket.spmarket.R;

@SuppressLint("ValidFragment")
public class ParkingFragment extends
		BaseFragment {

	Parking parking;

	public ParkingFragment(Parking parking, String title) {
		super(null, R.layout.fragment_parking, title);
		this.parking = parking;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.onCreateView(inflater, container, savedInstanceState);

		View mainView = getRootView();

		final TextView tvPlaceParking = (TextView) mainView
				.findViewById(R.id.textview_place_parking);
		final TextView tvDateParking = (TextView) mainView
				.findViewById(R.id.textview_date_parking);
		final TextView tvHourParking = (TextView) mainView
				.findViewById(R.id.textview_hour_parking);
		ToggleButton btControlChronometer = (ToggleButton) mainView
				.findViewById(R.id.button_control_chronometer);

		tvPlaceParking.setText(parking.getSectorName());

		tvDateParking.setText(DateFormat.format("dd/MM/yyyy",
				parking.getDateTimeStarted()));
		// On platform versions whose DateFormat does not recognise 'H', the pattern comes back
		// unchanged as "HH", so 12-hour "hh:mm" is used there; otherwise the 24-hour "HH:mm" is
		// used.
		if (DateFormat.format("HH", parking.getDateTimeStarted()).equals("HH")) {
			tvHourParking.setText(DateFormat.format("hh:mm",
					parking.getDateTimeStarted()));
		} else {
			tvHourParking.setText(DateFormat.format("HH:mm",
					parking.getDateTimeStarted()));
		}

		final AccessDataSource source = new AccessDataSource(getActivity());

		final Chronometer chronometer = (Chronometer) mainView
				.findViewById(R.id.chronometer_parking);

		// A finish time of zero or less means the session is still open.
		if (parking.getDateTimeFinished() > 0) {
			if (DateFormat.format("HH", parking.getDateTimeFinished())
					.equals("HH")) {
				tvHourParking.append(" - "
						+ DateFormat.format("hh:mm",
								parking.getDateTimeFinished()));
			} else {
				tvHourParking.append(" - "
						+ DateFormat.format("HH:mm",
								parking.getDateTimeFinished()));
			}
			btControlChronometer.setEnabled(false);
			btControlChronometer.setChecked(true);
			// The duration is split into hours, minutes and seconds. For example, t = 5,025,000 ms
			// gives 01:23:45. Hours do not wrap, so 25 hours shows as 25.
			long t = parking.getDateTimeFinished()
					- parking.getDateTimeStarted();
			chronometer.setText(String.format("%02d:%02d:%02d", t / 3600000, t / 60000 % 60, t / 1000 % 60));
		} else {
			chronometer.setFormat("kk:mm:ss");
			// The base holds the wall-clock start time. The tick listener subtracts it from
			// System.currentTimeMillis and overwrites the text on every tick, so the format set
			// above is replaced each time.
			chronometer.setBase(parking.getDateTimeStarted());
			chronometer
					.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

						@Override
						public void onChronometerTick(Chronometer timer) {
							long t = System.currentTimeMillis()
									- timer.getBase();
							timer.setText(String.format("%02d:%02d:%02d",
									t / 3600000, t / 60000 % 60, t / 1000 % 60));
						}
					});
			chronometer.start();

			btControlChronometer
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// The button is disabled first, so the stop and save happen only once.
							buttonView.setEnabled(false);
							chronometer.stop();
							parking.setDateTimeFinished(System
									.currentTimeMillis());
							if (DateFormat
									.format("HH",
											parking.getDateTimeFinished())
									.equals("HH")) {
								tvHourParking.append(" - "
										+ DateFormat
												.format("hh:mm",
														parking.getDateTimeFinished()));
							} else {
								tvHourParking.append(" - "
										+ DateFormat
												.format("HH:mm",
														parking.getDateTimeFinished()));
							}
							
							// Saving comes after the finish time is set on the same Parking
							// object, so the stored row includes it.
							source.updateParking(parking);
						}
					});
		}

		return mainView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turned off before super.onCreate, so this screen adds no options menu items.
		setHasOptionsMenu(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
