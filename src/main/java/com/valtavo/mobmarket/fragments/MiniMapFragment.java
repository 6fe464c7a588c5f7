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

	public static MiniMapFragment newInstance() {
		return new MiniMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Project project = ApplicationBundle.projectContent.getProject();
		LatLng position = new LatLng(project.getLatitude(), project.getLongitude());

		MapView mapView = new MapView(getActivity());
		mapView.getMap().addMarker(new MarkerOptions().position(position).title(project.getTitle(true)));
		return mapView;
	}
}
