package com.valtavo.mobmarket.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.google.gson.Gson;
import com.valtavo.mobmarket.models.lists.ListFacebookFriend;
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.utils.Utilities;

/** The model and settings rules the screens rest on: language choice, sort orders, the saved user, preferences. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	private static <T> T json(String text, Class<T> type) {
		return new Gson().fromJson(text.replace('\'', '"'), type);
	}

	@Test
	public void localizedTextFollowsTheDeviceLanguage() {
		Item item = json("{'title':'Loja','title_en':'Shop','desc':'Aberta','desc_en':''}", Item.class);
		Menu menu = json("{'title':'Cinema','title_en':'Movies'}", Menu.class);

		Locale.setDefault(new Locale("pt", "BR"));
		assertEquals("Loja", item.getTitle(true));
		assertEquals("Cinema", menu.getTitle(true));

		Locale.setDefault(Locale.ENGLISH);
		assertEquals("Shop", item.getTitle(true));
		assertEquals("Movies", menu.getTitle(true));
		assertEquals("Aberta", item.getDesc(true)); // no English text: the Portuguese one
		assertEquals("Loja", item.getTitle(false));
		assertEquals("Cinema", menu.getTitle(false));
	}

	@Test
	public void listsSortByListOrderOrByNameIgnoringCase() {
		ListItem items = json("[{'id':1,'list_order':3},{'id':2,'list_order':1},{'id':3,'list_order':2}]", ListItem.class);
		Collections.sort(items);
		assertEquals(2, items.get(0).getId());
		assertEquals(1, items.get(2).getId());

		ListFacebookFriend friends = json("[{'facebook_id':'1','name':'carla'},{'facebook_id':'2','name':'Bruno'}]", ListFacebookFriend.class);
		Collections.sort(friends);
		assertEquals("Bruno", friends.get(0).getName());
	}

	@Test
	public void savedUserReadsBackWithItsPassword() {
		User user = json("{'id':1,'name':'Ana','email':'ana@example.com','auth_token':'t1','int_updated_at':7}", User.class);
		user.setPass("ana12345");

		User saved = new Gson().fromJson(user.toStringForSave(), User.class);
		assertEquals(1, saved.getId());
		assertEquals("ana@example.com", saved.getEmail());
		assertEquals("t1", saved.getAuthToken());
		assertEquals("ana12345", saved.getPass());
	}

	@Test
	public void preferencesGiveDefaultsWhenAbsentAndEmailsAreChecked() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", Utilities.retrieveFromPreferences(context, "user"));
		assertFalse(Utilities.retrieveBooleanFromPreferences(context, "tutorial"));

		Utilities.saveOnPreferences(context, "user", "{}");
		Utilities.saveBooleanOnPreferences(context, "tutorial", true);
		assertEquals("{}", Utilities.retrieveFromPreferences(context, "user"));
		assertTrue(Utilities.retrieveBooleanFromPreferences(context, "tutorial"));
		Utilities.clearPreference(context, "user");
		assertEquals("", Utilities.retrieveFromPreferences(context, "user"));

		assertTrue(Utilities.isEmailValid("ana@example.com"));
		assertFalse(Utilities.isEmailValid("ana@"));
		assertFalse(Utilities.isEmailValid("ana example.com"));
	}
}
