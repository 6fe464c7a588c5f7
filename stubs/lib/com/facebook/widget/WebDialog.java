/*
 * Stand-in for the Facebook SDK's WebDialog (Facebook's dialogs can't be reached here). Instead of
 * Facebook's web page, the requests dialog is a plain AlertDialog naming the request: who it goes
 * to and its message; its button closes it.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.Session;

public class WebDialog extends AlertDialog {

	private WebDialog(Context context, Bundle parameters) {
		super(context);
		setTitle("Request to " + parameters.getString("to"));
		setMessage(parameters.getString("message"));
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Bundle parameters;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters);
		}
	}
}
