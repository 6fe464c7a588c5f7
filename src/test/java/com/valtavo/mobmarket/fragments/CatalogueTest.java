/*
 * Robolectric tests that use the catalogue screens of FragmentChangeActivity, with a fresh server
 * and app started before each test and the server stopped after it. The tests cover the home menu
 * list with its picture carousel, item detail, submenu tabs and their search filter, group lists,
 * the left menu, item search and recreating the activity. The content helper also checks the
 * screen's class, click and rows idle the main looper so fragment transactions and list layouts
 * are done before anything is read, and picture tells a server image from a default one by its
 * width.
 */
package com.valtavo.mobmarket.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import com.actionbarsherlock.app.ActionBar;
import com.valtavo.mobmarket.AppHarness;
import com.valtavo.mobmarket.models.SubmenuGroupItem;
import com.valtavo.mobmarket.models.SubmenuItem;
import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;
import com.valtavo.mobmarket.spmarket.R;
import com.valtavo.mobmarket.utils.ApplicationBundle;

import standin.StandInServer;

/** The catalogue screens, used from FragmentChangeActivity on the stand-in server as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	private StandInServer server;
	/**
	 * Kept so that a test can recreate the activity; activity must then be fetched again from it.
	 */
	private ActivityController<FragmentChangeActivity> controller;
	private FragmentChangeActivity activity;

	@Before
	public void startApp() throws Exception {
		server = AppHarness.startServer();
		controller = AppHarness.startApp();
		activity = controller.get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void homeListsTheMenusUnderACarouselOfTheProjectPictures() {
		View home = content(HomeMarketFragment.class).getView();
		ListView list = (ListView) home.findViewById(R.id.listview);
		assertEquals(Arrays.asList("Stores", "Food", "Cinema", "Services"), AppHarness.texts(list));
		// Position 0 of the home list holds no menu text, so menu rows sit at positions 1 to 4;
		// the check waits for the thumbnails of the first and last of them.
		assertTrue(AppHarness.waitFor(() -> picture(list.getChildAt(1).findViewById(R.id.ivItemThumb))
				&& picture(list.getChildAt(4).findViewById(R.id.ivItemThumb))));

		// the first project picture at once, the next one when the carousel swaps (every 9.2 s)
		assertTrue(AppHarness.waitFor(() -> picture(home.findViewById(R.id.image1))));
		// Nineteen seconds covers two swaps (2 × 9.2 = 18.4 s), which moves the carousel on to the
		// picture shown in image0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertTrue(AppHarness.waitFor(() -> picture(home.findViewById(R.id.image0))));
	}

	@Test
	public void aMenuWithAnItemOpensItsDetail() {
		// Position 3 is the third menu, which holds an item and so opens its detail directly with
		// no submenu list.
		click((ListView) content(HomeMarketFragment.class).getView().findViewById(R.id.listview), 3);

		View detail = content(ItemDetailFragment.class).getView();
		assertEquals("Star Cinema", activity.getTitle().toString());
		assertTrue(AppHarness.texts(detail).contains("Six screens, shows from 1 pm. Third floor."));
		assertTrue(AppHarness.waitFor(() -> picture(detail.findViewById(R.id.imageview_spotlight))));
	}

	@Test
	public void aMenuWithSubmenusShowsATabEachAndTheSearchBoxFiltersTheTab() {
		click((ListView) content(HomeMarketFragment.class).getView().findViewById(R.id.listview), 1);
		ListSubmenuFragment submenus = content(ListSubmenuFragment.class);
		ListView list = (ListView) submenus.getView().findViewById(R.id.listview_submenu);
		ActionBar actionBar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
		assertEquals(2, actionBar.getTabCount());
		assertEquals("All stores", actionBar.getTabAt(0).getText());
		assertEquals("By floor", actionBar.getTabAt(1).getText());
		// Each row gives a title and then its short text, so three stores make six texts.
		List<String> allStores = Arrays.asList("Página Bookshop", "Books and magazines", "Passo Shoes", "Shoes",
				"Health Pharmacy", "Pharmacy");
		assertEquals(allStores, rows(list));

		submenus.mSearchView.setQuery("Pharm", false);
		assertEquals(Arrays.asList("Health Pharmacy", "Pharmacy"), rows(list));
		submenus.mSearchView.setQuery("", false);
		assertEquals(allStores, rows(list));

		// The second tab lists groups: each header row is followed by that group's items.
		actionBar.getTabAt(1).select();
		assertEquals(Arrays.asList("Ground floor", "Página Bookshop", "Books and magazines", "Health Pharmacy",
				"Pharmacy", "First floor", "Passo Shoes", "Shoes"), rows(list));
		actionBar.getTabAt(0).select();
		assertEquals(allStores, rows(list));
	}

	/** A group entry whose item was deleted on the server. */
	private static void addGoneItemToGroup(int submenuGroupId) {
		// Item id 99 matches no item in the catalogue, so the entry points at nothing.
		SubmenuGroupItem entry = new SubmenuGroupItem();
		entry.setSubmenuGroupId(submenuGroupId);
		entry.setItemId(99);
		ApplicationBundle.projectContent.getListSubmenuGroupItem().add(entry);
	}

	@Test
	public void entriesWhoseItemIsGoneAreLeftOut() {
		SubmenuItem inAllStores = new SubmenuItem();
		inAllStores.setSubmenuId(1);
		inAllStores.setItemId(99); // an item deleted on the server
		ApplicationBundle.projectContent.getListSubmenuItems().add(inAllStores);
		addGoneItemToGroup(1); // Ground floor

		click((ListView) content(HomeMarketFragment.class).getView().findViewById(R.id.listview), 1);
		ListView list = (ListView) content(ListSubmenuFragment.class).getView().findViewById(R.id.listview_submenu);
		// Six texts, as in the first tab without the added entry, and eight in the second, so
		// neither missing item adds a row.
		assertEquals(6, rows(list).size());
		activity.getSupportActionBar().getTabAt(1).select();
		assertEquals(8, rows(list).size());
	}

	@Test
	public void aRecreatedActivityKeepsTheScreenShown() {
		controller.recreate(); // as on a rotation
		// recreate builds a new activity instance, so the old reference would point at the
		// destroyed one.
		activity = controller.get();
		assertEquals(Arrays.asList("Stores", "Food", "Cinema", "Services"),
				rows((ListView) content(HomeMarketFragment.class).getView().findViewById(R.id.listview)));

		click((ListView) activity.findViewById(android.R.id.list), 2);
		controller.recreate();
		activity = controller.get();
		// The gift screen chosen before recreating is still shown afterwards, and back then
		// returns to home.
		content(GiftFragment.class);
		activity.onBackPressed();
		click((ListView) content(HomeMarketFragment.class).getView().findViewById(R.id.listview), 1);
		content(ListSubmenuFragment.class);
	}

	@Test
	public void aGroupRowListsItsItemsAndOneOpensItsDetail() {
		addGoneItemToGroup(4); // Restaurants
		click((ListView) content(HomeMarketFragment.class).getView().findViewById(R.id.listview), 2);
		ListView groups = (ListView) content(ListSubmenuFragment.class).getView().findViewById(R.id.listview_submenu);
		// The added missing item changes nothing here: the list still shows one row per group.
		assertEquals(Arrays.asList("Cafés", "Restaurants"), rows(groups));

		click(groups, 1);
		ListView items = (ListView) content(ListItemsGroupFragment.class).getView().findViewById(R.id.listview_items);
		assertEquals("Restaurants", activity.getTitle().toString());
		// Two items with title and short text each; the entry with the missing item adds nothing.
		assertEquals(Arrays.asList("Nonna's Cantina", "Italian food", "Lunch menu", "Monday to Friday"), rows(items));

		click(items, 0);
		View detail = content(ItemDetailFragment.class).getView();
		assertEquals("Nonna's Cantina", activity.getTitle().toString());
		assertTrue(AppHarness.texts(detail).contains("Fresh pasta and pizza. Second floor, food court."));
	}

	@Test
	public void theLeftMenusFiveRowsOpenTheirScreens() {
		ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		Class<?>[] screens = { ListParkingFragment.class, GiftFragment.class, AboutMarketFragment.class,
				SearchItemsFragment.class, HomeMarketFragment.class };
		String[] titles = { "Parking", "Gift list", "About", "Search", "Shopping Centre" };
		for (int i = 0; i < screens.length; i++) {
			// the action bar's home button slides the menu out
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
			assertEquals(Arrays.asList("Home", "Parking", "Gift list", "About", "Search"), rows(menu));
			// (i + 1) % 5 taps rows 1 to 4 and then row 0, so i = 4 taps Home, which matches the
			// order of screens and titles.
			click(menu, (i + 1) % 5);
			assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
			assertEquals(titles[i], activity.getTitle().toString());
			// Choosing a screen also hides the left menu.
			assertFalse(menu.isShown());
		}
	}

	@Test
	public void searchFindsAnItemByAWordOfItsDescription() {
		ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		click(menu, 4);
		SearchItemsFragment search = content(SearchItemsFragment.class);
		ListView list = (ListView) search.getView().findViewById(R.id.listview_search_items);
		// With an empty query the screen shows only the prompt, and the result list has no rows.
		assertEquals(Arrays.asList("Type a word to search the items"), AppHarness.texts(search.getView()));

		search.mSearchView.setQuery("stationery", false);
		// Neither title contains the word; they match on it through the description.
		assertEquals(Arrays.asList("Página Bookshop", "Books and magazines"), rows(list));
		search.mSearchView.setQuery("", false);
		assertEquals(Arrays.asList("Type a word to search the items"), AppHarness.texts(search.getView()));
		search.mSearchView.setQuery("sushi", false);
		assertEquals(Arrays.asList("No items found"), AppHarness.texts(search.getView()));

		search.mSearchView.setQuery("stationery", false);
		click(list, 0);
		assertEquals("Página Bookshop", activity.getTitle().toString());
		assertTrue(AppHarness.texts(content(ItemDetailFragment.class).getView())
				.contains("Books, magazines and stationery. Ground floor, shop 12. Phone +55 11 5555-0112."));
	}

	/** The shown fragment of the content frame, which must be of that class. */
	private <T extends Fragment> T content(Class<T> screen) {
		// Fails the test when the content frame shows another screen class.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(screen, fragment.getClass());
		return screen.cast(fragment);
	}

	/** A tap on a row of the list. */
	private static void click(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible row, so the absolute position is shifted
		// before it is used as a child index.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the list's rows once it is laid out again. */
	private static List<String> rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		return AppHarness.texts(list);
	}

	/** Whether the view shows a picture of the stand-in server (64 px wide; the app's default pictures are 48 px). */
	private static boolean picture(View view) {
		// A drawable that is not a BitmapDrawable, or a bitmap of any other width, counts as no
		// server picture.
		return ((ImageView) view).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == 64;
	}
}
