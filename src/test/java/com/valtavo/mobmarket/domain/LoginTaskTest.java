/*
 * Checks two parts of the sign-in tasks. handleResult must refuse null, error, exception and
 * incomplete answers without storing a user, and handleUpdates merges received friends and user
 * feature values into the database. The same merge scenario runs through LoginTask and
 * SendUserTask by passing each task's handleUpdates as an Updates method reference, with the user
 * tables emptied between the two runs. Each test begins from a fresh shared ProjectContent and one
 * AccessDataSource that is closed afterwards.
 */
package com.valtavo.mobmarket.domain;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.UserFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;
import com.valtavo.mobmarket.utils.ApplicationBundle;

/** The answers LoginTask, SendUserTask and SignupUpdateProfileTask refuse, and how their handleUpdates bring the stored friends and values up to date. */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

	AccessDataSource source;

	@Before
	public void setUp() {
		// ApplicationBundle.projectContent is static, so it is replaced before each test to keep
		// users and lists from an earlier test out of this one.
		ApplicationBundle.projectContent = new ProjectContent();
		source = new AccessDataSource(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		source.close();
	}

	/**
	 * Matches the parameters of both tasks' handleUpdates, so checkUpdates can drive either one.
	 */
	interface Updates {
		void run(ListFriend friends, ListUserFeatureValue values, int[] deletedValueIds);
	}

	@Test
	public void errorAnswersAreRefused() throws Exception {
		LoginTask login = new LoginTask(RuntimeEnvironment.getApplication(), new User(), null);
		// LoginTask answers with {success, error code}: the code is the answer's error field (1
		// for the 401 answer) and 0 when there is none; the 500 answer is refused even though it
		// carries a user.
		assertArrayEquals(new Object[] { false, 0 }, login.handleResult(null));
		assertArrayEquals(new Object[] { false, 0 }, login.handleResult(new JSONObject("{\"exception\":\"java.io.IOException\"}")));
		assertArrayEquals(new Object[] { false, 1 }, login.handleResult(new JSONObject("{\"error\":1,\"status\":401}")));
		assertArrayEquals(new Object[] { false, 0 }, login.handleResult(new JSONObject("{\"status\":500,\"user\":{\"id\":1}}")));
		assertNull(ApplicationBundle.projectContent.getUser());

		ApplicationBundle.projectContent.setUser(new User());
		SendUserTask send = new SendUserTask(RuntimeEnvironment.getApplication(), null, new User());
		// SendUserTask answers with a plain boolean, false for each refused answer.
		assertFalse(send.handleResult(null));
		assertFalse(send.handleResult(new JSONObject("{\"error\":1,\"status\":401}")));
		assertFalse(send.handleResult(new JSONObject("{\"exception\":\"java.io.IOException\"}")));
		// a user without the friends and values is no sign-in
		assertFalse(send.handleResult(new JSONObject("{\"user\":{\"id\":3}}")));

		// a sign-up answer without the user stores nothing
		SignupUpdateProfileTask signup = new SignupUpdateProfileTask(RuntimeEnvironment.getApplication(), new User(), null, null, "", 0);
		assertArrayEquals(new Object[] { false, 0 }, signup.handleResult(new JSONObject("{\"status\":200}")));
	}

	@Test
	public void handleUpdatesBringsTheStoredDataUpToDate() {
		LoginTask login = new LoginTask(RuntimeEnvironment.getApplication(), new User(), null);
		// The task writes through the test's own AccessDataSource, so the assertions read its
		// changes back through the same connection.
		login.source = source;
		checkUpdates(login::handleUpdates);

		// Empties the friend and value tables so the second task starts from the same stored rows
		// as the first.
		source.deleteAllUserData();
		SendUserTask send = new SendUserTask(RuntimeEnvironment.getApplication(), null, new User());
		send.source = source;
		checkUpdates(send::handleUpdates);
	}

	/**
	 * Stored: friends 2, 3, 4 (updated at 10) and values 1 (user 1, value 2), 2 (user 1, value 4),
	 * 3 (user 2, value 3), all active, updated at 10. Received: friends 2 (same time), 3 (other
	 * time), 5 (new); values 1 (same time), 2 (later), 8 (new); value 3 deleted.
	 */
	private void checkUpdates(Updates updates) {
		ListFriend stored = new ListFriend();
		stored.addAll(List.of(friend(2, "Bruno", 10), friend(3, "Carla", 10), friend(4, "Davi", 10)));
		source.insertListFriend(stored);
		ListUserFeatureValue storedValues = new ListUserFeatureValue();
		storedValues.addAll(List.of(value(1, 1, 2, 10), value(2, 1, 4, 10), value(3, 2, 3, 10)));
		source.insertListUserFeatureValue(storedValues);
		// The shared content mirrors the database, as it does once the app has loaded the stored
		// user data.
		ApplicationBundle.projectContent.setListFriend(source.getAllFriends());
		ApplicationBundle.projectContent.setListUserFeatureValue(source.getAllUserFeatureValues());

		ListFriend friends = new ListFriend();
		friends.addAll(List.of(friend(2, "Bruno Lima", 10), friend(3, "Carla Mendes", 9), friend(5, "Eva", 10)));
		ListUserFeatureValue values = new ListUserFeatureValue();
		values.addAll(List.of(value(1, 1, 2, 10), value(2, 1, 4, 20), value(8, 1, 5, 20)));
		values.get(0).setActive(false);
		values.get(1).setActive(false);
		updates.run(friends, values, new int[] { 3 });

		// same time: kept as stored; other time: updated; missing: deleted; new: inserted
		List<String> names = new ArrayList<String>();
		for (Friend friend : source.getAllFriends())
			names.add(friend.getId() + " " + friend.getName());
		// Friend 2 arrives with the stored time (10) and keeps its stored name; friend 3 arrives
		// with an older time (9) and is still updated, so any different time counts; friend 4 was
		// not received and is deleted; 5 is inserted.
		assertEquals(List.of("2 Bruno", "3 Carla Mendes", "5 Eva"), names);
		// a value is updated only when the received one is newer
		List<String> rows = new ArrayList<String>();
		for (UserFeatureValue value : source.getAllUserFeatureValues())
			rows.add(value.getId() + " " + value.getFeatureValueId() + " " + value.isActive() + " " + value.getUpdatedAt());
		// Value 1 stays active because its received time equals the stored 10; value 2 takes the
		// received inactive state and time 20; 8 is inserted active; 3 is gone through the deleted
		// ids.
		assertEquals(List.of("1 2 true 10", "2 4 false 20", "8 5 true 20"), rows);

		// no friend left using the app: none stays stored
		updates.run(new ListFriend(), new ListUserFeatureValue(), new int[0]);
		assertTrue(source.getAllFriends().isEmpty());
	}

	private Friend friend(int id, String name, int updatedAt) {
		Friend friend = new Friend();
		friend.setId(id);
		friend.setName(name);
		friend.setFollowing(1);
		friend.setUpdatedAt(updatedAt);
		return friend;
	}

	private UserFeatureValue value(int id, int userId, int featureValueId, int updatedAt) {
		UserFeatureValue value = new UserFeatureValue();
		value.setId(id);
		value.setUserId(userId);
		value.setFeatureValueId(featureValueId);
		value.setActive(true);
		value.setUpdatedAt(updatedAt);
		return value;
	}
}
