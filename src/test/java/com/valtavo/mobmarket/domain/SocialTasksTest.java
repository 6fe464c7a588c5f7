/*
 * Checks how three social tasks handle answers, all against one AccessDataSource.
 * ReloadFriendsTask merges the friends using the app together with their values, and
 * FollowUnfollowTask adds or removes one friend. SendUserFeatureValuesTask first marks the user's
 * choice locally, then merges the server's reply. store puts rows in the database and copies them
 * into the shared ProjectContent, as the app holds them. stored renders the tables as one string,
 * so a whole database state is compared at once and refused answers must leave that string
 * unchanged.
 */
package com.valtavo.mobmarket.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.models.User;
import com.valtavo.mobmarket.models.UserFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;
import com.valtavo.mobmarket.utils.ApplicationBundle;

/** ReloadFriendsTask, FollowUnfollowTask, SendUserFeatureValuesTask: refused answers and merge rules. */
@RunWith(RobolectricTestRunner.class)
public class SocialTasksTest {

	AccessDataSource source = new AccessDataSource(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		ApplicationBundle.projectContent = new ProjectContent();
	}

	/** A user feature value row as the server sends it. */
	private static String v(int id, int user, int featureValue, boolean active, int updatedAt) {
		// Builds single-quoted JSON, which both org.json and Gson accept; for example v(4, 2, 3,
		// true, 10) is value 4 of user 2 for feature value 3, active, updated at 10.
		return "{'id':" + id + ",'user_id':" + user + ",'feature_value_id':" + featureValue + ",'active':" + active + ",'int_updated_at':" + updatedAt + "}";
	}

	/** Stores the value rows and friends (JSON arrays) and loads them as the app does. */
	private void store(String values, String friends) {
		source.insertListUserFeatureValue(new Gson().fromJson(values, ListUserFeatureValue.class));
		source.insertListFriend(new Gson().fromJson(friends, ListFriend.class));
		ApplicationBundle.projectContent.setListUserFeatureValue(source.getAllUserFeatureValues());
		ApplicationBundle.projectContent.setListFriend(source.getAllFriends());
	}

	/** The database: values "id user featureValue active updatedAt needSync;" then friends "id name updatedAt following;". */
	private String stored() {
		String rows = "";
		for (UserFeatureValue v : source.getAllUserFeatureValues())
			rows += v.getId() + " " + v.getUserId() + " " + v.getFeatureValueId() + " " + v.isActive() + " " + v.getUpdatedAt() + " " + v.needSync() + "; ";
		for (Friend f : source.getAllFriends())
			rows += f.getId() + " " + f.getName() + " " + f.getUpdatedAt() + " " + f.getFollowing() + "; ";
		return rows;
	}

	/**
	 * Passes null through, so a missing answer is checked in the same loop as malformed ones.
	 */
	private static JSONObject json(String text) throws Exception {
		return text == null ? null : new JSONObject(text);
	}

	@Test
	public void reloadFriends() throws Exception {
		store("[" + v(4, 2, 3, true, 10) + "," + v(5, 2, 6, true, 10) + "," + v(8, 2, 2, true, 10) + "]",
				"[{'id':2,'name':'Bruno','following':1,'int_updated_at':10},{'id':5,'name':'Eva','following':1}]");
		String before = stored();
		User ana = new User();
		ana.setId(1);
		ReloadFriendsTask task = new ReloadFriendsTask(null, ana, null);
		task.source = source;
		// Refused: no answer, an error, an exception, an empty friends list, and a friend with
		// only an id next to an empty deleted list.
		for (String bad : new String[] { null, "{'error':1}", "{'exception':'IOException'}", "{'friends_using_app':[]}",
				"{'friends_using_app':[{'id':2}],'user_feature_values_deleteds':[]}" })
			assertFalse(bad, task.handleResult(json(bad)));
		assertEquals(before, stored());

		// Bruno newer, Carla new, Eva no longer followed; value 4 newer, 8 not newer (kept), 6 new, 5 deleted
		assertTrue(task.handleResult(json("{'friends_using_app':["
				+ "{'id':2,'name':'BrunoL','following':1,'int_updated_at':11,'user_feature_values':[" + v(4, 2, 3, false, 11) + "," + v(8, 2, 2, false, 10) + "]},"
				+ "{'id':3,'name':'Carla','following':1,'int_updated_at':5,'user_feature_values':[" + v(6, 3, 1, true, 5) + "]}],"
				+ "'user_feature_values_deleteds':[5]}")));
		// Value 8 stays active although it arrived inactive, because its received time equals the
		// stored 10; every row written from the answer has needSync false.
		assertEquals("4 2 3 false 11 false; 6 3 1 true 5 false; 8 2 2 true 10 false; 2 BrunoL 11 1; 3 Carla 5 1; ", stored());
		assertEquals(2, ApplicationBundle.projectContent.getListFriend().size());
		// The shared content is refreshed too: user 2's feature value 3 now reads as inactive.
		assertFalse(ApplicationBundle.projectContent.getListUserFeatureValue().userFeatureValueIsActivated(2, 3));
	}

