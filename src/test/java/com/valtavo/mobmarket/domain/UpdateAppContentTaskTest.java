/*
 * Calls UpdateAppContentTask.handleUpdates directly with hand-built replies and checks the rows it
 * leaves in the database. The reply carries the project and one list per content table. The second
 * argument holds deleted ids per table, indexed by constants such as ITEMS and PROJECT_PARKING. A
 * row is inserted when new, replaced only when its received time is later, left alone otherwise,
 * and removed when its id is listed as deleted. The project is inserted when none is stored and
 * updated only for the same id with a later time.
 */
package com.valtavo.mobmarket.domain;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Item;
import com.valtavo.mobmarket.models.Project;
import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.models.ProjectParking;
import com.valtavo.mobmarket.models.lists.ListFeature;
import com.valtavo.mobmarket.models.lists.ListFeatureValue;
import com.valtavo.mobmarket.models.lists.ListImage;
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.models.lists.ListMenu;
import com.valtavo.mobmarket.models.lists.ListProjectParking;
import com.valtavo.mobmarket.models.lists.ListSubmenu;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroup;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroupItem;
import com.valtavo.mobmarket.models.lists.ListSubmenuItem;

/** UpdateAppContentTask.handleUpdates: how a server reply is merged into the stored content. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppContentTaskTest {

	private UpdateAppContentTask task;
	private AccessDataSource source;

	@Before
	public void setUp() {
		source = new AccessDataSource(RuntimeEnvironment.getApplication());
		task = new UpdateAppContentTask(RuntimeEnvironment.getApplication(), null);
		// The task uses the test's AccessDataSource, so its writes are read back through the same
		// connection.
		task.source = source;
	}

	@Test
	public void rowsAreInsertedUpdatedSkippedAndDeleted() {
		ListItem stored = new ListItem();
		stored.add(item(1, "one", 5));
		stored.add(item(2, "two", 5));
		stored.add(item(4, "four", 5));
		source.insertListItem(stored);
		ListProjectParking parkings = new ListProjectParking();
		parkings.add(parking(1, 5));
		source.insertListProjectParking(parkings);

		// 2 is newer, 1 is not, 3 is new, 4 is newer but also deleted; parking 1 is deleted
		ProjectContent reply = reply(new Project());
		reply.getListItem().add(item(2, "two new", 7));
		reply.getListItem().add(item(1, "one new", 5));
		reply.getListItem().add(item(3, "three", 1));
		reply.getListItem().add(item(4, "four new", 9));
		// One empty id array for each of the 11 tables, so only the two tables set below have
		// deletions.
		int[][] deleteds = new int[11][0];
		deleteds[UpdateAppContentTask.ITEMS] = new int[] { 4 };
		deleteds[UpdateAppContentTask.PROJECT_PARKING] = new int[] { 1 };
		task.handleUpdates(reply, deleteds);

		// Item 1 keeps its title because its time (5) equals the stored one; item 4 was newer (9)
		// yet is gone, so deletion wins over the update.
		assertEquals(List.of("1 one", "2 two new", "3 three"), items());
		assertEquals(0, source.getAllProjectParkings().size());
	}

	@Test
	public void projectIsInsertedWhenNoneIsStoredAndUpdatedOnlyWhenSameIdAndNewer() {
		task.handleUpdates(reply(project(1, "first", 10)), new int[11][0]);
		assertEquals("1 first", project());

		task.handleUpdates(reply(project(1, "not newer", 10)), new int[11][0]);
		assertEquals("1 first", project());

		task.handleUpdates(reply(project(1, "newer", 11)), new int[11][0]);
		assertEquals("1 newer", project());

		// Project 2 is newer (20) but has another id, so stored project 1 stays.
		task.handleUpdates(reply(project(2, "other project", 20)), new int[11][0]);
		assertEquals("1 newer", project());
	}

	/**
	 * Fills every list with an empty one, so a test adds rows only to the lists it checks.
	 */
	private static ProjectContent reply(Project project) {
		ProjectContent content = new ProjectContent();
		content.setProject(project);
		content.setListImage(new ListImage());
		content.setListItem(new ListItem());
		content.setListMenu(new ListMenu());
		content.setListSubmenu(new ListSubmenu());
		content.setListSubmenuGroup(new ListSubmenuGroup());
		content.setListSubmenuGroupItem(new ListSubmenuGroupItem());
		content.setListSubmenuItems(new ListSubmenuItem());
		content.setListFeature(new ListFeature());
		content.setListFeatureValue(new ListFeatureValue());
		content.setListProjectParkings(new ListProjectParking());
		return content;
	}

	private static Item item(int id, String title, int updatedAt) {
		Item item = new Item();
		item.setId(id);
		item.setTitle(title);
		item.setUpdatedAt(updatedAt);
		return item;
	}

	private static ProjectParking parking(int id, int updatedAt) {
		ProjectParking parking = new ProjectParking();
		parking.setId(id);
		parking.setUpdatedAt(updatedAt);
		return parking;
	}

	private static Project project(int id, String title, int updatedAt) {
		Project project = new Project();
		project.setId(id);
		project.setTitle(title);
		project.setUpdatedAt(updatedAt);
		return project;
	}

	private List<String> items() {
		List<String> rows = new ArrayList<String>();
		for (Item item : source.getAllItems())
			rows.add(item.getId() + " " + item.getTitle(false));
		// Sorted as text so the check does not depend on the order the database returns rows in.
		rows.sort(null);
		return rows;
	}

	private String project() {
		Project project = source.getProjectContent();
		return project.getId() + " " + project.getTitle(false);
	}
}
