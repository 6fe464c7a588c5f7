/*
 * Shows a dialog without a title that asks for a parking place name and passes the typed text to a
 * listener. The listener must be set with setOnDialogClickListener before OK is pressed.
 */
package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.valtavo.mobmarket.spmarket.R;

@SuppressLint("NewApi")
public class AddParkingDialogFragment extends DialogFragment {
	
	public interface OnDialogClickListener {
		void onOkClickListener(String namePlace);
	}
	
	OnDialogClickListener mCallback;
	EditText editeTextNamePlace;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_insert_parking, container, false);
		getDialog().setTitle(null);
	    // requestFeature has to run before the dialog window gets its content, which is set after
	    // onCreateView returns.
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    
	    Button buttonOk = (Button) view.findViewById(R.id.button_ok);
	    Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
	    editeTextNamePlace = (EditText) view.findViewById(R.id.edittext_name_parking);
	    
	    buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String namePlace = editeTextNamePlace.getText().toString();
				// The listener receives the text even when it is empty. The dialog closes only for
				// a non-empty name, so an empty entry keeps it open.
				mCallback.onOkClickListener(namePlace);
				if (namePlace.length() > 0) {
					getDialog().dismiss();
				}
			}
		});
	    
	    buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		return view;
	}
	
	public void setOnDialogClickListener(OnDialogClickListener dialogListener) {
		mCallback = dialogListener;
	}
}