	@Test
	public void followUnfollow() throws Exception {
		store("[" + v(4, 2, 3, true, 10) + "]", "[{'id':2,'name':'Bruno','following':1,'int_updated_at':10}]");
		String before = stored();
		FollowUnfollowTask follow = new FollowUnfollowTask(null, 1, 3, true, null);
		follow.source = source;
		// The answer's error field becomes the second element (2 here); answers without a friend,
		// including a bare 200 status, give error 0.
		assertArrayEquals(new Object[] { false, 2 }, follow.handleResult(json("{'error':2,'status':422}")));
		for (String bad : new String[] { null, "{'message':'SocketException'}", "{'status':500}", "{'status':200}" })
			assertArrayEquals(bad, new Object[] { false, 0 }, follow.handleResult(json(bad)));
		assertEquals(before, stored());

		assertArrayEquals(new Object[] { true, 0 }, follow.handleResult(json(
				"{'friend':{'id':3,'name':'Carla','following':0},'friend_feature_values':[" + v(6, 3, 1, true, 5) + "]}")));
		// Friend 3 is stored with time 0, as the answer sent none, and with following 1 although
		// the answer said 0.
		assertEquals("4 2 3 true 10 false; 6 3 1 true 5 false; 2 Bruno 10 1; 3 Carla 0 1; ", stored());
		assertTrue(ApplicationBundle.projectContent.getListFriend().existFriendInList(3));

		// unfollow: the friend and its values go; a follow answer without values follows a friend who has none
		FollowUnfollowTask unfollow = new FollowUnfollowTask(null, 1, 2, false, null);
		unfollow.source = source;
		assertArrayEquals(new Object[] { true, 0 }, unfollow.handleResult(json("{'friend':{'id':2,'name':'Bruno'}}")));
		// The same follow task stores friend 5 from this answer, so the stored friend is the one
		// the answer names.
		assertArrayEquals(new Object[] { true, 0 }, follow.handleResult(json("{'friend':{'id':5,'name':'Eva'}}")));
		// Unfollowing friend 2 removed it and its value 4; friend 5 came without values, so only
		// its friend row is added.
		assertEquals("6 3 1 true 5 false; 3 Carla 0 1; 5 Eva 0 1; ", stored());
		assertEquals(2, ApplicationBundle.projectContent.getListFriend().size());
	}

	@Test
	public void sendUserFeatureValues() throws Exception {
		store("[" + v(1, 1, 2, true, 10) + "," + v(3, 1, 5, false, 10) + "," + v(4, 2, 3, true, 10) + "]", "[]");
		User ana = new User();
		ana.setId(1);
		SendUserFeatureValuesTask task = new SendUserFeatureValuesTask(null, ana, new int[] { 5, 3 });
		task.source = source;

		// chosen 5 and 3 (new) become active and to be synced, Ana's 2 inactive; Bruno's 4 untouched
		task.handleLocalUpdates();
		// The unstored choice, feature value 3, gets a new row with id 0, time 0 and needSync
		// true; row 3 (feature value 5) becomes active with needSync but keeps time 10; row 1
		// (feature value 2) becomes inactive without needSync.
		String local = "0 1 3 true 0 true; 1 1 2 false 10 false; 3 1 5 true 10 true; 4 2 3 true 10 false; ";
		assertEquals(local, stored());

		// An answer needs both the values and the deleted ids and no message; anything less is
		// refused.
		for (String bad : new String[] { null, "{'error':1}", "{'user_feature_values':[]}", "{'user_feature_values_deleteds':[]}",
				"{'message':'IOException','user_feature_values':[],'user_feature_values_deleteds':[]}" })
			assertFalse(bad, task.handleResult(json(bad)));
		assertEquals(local, stored());

		// 5 newer: taken; 3 chosen here and now sent back: taken, not added twice; 6 new: inserted; 2 older: kept; 4 deleted
		assertTrue(task.handleResult(json("{'user_feature_values':[" + v(3, 1, 5, true, 20) + "," + v(9, 1, 6, true, 21) + ","
				+ v(1, 1, 2, true, 9) + "," + v(10, 1, 3, true, 22) + "],'user_feature_values_deleteds':[4]}")));
		// Received row 10 replaces the local id-0 row for feature value 3 instead of sitting
		// beside it, and row 1 stays inactive at time 10 because the received time 9 is older.
		assertEquals("1 1 2 false 10 false; 3 1 5 true 20 false; 9 1 6 true 21 false; 10 1 3 true 22 false; ", stored());
	}
}
