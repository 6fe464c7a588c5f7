/*
 * Checks AccessDataSource against the Robolectric application: before each test a new source is
 * made, models parsed from server-shaped JSON are written, and the same source reads them back.
 * One test covers project content and the lookups on its lists, one the parking history, one the
 * content-sync bookkeeping, and one the user data that is deleted by lists of ids. Within a test
 * the steps depend on the ones before, since each write stays in the tables for the later asserts.
 */
package com.valtavo.mobmarket.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.valtavo.mobmarket.models.Image;
import com.valtavo.mobmarket.models.Parking;
import com.valtavo.mobmarket.models.Project;
import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.models.UserFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.models.lists.ListImage;
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.models.lists.ListMenu;
import com.valtavo.mobmarket.models.lists.ListParking;
import com.valtavo.mobmarket.models.lists.ListProjectParking;
import com.valtavo.mobmarket.models.lists.ListSubmenu;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;

/** The local tables as the sync tasks and the screens use them, through AccessDataSource. */
@RunWith(RobolectricTestRunner.class)
public class AccessDataSourceTest {

	/**
	 * Replaced before every test by setUp.
	 */
	private AccessDataSource source;

	@Before
	public void setUp() {
		source = new AccessDataSource(RuntimeEnvironment.getApplication());
	}

	/** Models read as the server sends them (single quotes stand for double ones). */
	private static <T> T json(String text, Class<T> type) {
		// Every single quote is turned into a double one, so a test text cannot hold an
		// apostrophe: "{'id':1}" becomes {"id":1}.
		return new Gson().fromJson(text.replace('\'', '"'), type);
	}

	@Test
	public void contentWrittenIsReadBackWithWorkingIndexes() {
		source.insertProject(json("{'id':1,'title':'Centro','title_en':'Centre','phone':'555',"
				+ "'latitude':-23.5613452,'longitude':-46.6565712,'int_updated_at':5}", Project.class));
		// Written out of list order (2 before 1), so the read-back must sort them for get(0) to be
		// menu 1.
		source.insertListMenu(json("[{'id':2,'title':'Lojas','list_order':2},"
				+ "{'id':1,'item_id':10,'title':'Cinema','list_order':1}]", ListMenu.class));
		// Submenu 5 has order 2 and submenu 4 has order 1, so getListByMenu(2) must start with 4.
		source.insertListSubmenu(json("[{'id':5,'menu_id':2,'list_order':2},{'id':4,'menu_id':2,'list_order':1}]", ListSubmenu.class));
		source.insertListItem(json("[{'id':10,'title':'Sala','desc':'Texto','desc_en':'Text','highlight_url':'/h.png'}]", ListItem.class));
		// The two item images differ only in kind (1 and 0), so the lookup must match kind as well
		// as resource and reference.
		source.insertListImage(json("[{'id':1,'resource':'Item','reference_id':10,'kind':1,'image_url':'/a.png'},"
				+ "{'id':2,'resource':'Item','reference_id':10,'kind':0,'image_url':'/b.png'},"
				+ "{'id':3,'resource':'Project','reference_id':1,'image_url':'/p.png'}]", ListImage.class));
		// Value 8 has the lower order, so it comes first for feature 1.
		source.insertListFeatureValue(json("[{'id':7,'feature_id':1,'list_order':2},{'id':8,'feature_id':1,'list_order':1}]", ListFeatureValue.class));
		source.insertListProjectParking(json("[{'id':3,'title':'Piso G1','title_en':'Level G1'}]", ListProjectParking.class));
		// Plain code-point order would put "Bruno" ('B' is 66) before "ana" ('a' is 97); the later
		// assert that "ana" is first shows that case is ignored.
		source.insertListFriend(json("[{'id':3,'name':'Bruno','following':1},{'id':2,'name':'ana'}]", ListFriend.class));
		// One row has all flags true and the other all false, so both booleans are checked in both
		// directions.
		source.insertListUserFeatureValue(json("[{'id':0,'user_id':1,'feature_value_id':7,'need_sync':true,'active':true},"
				+ "{'id':9,'user_id':2,'feature_value_id':8,'need_sync':false,'active':false}]", ListUserFeatureValue.class));

		ProjectContent content = source.getCurrentProject();

		Project project = content.getProject();
		// With false, textFor returns the Portuguese title whatever the device language is.
		assertEquals("Centro", project.getTitle(false));
		assertEquals("Centre", project.getTitleEn());
		assertEquals("555", project.getPhone());
		// A delta of 0 means the coordinates must come back exactly, with no loss.
		assertEquals(-23.5613452, project.getLatitude(), 0);
		assertEquals(-46.6565712, project.getLongitude(), 0);

		// Menus by list order, found by id and by the item they open.
		assertEquals(1, content.getListMenu().get(0).getId());
		// Menu 1 is the one whose item_id is 10.
		assertEquals(1, content.getListMenu().getMenuByItem(10).getId());
		assertEquals("Lojas", content.getListMenu().getMenuById(2).getTitle(false));
		assertEquals(4, content.getListSubmenu().getListByMenu(2).get(0).getId());
		assertEquals(2, content.getListSubmenu().getListByMenu(2).size());
		// A menu with no submenus gives an empty list, not null.
		assertTrue(content.getListSubmenu().getListByMenu(1).isEmpty());

		assertEquals("Text", content.getListItem().getItemById(10).getDescEn());
		assertEquals("/h.png", content.getListItem().getItemById(10).getHighlightUrl(false));
		ListImage images = content.getListImage();
		assertEquals("/a.png", images.getImageByResourceAndReference(Image.ImageResource.ITEM.getResource(), 10, 1).getImageUrl());
		assertEquals("/b.png", images.getImageByResourceAndReference(Image.ImageResource.ITEM.getResource(), 10, 0).getImageUrl());
		assertEquals("/p.png", images.getListImageByResource(Image.ImageResource.PROJECT.getResource()).get(0).getImageUrl());
		assertEquals(8, content.getListFeatureValue().getListByFeature(1).get(0).getId());
		assertEquals("Level G1", content.getListProjectParkings().getProjectParkingById(3).getTitleEn());

		// Friends by name whatever the case; following kept.
		assertEquals("ana", content.getListFriend().get(0).getName());
		assertEquals(1, content.getListFriend().getFriendById(3).getFollowing());

		// The flags stored as text come back as the booleans written.
		UserFeatureValue chosen = content.getListUserFeatureValue().getUserFeatureValueByUserAndFeature(1, 7);
		assertTrue(chosen.needSync() && chosen.isActive());
		UserFeatureValue dropped = content.getListUserFeatureValue().getUserFeatureValueByUserAndFeature(2, 8);
		assertFalse(dropped.needSync() || dropped.isActive());
		// User 1 chose value 7 but not value 8, so this pair finds nothing.
		assertNull(content.getListUserFeatureValue().getUserFeatureValueByUserAndFeature(1, 8));
	}

