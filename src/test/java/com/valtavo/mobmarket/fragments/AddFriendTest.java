/*
 * Robolectric tests that drive the add-friend screen of FragmentChangeActivity against the test
 * server from AppHarness. Each UI test logs in through the gift screen's panel and opens the
 * add-friend screen from the Friends tab's action-bar button. It then checks user search,
 * following, address-book contacts, Facebook friends and leaving the screen while a follow is
 * still pending. The last test calls AppUserWithEmailsTask.handleResult directly to check how the
 * e-mail lookup answer is split. The server and activity fields are set by logIn, and the static
 * friend caches in ApplicationBundle are cleared before every test so one test's lists never reach
 * the next.
 */
package com.valtavo.mobmarket.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.valtavo.mobmarket.AppHarness;
import com.valtavo.mobmarket.domain.AppUserWithEmailsTask;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.lists.ListContact;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

	/**
	 * Set only by logIn, so it stays null in the test that never logs in; stop() checks for that.
	 */
	StandInServer server;
	/**
	 * Set by logIn; panelLogIn, openAddFriend, content and tabs all read it, so logIn must run
	 * before any of them.
	 */
	FragmentChangeActivity activity;

	/** The phone's address book: answers the e-mail query with two contacts. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Uri, selection, arguments and order are ignored, so every query gets the same rows,
		 * filtered or not. The cursor takes the caller's projection, and MatrixCursor's row
		 * builder silently drops values for columns the projection lacks.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// The first contact matches an app user the server knows and the second matches none,
			// which gives the Follow row and the Invite row the tests expect.
			for (String[] contact : new String[][] { { "Carla M.", "carla@example.com" }, { "Dora Reis", "dora@example.org" } })
				cursor.newRow().add(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, contact[0])
						.add(ContactsContract.CommonDataKinds.Email.DATA, contact[1]);
			return cursor;
		}
		/**
		 * Returning true marks the provider as loaded; only query does any work, and the other
		 * overrides return empty values.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * These lists are static and outlive a test, so without nulling them a screen could show
	 * friends cached by an earlier test instead of asking the server.
	 */
	@Before
	public void clearCaches() {
		ApplicationBundle.listFriendFromContact = null;
		ApplicationBundle.listContactFriendNotUsingApp = null;
		ApplicationBundle.listFriendFromFacebook = null;
		ApplicationBundle.listFacebookFriendsNotUsingApp = null;
	}

	/**
	 * Runs after every test, including the one that stops the server itself mid-test.
	 */
	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	@Test
	public void searchUsersFollowOneAndSeeItInGiftFriends() throws Exception {
		GiftFragment gift = logIn("bruno@example.com", "bruno123");
		AddFriendFragment addFriend = openAddFriend(gift);
		// This user gets no Facebook tab, so Contacts sits at index 1 here but at index 2 for a
		// user with Facebook.
		assertEquals(Arrays.asList("Users", "Contacts"), tabs());

		// Passing false does not submit, so the search runs on the text change alone.
		addFriend.mSearchView.setQuery("a", false);
		AppHarness.waitFor(() -> addFriend.mListViewSearchUsers.getChildCount() == 2);
		// Each row gives its button label and then the name: the first match is already followed,
		// and the second is not.
		assertEquals(Arrays.asList("Unfollow", "Ana Souza", "Follow", "Carla Mendes"), rowTexts(addFriend.mListViewSearchUsers));

		button(addFriend.mListViewSearchUsers, "Carla Mendes").performClick();
		AppHarness.waitFor(() -> "Unfollow".equals(button(addFriend.mListViewSearchUsers, "Carla Mendes").getText().toString()));
		assertEquals("Unfollow", button(addFriend.mListViewSearchUsers, "Carla Mendes").getText().toString());
		// The follow reaches the server as a pair of user_id 2, the logged-in user, and friend_id
		// 3, the user just followed.
		assertTrue(server.data().getAsJsonArray("follows").toString().contains("{\"user_id\":2,\"friend_id\":3}"));

		addFriend.mSearchView.setQuery("nobody", false);
		assertTrue(AppHarness.waitFor(() -> AppHarness.texts(addFriend.getView()).contains("No one found.")));
		// Clearing the query empties the list and shows the hint once the main looper has idled,
		// with no server round trip.
		addFriend.mSearchView.setQuery("", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, addFriend.mListViewSearchUsers.getCount());
		assertTrue(AppHarness.texts(addFriend.getView()).contains("Type a name or e-mail address to find people."));

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back returns to the same GiftFragment instance, and its friend list now shows the new
		// follow without a fresh login.
		assertSame(gift, content());
		assertEquals(Arrays.asList("Unfollow", "Ana Souza", "Unfollow", "Carla Mendes"), rowTexts(gift.mListViewFriends.getRefreshableView()));
		assertTrue(gift.mMenuView.findItem(R.id.action_add_new_friend).isEnabled());
	}

	@Test
	public void addressBookFollowsUsersAndInvitesTheOthersByEmail() throws Exception {
		// Registering under ContactsContract.AUTHORITY routes the app's contact queries to
		// AddressBook.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		AddFriendFragment addFriend = openAddFriend(logIn("bruno@example.com", "bruno123"));
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		// Three rows: an app user to follow, an "Invite to the app" header row, then the contact
		// with no account.
		AppHarness.waitFor(() -> addFriend.mListViewContacts.getChildCount() == 3);
		assertEquals(Arrays.asList("Follow", "Carla Mendes", "Invite to the app", "Invite", "Dora Reis"), rowTexts(addFriend.mListViewContacts));

		// Inviting a contact with no account opens a chooser around an ACTION_SEND intent
		// addressed to that contact alone.
		button(addFriend.mListViewContacts, "Dora Reis").performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "dora@example.org" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// The search box filters this tab too; the header stays above the matching row.
		addFriend.mSearchView.setQuery("dor", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Invite to the app", "Invite", "Dora Reis"), rowTexts(addFriend.mListViewContacts));

		// Bruno logs out and Carla logs in: the address book is read again for her, who is not her own friend
		activity.onBackPressed();
		AppHarness.waitFor(() -> content() instanceof GiftFragment);
		GiftFragment gift = (GiftFragment) content();
		// Tapping the first row of the user's values opens a list dialog whose third entry logs
		// out.
		gift.mListViewUserFeatureValues.performItemClick(gift.mListViewUserFeatureValues.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // log out
		AddFriendFragment carlas = openAddFriend(panelLogIn(gift, "carla@example.com", "carla123"));
		// This user has a Facebook tab, so Contacts moves to index 2.
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		// The contact list is rebuilt for the new user, and a user is not offered as a friend of
		// herself, so only the contact with no account is left.
		assertTrue(AppHarness.waitFor(() -> rowTexts(carlas.mListViewContacts).equals(Arrays.asList("Invite to the app", "Invite", "Dora Reis"))));
	}

	@Test
	public void facebookFriendsToFollowAndToInvite() throws Exception {
		AddFriendFragment addFriend = openAddFriend(logIn("carla@example.com", "carla123"));
		// This user gets a Facebook tab between Users and Contacts.
		assertEquals(Arrays.asList("Users", "Facebook", "Contacts"), tabs());
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		AppHarness.waitFor(() -> addFriend.mListviewFacebookFriends.getChildCount() == 3);
		assertEquals(Arrays.asList("Follow", "Ana Souza", "Invite to the app", "Invite", "Diego Rocha"), rowTexts(addFriend.mListviewFacebookFriends));

		// Inviting a Facebook friend opens a dialog titled with that friend's id, not an e-mail
		// chooser.
		button(addFriend.mListviewFacebookFriends, "Diego Rocha").performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Request to 100004", shadowOf(dialog).getTitle().toString());

		// With the server gone the follow fails and Ana stays to follow; a search, run after it (tasks run one at a time), fails too.
		server.stop();
		button(addFriend.mListviewFacebookFriends, "Ana Souza").performClick();
		activity.getSupportActionBar().setSelectedNavigationItem(0);
		addFriend.mSearchView.setQuery("a", false);
		assertTrue(AppHarness.waitFor(() -> AppHarness.texts(addFriend.getView()).contains("No one found.")));
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		// The failed follow leaves the button label unchanged.
		assertEquals("Follow", button(addFriend.mListviewFacebookFriends, "Ana Souza").getText().toString());
	}

	@Test
	public void followAnsweredAfterTheSearchIsClearedAndTheScreenLeft() throws Exception {
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		AddFriendFragment addFriend = openAddFriend(logIn("bruno@example.com", "bruno123"));
		addFriend.mSearchView.setQuery("carla", false);
		assertTrue(AppHarness.waitFor(() -> addFriend.mListViewSearchUsers.getChildCount() == 1));
		// With the blocker running first, the follow is still waiting when the search is cleared
		// and the screen is left.
		CountDownLatch slowNetwork = new CountDownLatch(1); // tasks run one at a time: the follow waits behind this one
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				try { slowNetwork.await(); } catch (InterruptedException e) {}
				return null;
			}
		}.execute();
		button(addFriend.mListViewSearchUsers, "Carla Mendes").performClick();
		addFriend.mSearchView.setQuery("", false);
		activity.onBackPressed();
		// The fragment counts as detached once it has no activity.
		assertTrue(AppHarness.waitFor(() -> addFriend.getActivity() == null));
		slowNetwork.countDown();
		// The answer still reaches the cached contact friend list even though the fragment is
		// gone. That list exists only because the address book was registered and read.
		assertTrue(AppHarness.waitFor(() -> ApplicationBundle.listFriendFromContact.getFriendById(3).getFollowing() == 1));
	}

	@Test
	public void emailsAnswerSplitsAppUsersFromContactsToInviteOrFails() throws Exception {
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		// The third argument is null here because only readContacts and handleResult are called.
		AppUserWithEmailsTask task = new AppUserWithEmailsTask(RuntimeEnvironment.getApplication(), new User(), null);
		// Reads the two contacts from AddressBook; handleResult needs them to turn the
		// not_using_app addresses back into contact names.
		task.readContacts();

		// A success result holds true at index 0, the ListFriend at index 2 and the ListContact at
		// index 3. The address is matched even though its case differs from the contact's.
		Object[] result = task.handleResult(new JSONObject("{\"following\":[{\"id\":3,\"name\":\"Carla Mendes\"}],"
				+ "\"unfollowing\":[{\"id\":1,\"name\":\"Ana Souza\",\"following\":0}],\"not_using_app\":[\"DORA@example.org\"]}"));
		assertEquals(true, result[0]);
		ListFriend friends = (ListFriend) result[2];
		assertEquals("Ana Souza", friends.get(0).getName());
		assertEquals(0, friends.get(0).getFollowing());
		// The entry from "following" ends with following 1 and the entry from "unfollowing" keeps
		// its 0.
		assertEquals(1, friends.get(1).getFollowing());
		assertEquals(1, ((ListContact) result[3]).size());
		assertEquals("Dora Reis", ((ListContact) result[3]).get(0).getName());

		// An error field gives false with that error code.
		assertArrayEquals(new Object[] { false, 2 }, task.handleResult(new JSONObject("{\"error\":2}")));
		// A status of 500, a missing not_using_app list or a null answer each give false with 0,
		// even when the lists are present.
		assertArrayEquals(new Object[] { false, 0 }, task.handleResult(new JSONObject("{\"status\":500,\"following\":[],\"unfollowing\":[],\"not_using_app\":[]}")));
		assertArrayEquals(new Object[] { false, 0 }, task.handleResult(new JSONObject("{\"following\":[],\"unfollowing\":[]}")));
		assertArrayEquals(new Object[] { false, 0 }, task.handleResult(null));
	}

	/** Opens Gift from the left menu (row 2) and logs in on its panel. */
	private GiftFragment logIn(String email, String pass) throws Exception {
		// Each call starts a new server and a new app, so a test logs in with logIn once and uses
		// panelLogIn for any later login.
		server = AppHarness.startServer();
		activity = AppHarness.startApp().get();
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		menu.performItemClick(menu.getChildAt(2), 2, 0);
		// Idling commits the fragment transaction, so content() returns the gift screen.
		shadowOf(Looper.getMainLooper()).idle();
		return panelLogIn((GiftFragment) content(), email, pass);
	}

	private GiftFragment panelLogIn(GiftFragment gift, String email, String pass) {
		((TextView) gift.getView().findViewById(R.id.edittext_email)).setText(email);
		((TextView) gift.getView().findViewById(R.id.edittext_pass)).setText(pass);
		gift.getView().findViewById(R.id.button_login).performClick();
		// Both conditions are needed: the user can be set before the tabs appear, and
		// openAddFriend selects a tab by index.
		AppHarness.waitFor(() -> ApplicationBundle.projectContent.getUser() != null
				&& activity.getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS);
		return gift;
	}

	/** The Friends tab, then its action-bar button. */
	private AddFriendFragment openAddFriend(GiftFragment gift) {
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The add-friend action has to be enabled before the click, or clickMenuItem would not
		// open the screen.
		assertTrue(gift.mMenuView.findItem(R.id.action_add_new_friend).isEnabled());
		shadowOf(activity).clickMenuItem(R.id.action_add_new_friend);
		shadowOf(Looper.getMainLooper()).idle();
		// The cast throws ClassCastException if any other screen is shown.
		return (AddFriendFragment) content();
	}

	private Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private List<String> tabs() {
		List<String> names = new ArrayList<String>();
		ActionBar actionBar = activity.getSupportActionBar();
		for (int i = 0; i < actionBar.getTabCount(); i++)
			names.add(actionBar.getTabAt(i).getText().toString());
		return names;
	}

	/**
	 * Only laid-out children count, so rows scrolled out of view are left out; each row's texts
	 * are appended in order.
	 */
	private static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.addAll(AppHarness.texts(list.getChildAt(i)));
		return texts;
	}

	/**
	 * Finds the first laid-out row whose texts contain the name and returns that row's invite or
	 * follow button, or null when none matches.
	 */
	private static Button button(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHarness.texts(list.getChildAt(i)).contains(name))
				return (Button) list.getChildAt(i).findViewById(R.id.button_invite);
		return null;
	}
}
