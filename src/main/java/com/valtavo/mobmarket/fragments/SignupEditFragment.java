package com.valtavo.mobmarket.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtavo.mobmarket.domain.SignupUpdateProfileTask;
import com.valtavo.mobmarket.domain.WebServiceData;
import com.valtavo.mobmarket.imageutils.ImageLoader;
import com.valtavo.mobmarket.listeners.AddFragmentToStackDelegate;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.utils.Utilities;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Locale;

/**
 * Sign up (screen mode 1) or edit the profile of the signed-in user (screen mode 0). The fields
 * are checked here before any request; SignupUpdateProfileTask sends them and, on success, stores
 * the returned user (ApplicationBundle and the "user" preference). The screen then goes back.
 */
@SuppressLint("ValidFragment")
public class SignupEditFragment extends BaseFragment implements View.OnClickListener {

	public static final int SCREEN_MODE_EDIT = 0;
	public static final int SCREEN_MODE_SIGNUP = 1;
	public static final int REQUEST_CODE_PICK_PICTURE = 2;

	int mScreenMode;
	Bitmap mPhoto;

	ImageView imageViewPicture;
	EditText editTextName, editTextEmail, editTextPass, editTextPassConfirmation, editTextCurrentPass;
	Button buttonPickPicture, buttonSave;

	public SignupEditFragment(AddFragmentToStackDelegate delegate, String title, int screenMode) {
		super(delegate, R.layout.fragment_signup_edit, title);
		mScreenMode = screenMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = getRootView();

		imageViewPicture = (ImageView) rootView.findViewById(R.id.imageview_signup_picture);
		editTextName = (EditText) rootView.findViewById(R.id.edittext_name);
		editTextEmail = (EditText) rootView.findViewById(R.id.edittext_email);
		editTextPass = (EditText) rootView.findViewById(R.id.edittext_pass);
		editTextPassConfirmation = (EditText) rootView.findViewById(R.id.edittext_pass_confirmation);
		editTextCurrentPass = (EditText) rootView.findViewById(R.id.edittext_current_pass);
		buttonPickPicture = (Button) rootView.findViewById(R.id.button_pick_picture);
		buttonSave = (Button) rootView.findViewById(R.id.button_save);

		buttonPickPicture.setOnClickListener(this);
		imageViewPicture.setOnClickListener(this);
		buttonSave.setOnClickListener(this);

		if (mPhoto != null) {
			imageViewPicture.setImageBitmap(mPhoto);
		}

		if (mScreenMode == SCREEN_MODE_EDIT) {
			// The new password may stay empty; the current one proves who asks for the change.
			editTextPass.setHint(R.string.signup_edit_hint_new_password);
			editTextCurrentPass.setVisibility(View.VISIBLE);
			User user = ApplicationBundle.projectContent.getUser();
			editTextName.setText(user.getName());
			editTextEmail.setText(user.getEmail());
			if (mPhoto == null && user.getPictureUrl() != null && user.getPictureUrl().length() > 0) {
				ImageLoader imageLoader = new ImageLoader(getActivity(), R.drawable.default_avatar);
				imageLoader.DisplayImage("http://app-server.example" + user.getPictureUrl(), imageViewPicture);
			}
		} else {
			editTextPass.setHint(R.string.signup_edit_hint_password);
			editTextCurrentPass.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_pick_picture:
		case R.id.imageview_signup_picture:
			pickPicture();
			break;
		case R.id.button_save:
			save();
			break;
		}
	}

	public void pickPicture() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == Activity.RESULT_OK
				&& data != null && data.getData() != null) {
			Uri uri = data.getData();
			try {
				mPhoto = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
				imageViewPicture.setImageBitmap(mPhoto);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refuses empty or invalid fields with a toast; otherwise sends them.
	 * Sign up: the user carries name, e-mail, password and locale, and the confirmation goes as
	 * the task's newPass. Edit: a copy of the signed-in user (id and tokens kept) carries the new
	 * name and e-mail and the current password as its pass; newPass is the new password, empty to
	 * keep the old one.
	 */
	public void save() {
		hideKeyboard();
		String name = editTextName.getText().toString().trim();
		String email = editTextEmail.getText().toString().trim();
		String pass = editTextPass.getText().toString();
		String passConfirmation = editTextPassConfirmation.getText().toString();
		String currentPass = editTextCurrentPass.getText().toString();

		if (name.length() == 0) {
			showToast(R.string.signup_edit_toast_name_empty);
			return;
		}
		if (email.length() == 0 || !Utilities.isEmailValid(email)) {
			showToast(R.string.toast_message_email_invalid);
			return;
		}
		if (mScreenMode == SCREEN_MODE_SIGNUP && pass.length() == 0) {
			showToast(R.string.toast_message_password_invalid);
			return;
		}
		if (!pass.equals(passConfirmation)) {
			showToast(R.string.signup_edit_toast_password_mismatch);
			return;
		}
		if (mScreenMode == SCREEN_MODE_EDIT && currentPass.length() == 0) {
			showToast(R.string.signup_edit_toast_current_password_empty);
			return;
		}

		User user;
		String newPass;
		int requestMode;
		if (mScreenMode == SCREEN_MODE_SIGNUP) {
			user = new User();
			user.setPass(pass);
			newPass = passConfirmation;
			requestMode = SignupUpdateProfileTask.REQUEST_MODE_SIGNUP;
		} else {
			// A copy, so the signed-in user stays as it is until the server accepts the change.
			Gson gson = new Gson();
			user = gson.fromJson(gson.toJson(ApplicationBundle.projectContent.getUser()), User.class);
			user.setPass(currentPass);
			newPass = pass;
			requestMode = SignupUpdateProfileTask.REQUEST_MODE_EDIT;
		}
		user.setName(name);
		user.setEmail(email);
		user.setLocale(Locale.getDefault().getLanguage().contains("pt") ? "pt" : "en");

		initNewProgressDialog(getResources().getString(R.string.signup_edit_progress_title),
				getResources().getString(R.string.signup_edit_progress_text));

		SignupUpdateProfileTask task = new SignupUpdateProfileTask(getActivity(), user,
				new SignupUpdateProfileTask.OnSignupUpdateProfileListener() {
			@Override
			public void onSignupUpdateDone(boolean sucessfully, int errorCode) {
				finalizeDialogIfExists();
				if (sucessfully) {
					// The task has stored the user; the screen below refreshes in onResumeFragment.
					getFragmentManager().popBackStack();
				} else {
					createAndShowSimpleDialogForError(
							mScreenMode == SCREEN_MODE_SIGNUP ? WebServiceData.API_ERROR_TYPE_SIGNUP : WebServiceData.API_ERROR_TYPE_UPDATE_USER,
							errorCode);
				}
			}
		}, mPhoto, newPass, requestMode);
		task.execute();
	}

	private void showToast(int textRes) {
		Toast.makeText(getActivity(), getResources().getString(textRes), Toast.LENGTH_LONG).show();
	}

}
