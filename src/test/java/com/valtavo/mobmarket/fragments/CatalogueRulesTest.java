package com.valtavo.mobmarket.fragments;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valtavo.mobmarket.items.ListSearchItemsAdapter;
import com.valtavo.mobmarket.items.SectionListObject;
import com.valtavo.mobmarket.models.Item;
import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.models.SubmenuGroup;
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.models.lists.ListMenu;
import com.valtavo.mobmarket.models.lists.ListSubmenu;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroup;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroupItem;
import com.valtavo.mobmarket.models.lists.ListSubmenuItem;
import com.valtavo.mobmarket.utils.ApplicationBundle;

/** The rules that the catalogue screens rest on: the rows of a submenu by its kind, and the item search. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

	@Test
	public void loadListsBuildsTheRowsOfEachSubmenuByItsKind() {
		ApplicationBundle.projectContent = content("{"
				+ "items: [{id: 1, title: 'One', list_order: 3}, {id: 2, title: 'Two', list_order: 1},"
				+ "  {id: 3, title: 'Three', list_order: 2}],"
				+ "menus: [{id: 1, title: 'Shops'}],"
				+ "submenus: [{id: 1, menu_id: 1, kind: 1}, {id: 2, menu_id: 1, kind: 2}, {id: 3, menu_id: 1, kind: 3},"
				+ "  {id: 4, menu_id: 1, kind: 4}, {id: 5, menu_id: 1, kind: 9}],"
				+ "submenu_items: [{id: 1, submenu_id: 1, item_id: 1}, {id: 2, submenu_id: 1, item_id: 2},"
				+ "  {id: 3, submenu_id: 4, item_id: 3}, {id: 4, submenu_id: 4, item_id: 99}],"
				+ "submenu_groups: [{id: 1, submenu_id: 2, title: 'Upper', list_order: 2},"
				+ "  {id: 2, submenu_id: 2, title: 'Lower', list_order: 1}, {id: 3, submenu_id: 2, title: 'Empty', list_order: 3},"
				+ "  {id: 4, submenu_id: 3, title: 'Cafés', list_order: 2}, {id: 5, submenu_id: 3, title: 'Bars', list_order: 1}],"
				+ "submenu_group_items: [{id: 1, submenu_group_id: 1, item_id: 1}, {id: 2, submenu_group_id: 2, item_id: 1},"
				+ "  {id: 3, submenu_group_id: 2, item_id: 2}]}");
		ListSubmenuFragment fragment = new ListSubmenuFragment(null, 1);
		fragment.loadLists();

		// 1: the submenu's items by list order; 4: the same, leaving out ids with no item
		assertEquals(Arrays.asList("Two", "One"), rows(fragment.mapLists.get(1)));
		assertEquals(Arrays.asList("Three"), rows(fragment.mapLists.get(4)));
		// 2: per group by list order a header, then the group's items by list order; a group with no items is left out
		assertEquals(Arrays.asList("# Lower", "> Two", "> One", "# Upper", "> One"), rows(fragment.mapLists.get(2)));
		// 3: one clickable row per group, by list order
		assertEquals(Arrays.asList("> Bars", "> Cafés"), rows(fragment.mapLists.get(3)));
		// any other kind: no rows
		assertEquals(Arrays.asList(), rows(fragment.mapLists.get(5)));
	}

	@Test
	public void setFilterFindsTopLevelItemsOfTheCatalogueByAnyOfTheirTexts() {
		ApplicationBundle.projectContent = content("{"
				+ "items: [{id: 1, title: 'Atlas', desc: 'Old MAPS and globes', list_order: 3},"
				+ "  {id: 2, title: 'Mapstore', list_order: 1}, {id: 3, title: 'Paper', desc_short: 'Maps and more', list_order: 2},"
				+ "  {id: 4, parent_item_id: 1, title: 'Maps of the city', list_order: 4}, {id: 5, title: 'Maps', list_order: 5}],"
				+ "menus: [{id: 1, title: 'Maps', item_id: 2}],"
				+ "submenus: [], submenu_groups: [],"
				+ "submenu_items: [{id: 1, submenu_id: 1, item_id: 1}, {id: 2, submenu_id: 1, item_id: 4}],"
				+ "submenu_group_items: [{id: 1, submenu_group_id: 1, item_id: 3}]}");
		ListSearchItemsAdapter adapter = new ListSearchItemsAdapter(RuntimeEnvironment.getApplication());

		// in lower case and trimmed, in the title, description or short description; by list order;
		// not the sub-item 4 nor item 5, which no menu, submenu or group holds
		adapter.setFilter(" maps ");
		assertEquals(Arrays.asList("Mapstore", "Paper", "Atlas"), results(adapter));

		adapter.setFilter("globes");
		assertEquals(Arrays.asList("Atlas"), results(adapter));
		adapter.setFilter("");
		assertEquals(Arrays.asList(), results(adapter));
	}

	private static ProjectContent content(String json) {
		JsonObject data = JsonParser.parseString(json).getAsJsonObject();
		Gson gson = new Gson();
		ProjectContent content = new ProjectContent();
		content.setListItem(gson.fromJson(data.get("items"), ListItem.class));
		content.setListMenu(gson.fromJson(data.get("menus"), ListMenu.class));
		content.setListSubmenu(gson.fromJson(data.get("submenus"), ListSubmenu.class));
		content.setListSubmenuItems(gson.fromJson(data.get("submenu_items"), ListSubmenuItem.class));
		content.setListSubmenuGroup(gson.fromJson(data.get("submenu_groups"), ListSubmenuGroup.class));
		content.setListSubmenuGroupItem(gson.fromJson(data.get("submenu_group_items"), ListSubmenuGroupItem.class));
		return content;
	}

	/** An item by its title; a section row by its object's title, after "# " for a header or "> " for a plain row. */
	private static List<String> rows(List<Object> rows) {
		List<String> texts = new ArrayList<String>();
		for (Object row : rows) {
			if (row instanceof SectionListObject) {
				Object object = ((SectionListObject) row).getObject();
				texts.add((((SectionListObject) row).isSection() ? "# " : "> ") + (object instanceof Item
						? ((Item) object).getTitle(true) : ((SubmenuGroup) object).getTitle(true)));
			} else {
				texts.add(((Item) row).getTitle(true));
			}
		}
		return texts;
	}

	private static List<String> results(ListSearchItemsAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((Item) adapter.getItem(i)).getTitle(true));
		return titles;
	}
}
