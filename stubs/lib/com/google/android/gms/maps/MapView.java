/*
 * Stand-in for the map library's MapView (the served map renderer is built on androidx fragments,
 * which this support-v4 app can't host, and draws tiles from a map service that can't be reached
 * here). It draws no map: a plain background with, in the middle, each marker as a red dot above
 * its title and its coordinates.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap(this);
	private final LinearLayout markers;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(232, 228, 216));
		markers = new LinearLayout(context);
		markers.setOrientation(LinearLayout.VERTICAL);
		markers.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(markers, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public GoogleMap getMap() {
		return map;
	}

	void addMarker(MarkerOptions options) {
		int dotSize = (int) (16 * getResources().getDisplayMetrics().density);
		GradientDrawable dotShape = new GradientDrawable();
		dotShape.setShape(GradientDrawable.OVAL);
		dotShape.setColor(Color.RED);
		View dot = new View(getContext());
		dot.setBackgroundDrawable(dotShape);
		markers.addView(dot, new LinearLayout.LayoutParams(dotSize, dotSize));

		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		label.setTextColor(Color.BLACK);
		label.setText(options.getTitle() + "\n" + String.format(Locale.US, "%.5f, %.5f",
				options.getPosition().latitude, options.getPosition().longitude));
		markers.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
