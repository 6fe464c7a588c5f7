/*
 * Starts FragmentChangeActivity three times against one server from AppHarness and, after each
 * start, reads the home screen's texts and the project stored in the database. The first start
 * fills an empty database. Between the first and second starts the test edits the server's JSON
 * directly, so the second start must merge a newer item and drop a deleted menu. The third start
 * runs with the server stopped and must leave the stored project as it was.
 */
package com.valtavo.mobmarket.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valtavo.mobmarket.AppHarness;
import com.valtavo.mobmarket.database.AccessDataSource;
import com.valtavo.mobmarket.models.Item;
import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;

import standin.StandInServer;

/** The content sync that every start of FragmentChangeActivity runs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

	private StandInServer server;

	/**
	 * Stops the server only if a test left it running; the third phase stops it itself and sets
	 * the field to null so it is not stopped twice.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	@Test
	public void startFillsThenUpdatesThenKeepsTheStoredProject() throws Exception {
		server = AppHarness.startServer();

		// first start: the empty database gets the seed project
		List<String> texts = homeTexts();
		assertEquals("Content updated", ShadowToast.getTextOfLatestToast());
		assertTrue(texts.containsAll(List.of("Stores", "Food", "Cinema", "Services")));
		ProjectContent stored = stored();
		assertEquals("Mercado Central", stored.getProject().getTitle(false));
		assertEquals(4, stored.getListMenu().size());
		assertEquals(11, stored.getListItem().size());
		assertEquals(5, stored.getListSubmenu().size());
		assertEquals(7, stored.getListImage().size());
		assertEquals(2, stored.getListProjectParkings().size());

		// the server's data changes: a newer item and a deleted menu (Food)
		JsonObject cinema = row("items", 7);
		// row returns the object held inside the server's data, so these edits change what the
		// next start receives; the later int_updated_at (1012) is what makes the sync take the new
		// title.
		cinema.addProperty("title_en", "Star Cinema 3D");
		cinema.addProperty("int_updated_at", 1012);
		// With menu 2 gone from the server's array, the second start must drop it from both the
		// database and the home screen.
		server.data().getAsJsonArray("menus").remove(row("menus", 2));

		texts = homeTexts();
		assertTrue(texts.containsAll(List.of("Stores", "Cinema", "Services")));
		assertFalse(texts.contains("Food"));
		stored = stored();
		assertEquals(3, stored.getListMenu().size());
		assertEquals(11, stored.getListItem().size());
		assertEquals("Star Cinema 3D", item(stored, 7).getTitleEn());
		assertEquals("Página Bookshop", item(stored, 1).getTitleEn());

		// server stopped: the stored project is kept
		server.stop();
		server = null;
		texts = homeTexts();
		assertEquals("Content updated", ShadowToast.getTextOfLatestToast());
		assertTrue(texts.containsAll(List.of("Stores", "Cinema", "Services")));
		assertEquals(3, stored().getListMenu().size());
		assertEquals("Star Cinema 3D", item(stored(), 7).getTitleEn());
	}

	private static List<String> homeTexts() {
		FragmentChangeActivity activity = AppHarness.startApp().get();
		return AppHarness.texts(activity.getWindow().getDecorView());
	}

	/**
	 * Opens a new AccessDataSource on each call and closes it, so each call reads the database as
	 * the latest start left it.
	 */
	private static ProjectContent stored() {
		AccessDataSource source = new AccessDataSource(RuntimeEnvironment.getApplication());
		ProjectContent content = source.getCurrentProject();
		source.close();
		return content;
	}

	/**
	 * Returns null when no item has the id, so a missing item makes the caller's getter throw and
	 * the test fail.
	 */
	private static Item item(ProjectContent content, int id) {
		for (Item item : content.getListItem())
			if (item.getId() == id)
				return item;
		return null;
	}

	private JsonObject row(String table, int id) {
		for (JsonElement row : server.data().getAsJsonArray(table))
			if (row.getAsJsonObject().get("id").getAsInt() == id)
				return row.getAsJsonObject();
		return null;
	}
}
