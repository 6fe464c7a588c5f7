package com.valtavo.mobmarket;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;

import standin.StandInServer;

/** Runs the app as its host does: the stand-in server on this machine, then FragmentChangeActivity. */
public class AppHarness {

	public static StandInServer startServer() throws Exception {
		StandInServer server = StandInServer.start(new File("stubs/server/seed.json"));
		StandInServer.useAsProxy(server.port());
		return server;
	}

	/** Starts the app and waits until its content sync has ended (the toast says the data was updated). */
	public static ActivityController<FragmentChangeActivity> startApp() {
		ShadowToast.reset();
		ActivityController<FragmentChangeActivity> controller =
				Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return controller;
	}

	/** Runs the main looper and lets background work go on until the condition holds (at most 30 s). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The texts of the shown TextViews below root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
