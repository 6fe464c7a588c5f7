/*
 * Drives the app's parking screens through FragmentChangeActivity under Robolectric: menu row 1
 * opens the parking list, the options menu opens the QR scanner, scan results are fed back as
 * activity results, and rows are added by hand or removed by swiping. Each test gets a fresh
 * StandInServer and app from setUp, and tearDown stops the server. Saved state is checked by
 * reading the database through AccessDataSource rather than through the screens. The helpers idle
 * the main looper after each action, so posted fragment transactions, timer ticks and delayed
 * deletes run only when a test advances it.
 */
package com.valtavo.mobmarket.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewRootImpl;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valtavo.mobmarket.AppHarness;
import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Parking;
import com.valtavo.mobmarket.models.lists.ListParking;
import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;
import com.valtavo.mobmarket.spmarket.R;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	/**
	 * Started for each test in setUp and stopped in tearDown.
	 */
	private StandInServer server;
	private FragmentChangeActivity activity;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		activity = AppHarness.startApp().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void scannedProjectParkingIsAddedListedFirstAndTimed() {
		// Saved an hour (3600000 ms) before now, so the parking scanned next is the newer one and
		// should head the list.
		saveParking("Older place", System.currentTimeMillis() - 3600000L);
		openScanner();
		// Code "1" must name a project parking; its sector name becomes the place shown and saved.
		scanResult(Activity.RESULT_OK, "1");

		assertTrue(content() instanceof ParkingFragment);
		assertEquals("Car park A - Ground floor", text(content().getView(), R.id.textview_place_parking));
		Chronometer chronometer = timer();
		String first = chronometer.getText().toString();
		// The chronometer reads HH:MM:SS from its first frame.
		assertTrue(first, first.matches("\\d\\d:\\d\\d:\\d\\d"));
		// Each retry runs one simulated second of ticks, so a changed text proves the timer is
		// running.
		assertTrue(AppHarness.waitFor(() -> !timerAfterOneSecond(chronometer).equals(first)));

		ListParking saved = parkings();
		assertEquals(2, saved.size());
		// The newest parking is first, and its id is the scanned code.
		assertEquals(1, saved.get(0).getParkingId());
		assertEquals("Car park A - Ground floor", saved.get(0).getSectorName());

		// Menu row 1 opens the parking list, where the newest row comes first.
		openMenuRow(1);
		assertEquals("Car park A - Ground floor", AppHarness.texts(listView().getChildAt(0)).get(0));
		assertEquals("Older place", AppHarness.texts(listView().getChildAt(1)).get(0));
	}

	@Test
	public void toggleStopsTimerForGoodAndListShowsFinishTime() {
		openScanner();
		scanResult(Activity.RESULT_OK, "2");
		View screen = content().getView();
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.button_control_chronometer);
		Chronometer chronometer = timer();
		toggle.performClick();
		String stopped = chronometer.getText().toString();
		// The saved finish time plus one second is the moment a running timer would have shown
		// another second, so the wait below is bounded by it.
		long nextSecond = parkings().get(0).getDateTimeFinished() + 1000;
		// Until a running timer would read another second (the clock is read before the ticks run).
		AppHarness.waitFor(() -> System.currentTimeMillis() > nextSecond || !timerAfterOneSecond(chronometer).equals(stopped));
		// The text read just after the toggle must be unchanged, so the timer is stopped.
		assertEquals(stopped, chronometer.getText().toString());
		assertFalse(toggle.isEnabled());
		// Once stopped, the hour label shows the start and finish times as "HH:MM - HH:MM".
		assertTrue(text(screen, R.id.textview_hour_parking).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
		assertTrue(parkings().get(0).getDateTimeFinished() > 0);

		openMenuRow(1);
		// The third text of the row is the same start and finish range.
		String hour = AppHarness.texts(listView().getChildAt(0)).get(2);
		assertTrue(hour, hour.matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));

		// Reopened, the parking shows the ended view: the toggle can't start it again.
		listView().performItemClick(listView().getChildAt(0), 0, 0);
		idle();
		screen = content().getView();
		toggle = (ToggleButton) screen.findViewById(R.id.button_control_chronometer);
		// Checked and disabled together is the ended state.
		assertTrue(toggle.isChecked());
		assertFalse(toggle.isEnabled());
		assertEquals(hour, text(screen, R.id.textview_hour_parking));
	}

	@Test
	public void codesNamingNoProjectParkingAddNothing() {
		openScanner();
		// "99" is numeric but names no project parking, and "abc" below is not a number; both only
		// raise the unknown-code toast.
		scanResult(Activity.RESULT_OK, "99");
		assertEquals(activity.getString(R.string.qrcode_reader_toast_unknown_code), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		scanResult(Activity.RESULT_OK, "abc");
		assertEquals(activity.getString(R.string.qrcode_reader_toast_unknown_code), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A cancelled scan carries a null code and raises no toast, so the latest toast stays null
		// after the reset.
		scanResult(Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getLatestToast());

		// No code was accepted, so the scanner stays in the content frame and nothing is saved.
		assertTrue(content() instanceof QrCodeReaderFragment);
		assertEquals(0, parkings().size());
	}

	@Test
	public void placeTypedByHandAddsParkingAndEmptyPlaceDoesNot() {
		openScanner();
		content().getView().findViewById(R.id.button_add_parking_by_hand).performClick();
		idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddParkingDialogFragment");
		View ok = dialog.getDialog().findViewById(R.id.button_ok);

		// With the place left empty, OK keeps the dialog open and saves nothing.
		ok.performClick();
		idle();
		assertTrue(dialog.getDialog().isShowing());
		assertEquals(0, parkings().size());

		((EditText) dialog.getDialog().findViewById(R.id.edittext_name_parking)).setText("Level 2 B14");
		ok.performClick();
		idle();
		// A typed place dismisses the dialog, opens the parking screen and saves one parking.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("AddParkingDialogFragment"));
		assertEquals("Level 2 B14", text(content().getView(), R.id.textview_place_parking));
		assertEquals(1, parkings().size());
		assertEquals("Level 2 B14", parkings().get(0).getSectorName());
	}

	@Test
	public void swipedRowUndoneIsKept() {
		saveParking("Level 1 A3", System.currentTimeMillis());
		openMenuRow(1);
		// The swiped row leaves the adapter at once, while the database keeps it until the undo
		// time passes.
		swipeFirstRow();
		assertEquals(0, listView().getAdapter().getCount());

		activity.findViewById(android.R.id.content).findViewById(R.id.button_undo).performClick();
		// Five seconds pass after the undo, so a delete that had still been pending would have run
		// by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Level 1 A3", AppHarness.texts(listView().getChildAt(0)).get(0));
		assertEquals(1, parkings().size());
	}

	@Test
	public void swipedRowIsDeletedWhenUndoTimePasses() {
		saveParking("Level 1 A3", System.currentTimeMillis());
		openMenuRow(1);
		swipeFirstRow();
		// The undo bar names the removed place; the delete has not yet reached the database.
		assertEquals("Level 1 A3 deleted", text(activity.findViewById(android.R.id.content), R.id.textview_undo_title));
		assertEquals(1, parkings().size());

		// Idling for exactly SWIPE_REMOVE_DELAY runs the pending delete, removes the undo bar and
		// leaves the list empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ListParkingFragment.SWIPE_REMOVE_DELAY));
		assertEquals(0, parkings().size());
		assertNull(activity.findViewById(android.R.id.content).findViewById(R.id.button_undo));
		assertTrue(listView().getEmptyView().isShown());
	}

	@Test
	public void leavingTheListDuringUndoTimeDeletesTheSwipedRow() {
		saveParking("Level 1 A3", System.currentTimeMillis());
		openMenuRow(1);
		swipeFirstRow();
		// Going back during the undo time must not lose the pending delete: it still runs once the
		// delay passes.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ListParkingFragment.SWIPE_REMOVE_DELAY));
		assertTrue(content() instanceof HomeMarketFragment);
		assertEquals(0, parkings().size());
		assertNull(activity.findViewById(android.R.id.content).findViewById(R.id.button_undo));
	}

	@Test
	public void timerReadsTheElapsedTimeInEveryZone() {
		long now = System.currentTimeMillis();
		// Started 3900000 ms (1 h 5 min) ago, so a running timer reads 01:05 followed by the
		// seconds.
		saveParking("Running", now - 3900000);
		Parking ended = new Parking(0, "Ended", now - 7200000);
		// Ended 3906000 ms after its start, so its timer is fixed at 1 h 5 min 6 s, "01:05:06".
		ended.setDateTimeFinished(now - 7200000 + 3906000);
		new AccessDataSource(activity).insertParking(ended);
		TimeZone zone = TimeZone.getDefault();
		try {
			// UTC and Asia/Kolkata (UTC+5:30, a half-hour offset) check that elapsed time is shown
			// without any zone offset added.
			for (String id : new String[] { "UTC", "Asia/Kolkata" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				// Row 1 is the ended parking, which started earlier; row 0 is the running one.
				assertEquals("01:05:06", timerOfRow(1));
				String running = timerOfRow(0);
				assertTrue(running, running.startsWith("01:05:"));
			}
		} finally {
			// Restores the JVM-wide default zone so later tests are not run in the last zone set.
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Reopens the list on each call, because opening a row replaces the list with the parking
	 * screen.
	 */
	private String timerOfRow(int position) {
		openMenuRow(1);
		listView().performItemClick(listView().getChildAt(position), position, 0);
		idle();
		return timer().getText().toString();
	}

	/**
	 * Robolectric shows no action bar menu here, so the options menu is built into a RoboMenu and
	 * the add-parking item is selected directly.
	 */
	private void openScanner() {
		openMenuRow(1);
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_add_new_parking));
		idle();
	}

	/** Taps scan; the scanner app's answer comes back to the activity as it would. */
	private void scanResult(int resultCode, String code) {
		content().getView().findViewById(R.id.button_scan_qrcode).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Scanning must hand off to the ZXing scanner action.
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		// The code travels in the SCAN_RESULT extra; on a cancel it is null.
		shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().putExtra("SCAN_RESULT", code));
		idle();
	}

	/** The parking screen's timer; its window is marked visible first, as the window manager
	 * would (Robolectric's legacy graphics don't), since only a visible Chronometer ticks. */
	private Chronometer timer() {
		((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
		idle();
		return (Chronometer) content().getView().findViewById(R.id.chronometer_parking);
	}

	/**
	 * Advances the main looper one simulated second, running the chronometer's pending tick.
	 */
	private static String timerAfterOneSecond(Chronometer chronometer) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return chronometer.getText().toString();
	}

	/**
	 * Drags the first row from x=10 through 40 to the list's width minus 10 along its vertical
	 * middle, 500 ms between events, then idles 500 ms so work the swipe posted has run.
	 */
	private void swipeFirstRow() {
		ListView list = listView();
		View row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		float[] xs = { 10, 40, list.getWidth() - 10 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 500, actions[i], xs[i], y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Clicks a row of the left menu's ListFragment; the view argument is null since only the
	 * position is used.
	 */
	private void openMenuRow(int position) {
		ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		menu.performItemClick(null, position, position);
		idle();
	}

	private Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private ListView listView() {
		return (ListView) content().getView().findViewById(R.id.listview_parking);
	}

	/**
	 * Reads a fresh list from the database on each call.
	 */
	private ListParking parkings() {
		return new AccessDataSource(activity).getAllParkings();
	}

	/**
	 * Id 0 is passed, leaving the saved id to the data source; the start time is the given epoch
	 * millis.
	 */
	private void saveParking(String place, long started) {
		new AccessDataSource(activity).insertParking(new Parking(0, place, started));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
