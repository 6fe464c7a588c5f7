/*
 * Drives the Gift screen end to end against a server from AppHarness: the first-time tutorial,
 * e-mail log-in and its refusals, sign-up, profile editing, log-out and Facebook sign-in. Each
 * test opens Gift through the left menu, acts on its views, and uses waitFor until the
 * asynchronous tasks have changed the shared ProjectContent or the action bar. Several tests then
 * read the server's JSON data to confirm what was saved there. A ProxySelector installed before
 * the app starts counts requests to the app's web API host, and tearDown restores the previous
 * selector and stops the server.
 */
package com.valtavo.mobmarket.fragments;

import static com.valtavo.mobmarket.AppHarness.texts;
import static com.valtavo.mobmarket.AppHarness.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.Session;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtavo.mobmarket.AppHarness;
import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.spmarket.TutorialActivity;
import com.valtavo.mobmarket.utils.ApplicationBundle;
import com.valtavo.mobmarket.utils.Utilities;

import standin.StandInServer;

/** The account part of Gift: tutorial, log-in, sign-up, edit profile, log out, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	StandInServer server;
	ActivityController<FragmentChangeActivity> controller;
	FragmentChangeActivity activity;
	/**
	 * The selector in place before the test, kept so the counting selector can delegate to it and
	 * tearDown can restore it.
	 */
	ProxySelector proxies = ProxySelector.getDefault();
	AtomicInteger apiRequests = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// The active Facebook session is static, so it is cleared to keep one test's sign-in from
		// carrying into the next.
		Session.setActiveSession(null);
		server = AppHarness.startServer();
		// counts the requests to the app's web API, then lets them through to the stand-in server
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if ("api.example".equals(uri.getHost()))
					apiRequests.incrementAndGet();
				return proxies.select(uri);
			}
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		// The app starts after the selector is in place, so its requests go through the counter
		// from the start.
		controller = AppHarness.startApp();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(proxies);
		server.stop();
	}

	@Test
	public void firstGiftOpeningShowsTheTutorial() {
		openGift();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewpager_photo);
		View left = tutorial.findViewById(R.id.imageview_pager_left);
		View right = tutorial.findViewById(R.id.imageview_pager_right);

		// The tutorial has three pages: moving right shows the left arrow, and on the last page
		// (2) the right arrow is gone.
		right.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		right.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, right.getVisibility());
		left.performClick();
		assertEquals(1, pager.getCurrentItem());
		tutorial.findViewById(R.id.imagebutton_close).performClick();
		assertTrue(tutorial.isFinishing());

		// the next opening shows it no more
		controller.pause().stop().destroy();
		// A new activity, started after the old one was destroyed, shows that the seen tutorial is
		// remembered beyond the activity.
		activity = AppHarness.startApp().get();
		openGift();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void badEmailOrEmptyPasswordIsRefusedBeforeSending() {
		GiftFragment gift = openGift();
		// Counted once Gift is open, so only the log-in attempts below are measured.
		int before = apiRequests.get();
		// The first address is refused as malformed and the empty password as invalid, each with
		// its own toast.
		login(gift, "ana@example", "ana12345");
		assertEquals(activity.getString(R.string.toast_message_email_invalid), ShadowToast.getTextOfLatestToast());
		login(gift, "ana@example.com", "");
		assertEquals(activity.getString(R.string.toast_message_password_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(ApplicationBundle.projectContent.getUser());
		assertEquals(View.VISIBLE, gift.getView().findViewById(R.id.login_panel).getVisibility());
		// the tasks run one after another, so once a good log-in is done all that was sent is its
		// two requests (log in, friends)
		login(gift, "ana@example.com", "ana12345");
		assertTrue(waitForTabs());
		assertEquals(before + 2, apiRequests.get());
	}

	@Test
	public void wrongPasswordShowsTheInvalidEmailOrPasswordDialog() {
		GiftFragment gift = openGift();
		login(gift, "ana@example.com", "wrong-pass");
		// The error dialog shows only once the task's answer is in; the panel and the missing user
		// stay as they were.
		assertTrue(waitFor(() -> dialogShows(R.string.dialog_invalid_email_or_password_message)));
		assertEquals(activity.getString(R.string.dialog_invalid_email_or_password_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(ApplicationBundle.projectContent.getUser());
		assertEquals(View.VISIBLE, gift.getView().findViewById(R.id.login_panel).getVisibility());
	}

	@Test
	public void goodLoginShowsTabsProfileAndFriends() {
		GiftFragment gift = openGift();
		login(gift, "ana@example.com", "ana12345");
		assertTrue(waitForTabs());
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Profile", bar.getTabAt(0).getText());
		assertEquals("Friends", bar.getTabAt(1).getText());
		// After a log-in the panel is hidden with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, gift.getView().findViewById(R.id.login_panel).getVisibility());
		// the header, then ana's active values by feature (Green is inactive)
		List<String> profile = texts(gift.getView().findViewById(R.id.layout_features));
		assertEquals(List.of("Ana Souza", "Clothing size", "M", "Favourite colour", "Blue"), profile);

		bar.getTabAt(1).select();
		View friends = gift.getView().findViewById(R.id.layout_friends);
		// The friend names show only once the friends request has been answered, hence the wait.
		assertTrue(waitFor(() -> texts(friends).containsAll(List.of("Bruno Lima", "Carla Mendes"))));
	}

	@Test
	public void savedUserIsLoggedInOnTheNextOpening() {
		login(openGift(), "ana@example.com", "ana12345");
		assertTrue(waitForTabs());
		// Destroying the activity and starting a new one shows that the user is saved and signed
		// in again without a log-in.
		controller.pause().stop().destroy();

		activity = AppHarness.startApp().get();
		GiftFragment gift = openGift();
		assertTrue(waitForTabs());
		assertTrue(waitFor(() -> "Ana Souza".equals(header(gift))));
		assertEquals("ana@example.com", ApplicationBundle.projectContent.getUser().getEmail());
	}

	@Test
	public void signUpWithTakenThenNewEmail() {
		GiftFragment gift = openGift();
		gift.getView().findViewById(R.id.button_signup).performClick();
		assertTrue(waitFor(() -> current() instanceof SignupEditFragment));
		View form = current().getView();
		fill(form, R.id.edittext_name, "Dora Reis");
		fill(form, R.id.edittext_email, "bruno@example.com");
		fill(form, R.id.edittext_pass, "dora1234");
		fill(form, R.id.edittext_pass_confirmation, "dora1234");
		form.findViewById(R.id.button_save).performClick();
		// The e-mail already belongs to a server user, so saving shows the e-mail-exists dialog
		// and the form stays open.
		assertTrue(waitFor(() -> dialogShows(R.string.dialog_signup_error_email_exist_message)));

		// The same form is saved again with a free e-mail; sign-up then returns to Gift, signed
		// in.
		fill(form, R.id.edittext_email, "dora@example.com");
		form.findViewById(R.id.button_save).performClick();
		assertTrue(waitFor(() -> current() instanceof GiftFragment) && waitForTabs());
		assertTrue(waitFor(() -> "Dora Reis".equals(header(gift))));
		JsonObject dora = user("dora@example.com");
		assertEquals("Dora Reis", dora.get("name").getAsString());
		// The signed-in user's id is the one the server gave the new row.
		assertEquals(dora.get("id").getAsInt(), ApplicationBundle.projectContent.getUser().getId());
	}

	@Test
	public void editProfileChangesTheName() {
		GiftFragment gift = openGift();
		login(gift, "ana@example.com", "ana12345");
		assertTrue(waitForTabs());
		headerMenu(gift, R.string.label_edit_profile);
		assertTrue(waitFor(() -> current() instanceof SignupEditFragment));
		View form = current().getView();
		assertEquals("Ana Souza", ((TextView) form.findViewById(R.id.edittext_name)).getText().toString());
		fill(form, R.id.edittext_name, "Ana Souza Lima");
		fill(form, R.id.edittext_current_pass, "ana12345");
		form.findViewById(R.id.button_save).performClick();
		assertTrue(waitFor(() -> current() instanceof GiftFragment));
		assertTrue(waitFor(() -> "Ana Souza Lima".equals(header(gift))));
		assertEquals("Ana Souza Lima", user("ana@example.com").get("name").getAsString());
	}

	@Test
	public void logOutReturnsToTheLoginPanelAndClearsUserData() {
		GiftFragment gift = openGift();
		login(gift, "ana@example.com", "ana12345");
		assertTrue(waitForTabs());
		// The signed-in user is kept in preferences under "user"; log-out empties it.
		assertFalse(Utilities.retrieveFromPreferences(activity, "user").isEmpty());
		headerMenu(gift, R.string.logout);
		// Log-out acts at once, so no wait is needed: the panel shows and the action bar leaves
		// tab navigation.
		assertEquals(View.VISIBLE, gift.getView().findViewById(R.id.login_panel).getVisibility());
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getSupportActionBar().getNavigationMode());
		assertNull(ApplicationBundle.projectContent.getUser());
		assertEquals("", Utilities.retrieveFromPreferences(activity, "user"));
		AccessDataSource source = new AccessDataSource(activity);
		// The stored friends and user feature values are deleted along with the user.
		assertEquals(0, source.getAllFriends().size());
		assertEquals(0, source.getAllUserFeatureValues().size());
		source.close();
	}

	@Test
	public void facebookButtonSignsInTheFacebookUser() {
		GiftFragment gift = openGift();
		gift.getView().findViewById(R.id.authButton).performClick();
		assertTrue(waitForTabs());
		assertTrue(waitFor(() -> "Carla Mendes".equals(header(gift))));
		// The Facebook button signs in server user 3, whose followed friend then shows under the
		// Friends tab.
		assertEquals(3, ApplicationBundle.projectContent.getUser().getId());
		assertEquals(View.INVISIBLE, gift.getView().findViewById(R.id.login_panel).getVisibility());
		// carla follows bruno
		activity.getSupportActionBar().getTabAt(1).select();
		View friends = gift.getView().findViewById(R.id.layout_friends);
		assertTrue(waitFor(() -> texts(friends).contains("Bruno Lima")));
	}

	@Test
	public void facebookProfileThatCantBeHadShowsTheLoginPanelAgain() {
		// With this token removed from the server's Facebook data, the profile cannot be fetched.
		server.data().getAsJsonObject("facebook").getAsJsonObject("tokens").remove("standin-facebook-token");
		GiftFragment gift = openGift();
		gift.getView().findViewById(R.id.authButton).performClick();
		// Waits until the latest dialog has closed, then expects the panel back and no user.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(View.VISIBLE, gift.getView().findViewById(R.id.login_panel).getVisibility());
		assertNull(ApplicationBundle.projectContent.getUser());
	}

	/**
	 * Gift is position 2 of the left menu; returns the content-frame fragment once it is a
	 * GiftFragment.
	 */
	private GiftFragment openGift() {
		ListView menu = ((LeftHiddenMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		menu.performItemClick(null, 2, 2);
		waitFor(() -> current() instanceof GiftFragment);
		return (GiftFragment) current();
	}

	private BaseFragment current() {
		return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Signed in means both a user in the shared content and tab navigation in the action bar.
	 */
	private boolean waitForTabs() {
		return waitFor(() -> ApplicationBundle.projectContent.getUser() != null
				&& activity.getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS);
	}

	/** Taps the profile header and picks the item of its context menu. */
	private void headerMenu(GiftFragment gift, int title) {
		// The first row of the features list is the profile header; tapping it opens an
		// AlertDialog whose items are matched by text against the string resource.
		ListView list = (ListView) gift.getView().findViewById(R.id.listview_features);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(activity.getString(title)))
				items.performItemClick(null, i, i);
	}

	/**
	 * True only while the latest AlertDialog is showing exactly the given message, so waitFor can
	 * poll it.
	 */
	private boolean dialogShows(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && activity.getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	private void login(GiftFragment gift, String email, String pass) {
		fill(gift.getView(), R.id.edittext_email, email);
		fill(gift.getView(), R.id.edittext_pass, pass);
		gift.getView().findViewById(R.id.button_login).performClick();
	}

	private void fill(View form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/** The name in the profile header, or null while the header is not built. */
	private String header(GiftFragment gift) {
		TextView name = (TextView) gift.getView().findViewById(R.id.textview_user_name);
		return name == null ? null : name.getText().toString();
	}

	/**
	 * Looks up a user row in the server's JSON by e-mail, or null; the tests read what sign-up and
	 * profile edits saved there.
	 */
	private JsonObject user(String email) {
		for (JsonElement user : server.data().getAsJsonArray("users"))
			if (email.equals(user.getAsJsonObject().get("email").getAsString()))
				return user.getAsJsonObject();
		return null;
	}
}