	@Test
	public void parkingsAreInsertedUpdatedDeletedAndListedNewestFirst() {
		// Each insert returns the new row's id: it is positive and differs between the two rows.
		int older = source.insertParking(new Parking(3, "A2", 1000L));
		int newer = source.insertParking(new Parking(4, "B7", 2000L));
		assertTrue(older > 0);
		assertNotEquals(older, newer);

		ListParking list = source.getAllParkings();
		// The row inserted second, with 2000, is listed first.
		assertEquals(newer, list.get(0).getId());
		assertEquals(older, list.get(1).getId());
		// A parking not yet finished reads back 0.
		assertEquals(0L, list.get(1).getDateTimeFinished());

		Parking finished = list.get(1);
		finished.setDateTimeFinished(5000L);
		source.updateParking(finished);
		source.updateParking(new Parking(99, 1, "X", 9000L)); // no such row: nothing is added
		// Removes the newer row, so only the older, updated row is left.
		source.deleteParking(list.get(0));

		list = source.getAllParkings();
		assertEquals(1, list.size());
		assertEquals(older, list.get(0).getId());
		assertEquals("A2", list.get(0).getSectorName());
		assertEquals(3, list.get(0).getParkingId());
		assertEquals(5000L, list.get(0).getDateTimeFinished());
	}

