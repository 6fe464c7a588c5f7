/*
 * Tests the Gift screen once Ana, a user of the StandInServer's data, has logged in: editing her
 * own features, a friend's features screen, unfollowing and pull to refresh. There is no @Before:
 * each test calls logInAna, which starts the server and the app, and stop shuts the server after
 * the test. Helpers select the Friends tab through action bar navigation, find rows by the texts
 * they show, and wait with AppHarness.waitFor for asynchronous results. Assertions check the
 * screens and also the JSON the server holds, read through server.data().
 */
package com.valtavo.mobmarket.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valtavo.mobmarket.AppHarness.texts;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtavo.mobmarket.AppHarness;
import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;
import com.valtavo.mobmarket.spmarket.R;

import standin.StandInServer;

/** Gift signed in: edit my features, a friend's row, unfollow, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class WishListFriendsTest {

	/**
	 * Assigned in logInAna, so stop expects every test to have logged in first.
	 */
	StandInServer server;
	FragmentChangeActivity activity;
	GiftFragment gift;

	@After
	public void stop() {
		server.stop();
	}

	/** Starts the app, opens Gift (left menu row 2) and logs Ana in through the login panel. */
	private void logInAna() throws Exception {
		server = AppHarness.startServer();
		activity = AppHarness.startApp().get();
		// android.R.id.list is the left menu's list; its row 2 opens Gift.
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		menu.performItemClick(menu.getChildAt(2), 2, 0);
		AppHarness.waitFor(() -> shown() instanceof GiftFragment);
		gift = (GiftFragment) shown();
		((TextView) gift.getView().findViewById(R.id.edittext_email)).setText("ana@example.com");
		((TextView) gift.getView().findViewById(R.id.edittext_pass)).setText("ana12345");
		gift.getView().findViewById(R.id.button_login).performClick();
		// The login counts as done once "Friends" shows anywhere in the window.
		assertTrue(AppHarness.waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Friends")));
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void back(Fragment to) {
		// A down and an up event make one full back press; the wait ends when the given fragment
		// is back in the content frame.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHarness.waitFor(() -> shown() == to);
	}

	/** Selects the Friends tab and gives its list. */
	private ListView friends() {
		// Navigation item 1 is the Friends tab.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		AppHarness.waitFor(() -> gift.getView().findViewById(R.id.layout_friends).isShown());
		// PullToRefreshListView wraps a plain ListView, which holds the rows.
		return ((PullToRefreshListView) gift.getView().findViewById(R.id.listview_friends)).getRefreshableView();
	}

	/** The shown row of the list that holds that name, or null. */
	private View row(ListView list, String name) {
		// Only children currently laid out are searched, so a row scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(name))
				return list.getChildAt(i);
		return null;
	}

	private String button(ListView list, String name) {
		// The invite button's label gives the follow state, for example "Unfollow" for a followed
		// friend.
		return ((Button) row(list, name).findViewById(R.id.button_invite)).getText().toString();
	}

	/** Taps a friend's row; gives the texts of the friend's features screen. */
	private List<String> friendFeatures(String name) {
		row(friends(), name).performClick();
		AppHarness.waitFor(() -> shown() instanceof ViewEditUserFeaturesFragment);
		return texts(shown().getView().findViewById(R.id.listview_user_features_values));
	}

	@Test
	public void editMyFeatures() throws Exception {
		logInAna();
		ListView profile = (ListView) gift.getView().findViewById(R.id.listview_features);
		profile.performItemClick(profile.getChildAt(0), 0, 0); // the header's context menu
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // edit my features
		assertTrue(AppHarness.waitFor(() -> shown() instanceof ViewEditUserFeaturesFragment));

		ListView values = (ListView) shown().getView().findViewById(R.id.listview_user_features_values);
		// Positions: 0 name header, 1 "Clothing size", 2-4 S, M, L, 5 "Favourite colour", 6-8
		// Blue, Green, Red.
		assertEquals(Arrays.asList("Ana Souza", "Clothing size", "S", "M", "L", "Favourite colour", "Blue", "Green", "Red"), texts(values));
		// Before any edit M (3) and Blue (6) are on, while L (4) and Green (7) are off.
		assertTrue(values.isItemChecked(3) && values.isItemChecked(6) && !values.isItemChecked(4) && !values.isItemChecked(7));
		for (int position : new int[] { 3, 4, 7 }) // M off, L on (new), Green on (was inactive)
			values.performItemClick(values.getChildAt(position), position, 0);
		// Leaving the editor returns to Gift, whose profile list then shows the new values.
		back(gift);

		List<String> expected = Arrays.asList("Ana Souza", "Clothing size", "L", "Favourite colour", "Blue", "Green");
		assertTrue(AppHarness.waitFor(() -> texts(gift.getView().findViewById(R.id.listview_features)).equals(expected)));
		String active = "";
		// Collects the feature_value_id of each active value of user 1 in the order the server
		// holds them.
		for (Object value : server.data().getAsJsonArray("user_feature_values"))
			if (((JsonObject) value).get("user_id").getAsInt() == 1 && ((JsonObject) value).get("active").getAsBoolean())
				active += ((JsonObject) value).get("feature_value_id").getAsInt();
		assertEquals("453", active); // Blue, Green, L
	}

	@Test
	public void aFriendRowShowsTheFriendsActiveFeaturesOnly() throws Exception {
		logInAna();
		// Carla: S active, Blue inactive
		assertEquals(Arrays.asList("Carla Mendes", "Clothing size", "S"), friendFeatures("Carla Mendes"));
	}

	@Test
	public void unfollowRemovesTheFriend() throws Exception {
		logInAna();
		String anaFollowsBruno = "{\"user_id\":1,\"friend_id\":2}";
		assertEquals("Unfollow", button(friends(), "Bruno Lima"));
		row(friends(), "Bruno Lima").findViewById(R.id.button_invite).performClick();
		assertTrue(AppHarness.waitFor(() -> row(friends(), "Bruno Lima") == null));
		// The follow from Ana to Bruno is gone from the server's data as well as from the list.
		assertFalse(server.data().get("follows").toString().contains(anaFollowsBruno));
	}

	@Test
	public void pullToRefreshBringsAFriendsNewerFeatures() throws Exception {
		logInAna();
		JsonObject carlaBlue = server.data().getAsJsonArray("user_feature_values").get(6).getAsJsonObject();
		carlaBlue.addProperty("active", true); // Carla turns Blue on, after the seed's newest (1007)
		// A timestamp above the newest in the seed data makes the change count as newer on
		// refresh.
		carlaBlue.addProperty("int_updated_at", 1008);

		friends();
		PullToRefreshListView pull = (PullToRefreshListView) gift.getView().findViewById(R.id.listview_friends);
		// A drag at x=50 from y=10 down to 500, far enough to release into a refresh.
		int[][] drag = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 80 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_UP, 500 } };
		for (int[] event : drag)
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 50, event[1], 0));
		// Refreshing starts when the finger lifts; the next wait lasts until the reload ends.
		assertTrue(pull.isRefreshing());
		assertTrue(AppHarness.waitFor(() -> !pull.isRefreshing()));

		// After the refresh Carla's screen also lists Blue.
		assertEquals(Arrays.asList("Carla Mendes", "Clothing size", "S", "Favourite colour", "Blue"), friendFeatures("Carla Mendes"));
	}
}
