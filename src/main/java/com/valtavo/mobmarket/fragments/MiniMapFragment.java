package com.valtavo.mobmarket.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valtavo.mobmarket.models.Project;
import com.valtavo.mobmarket.utils.ApplicationBundle;

/**
 * Small map of the project, placed by AboutMarketFragment in its map container. It shows one
 * marker at the project's latitude and longitude, titled with the project's title.
 */
public class MiniMapFragment extends Fragment {

	private LatLng mPosition;

	public static MiniMapFragment newInstance() {
		return new MiniMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Project project = ApplicationBundle.projectContent.getProject();
		mPosition = new LatLng(project.getLatitude(), project.getLongitude());

		MapView mapView = new MapView(getActivity());
		mapView.getMap().addMarker(new MarkerOptions().position(mPosition).title(project.getTitle(true)));
		return mapView;
	}

	/** The position of the project's marker, set when the view is created. */
	public LatLng getPosition() {
		return mPosition;
	}
}