	@Test
	public void contentSyncKeepsFirstInsertUpdatesByIdAndReportsLastUpdates() {
		// With nothing stored, the menu entry of the stamps is 0.
		assertEquals(0, source.getLastUpdates()[2]);
		source.insertListMenu(json("[{'id':1,'title':'A','int_updated_at':3},{'id':2,'title':'B','int_updated_at':4}]", ListMenu.class));
		// Had this duplicate been stored, its stamp 9 would be the highest and last[2] below would
		// not be 8.
		source.insertListMenu(json("[{'id':1,'title':'again','int_updated_at':9}]", ListMenu.class)); // same id: skipped
		assertEquals("A", source.getAllMenus().get(0).getTitle(false));

		// Update by id 1 replaces the title and the stamp; menu 2 keeps 4, so the highest menu
		// stamp is 8.
		source.updateListMenu(json("[{'id':1,'title':'C','list_order':5,'int_updated_at':8}]", ListMenu.class));
		source.insertListItem(json("[{'id':10,'int_updated_at':6}]", ListItem.class));
		int[] last = source.getLastUpdates();
		// No project is written in this test, so its entry stays 0, while the items' entry becomes
		// 6.
		assertEquals(0, last[0]);
		assertEquals(6, last[1]);
		assertEquals(8, last[2]);

		source.deleteMenus(new int[] {2});
		ListMenu menus = source.getAllMenus();
		assertEquals(1, menus.size());
		assertEquals("C", menus.get(0).getTitle(false));
	}

	@Test
	public void userDataMatchesFeatureValuesByPairAndDeletesByIdLists() {
		// Values chosen on the device have no server id yet (0); one gets the server's id and flags by its pair.
		source.insertListUserFeatureValue(json("[{'user_id':1,'feature_value_id':7,'need_sync':true,'active':true},"
				+ "{'user_id':1,'feature_value_id':8,'need_sync':true,'active':true},"
				+ "{'id':31,'user_id':2,'feature_value_id':7,'active':true,'int_updated_at':4}]", ListUserFeatureValue.class));
		// The stored row has id 0, so this update can only find it by the pair of user 1 and value
		// 7; it then takes id 30 and clears need_sync.
		source.updateListUserFeatureValue(json("[{'id':30,'user_id':1,'feature_value_id':7,'need_sync':false,'active':true,'int_updated_at':12}]", ListUserFeatureValue.class));
		ListUserFeatureValue values = source.getAllUserFeatureValues();
		UserFeatureValue synced = values.getUserFeatureValueByUserAndFeature(1, 7);
		assertEquals(30, synced.getId());
		assertFalse(synced.needSync());
		assertTrue(values.getUserFeatureValueByUserAndFeature(1, 8).needSync());
		// A row that came from the server keeps the id it was inserted with.
		assertEquals(31, values.getUserFeatureValueByUserAndFeature(2, 7).getId());
		// The highest stamp among the rows, 12 here against 4.
		assertEquals(12, source.getLastUserFeatureValueUpdate());

		// An empty id list deletes nothing: the row for value 8 is still there at the end. The
		// next two calls remove user 2's row and the row with id 30.
		source.deleteUserFeatureValuesWhereInIds(new int[0]);
		source.deleteUserFeatureValueByFriend(2);
		source.deleteUserFeatureValuesWhereInIds(new int[] {30});
		values = source.getAllUserFeatureValues();
		assertEquals(1, values.size());
		assertEquals(8, values.get(0).getFeatureValueId());

		source.insertListFriend(json("[{'id':2,'name':'Ana'},{'id':3,'name':'Bruno'},{'id':4,'name':'Carla'}]", ListFriend.class));
		// Keeps 3 and 4 and removes 2; an empty list then removes nothing, and {4} leaves only 3.
		source.deleteFriendsWhereNotInIds(new int[] {3, 4});
		source.deleteFriendsWhereInIds(new int[0]);
		source.deleteFriendsWhereInIds(new int[] {4});
		ListFriend friends = source.getAllFriends();
		assertEquals(1, friends.size());
		assertEquals(3, friends.get(0).getId());
		// For the NotIn delete an empty list removes every row, the opposite of the In delete
		// above.
		source.deleteFriendsWhereNotInIds(new int[0]); // the server lists no friend: all go
		assertTrue(source.getAllFriends().isEmpty());

		source.insertListFriend(json("[{'id':5,'name':'Dora'}]", ListFriend.class));
		// Clears both the friends and the user feature values.
		source.deleteAllUserData();
		assertTrue(source.getAllFriends().isEmpty());
		assertTrue(source.getAllUserFeatureValues().isEmpty());
	}
}
