/*
 * A generic dialog whose title, message and button labels are stored by setDialogInfo and copied
 * into the inflated layout in onCreateView. Both buttons dismiss the dialog. The second button is
 * shown only when showNeutralButton is set.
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
import android.widget.TextView;

import com.valtavo.mobmarket.spmarket.R;

@SuppressLint("NewApi")
public class MyDialogFragment extends DialogFragment {

	public interface OnDialogClickListener {
		public void onOkClickListener();
	}
	String title;
	String message;
	String positiveButton;
	String neutralButton;
	/**
	 * When this is false, the second button is set to GONE, so it takes no layout space.
	 */
	boolean showNeutralButton;

	OnDialogClickListener mCallback;

	TextView textTitle;
	TextView textMessage;
	Button buttonOk;
	Button buttonCancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.dialog_fragment_generic,
				container, false);

		getDialog().setTitle(null);

		// requestFeature has to happen before the dialog gets its content; DialogFragment attaches
		// the returned view only after onCreateView, so calling it here hides the window title.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		buttonOk = (Button) mainView.findViewById(R.id.button_ok);
		buttonCancel = (Button) mainView.findViewById(R.id.button_cancel);
		textTitle = (TextView) mainView
				.findViewById(R.id.textview_generic_title);
		textMessage = (TextView) mainView
				.findViewById(R.id.textview_generic_message);

		textTitle.setText(title);
		textMessage.setText(message);
		buttonOk.setText(positiveButton);

		// The second button takes the neutralButton label only when it is shown.
		if (showNeutralButton) {
			buttonCancel.setText(neutralButton);
			buttonCancel.setVisibility(View.VISIBLE);
		} else {
			buttonCancel.setVisibility(View.GONE);
		}
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		return mainView;
	}

	public void setOnDialogClickListener(OnDialogClickListener mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * These values are read only in onCreateView, so this must be called before the dialog is
	 * shown; later calls do not change a dialog that is already visible.
	 */
	public void setDialogInfo(String title, String message, String positiveButton, String neutralButton, boolean showNeutralButton) {
		this.title = title;
		this.message = message;
		this.positiveButton = positiveButton;
		this.neutralButton = neutralButton;
		this.showNeutralButton = showNeutralButton;
	}
}
