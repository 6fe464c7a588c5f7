/*
 * Tests the search filter of ListContactsAdapter and ListFacebookFriendsAdapter over sectioned
 * rows. rows wraps each object in a SectionListObject flagged as a header when it is a
 * SectionHeaderObject, and shown reads back the adapter's current items as names with headers
 * written as "#title". Matching ignores case; contacts match on name or email, while Facebook
 * entries, the Friend rows included, match on name only. A header stays only while a row under it
 * is shown, the filter outlives new data, and null or "" shows every row.
 */
package com.valtavo.mobmarket.items;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.valtavo.mobmarket.models.Contact;
import com.valtavo.mobmarket.models.FacebookFriend;
import com.valtavo.mobmarket.models.Friend;
import com.valtavo.mobmarket.models.SectionHeaderObject;
import com.valtavo.mobmarket.models.lists.ListSectionObject;

/** The search view's filter over the sectioned lists of the Contacts and Facebook tabs. */
@RunWith(RobolectricTestRunner.class)
public class FriendFilterRulesTest {

	@Test
	public void contactsMatchNameOrEmailFriendsFirstHeaderOnlyWithAContact() {
		ListContactsAdapter adapter = new ListContactsAdapter(RuntimeEnvironment.getApplication(), null);
		Contact ann = new Contact();
		ann.setName("Ann Reis");
		ann.setEmail("ann@home.example");
		Contact bob = new Contact();
		bob.setName("Bob Lee");
		bob.setEmail("bob@work.example");
		// A followed Friend comes first, then the "Invite" header and the contacts to invite.
		adapter.setListContacts(rows(friend("Dana Cruz", "dana@home.example"), new SectionHeaderObject("Invite", 0), ann, bob));

		assertEquals(Arrays.asList("Dana Cruz", "#Invite", "Ann Reis", "Bob Lee"), shown(adapter));
		// "AN" matches "Dana" and "Ann", so case is ignored.
		adapter.setFilter("AN");
		assertEquals(Arrays.asList("Dana Cruz", "#Invite", "Ann Reis"), shown(adapter));
		adapter.setFilter("work");
		// "work" matches only Bob's email, and the header shows because a contact under it is
		// shown.
		assertEquals(Arrays.asList("#Invite", "Bob Lee"), shown(adapter));
		adapter.setFilter("dana");
		// Only the Friend matches, so the header, with no contact left under it, is hidden.
		assertEquals(Arrays.asList("Dana Cruz"), shown(adapter));

		// new data keeps the filter; follow state is set by the shown position
		adapter.setListContacts(rows(friend("Dan Melo", "dm@x.example"), friend("Dana Cruz", "dana@home.example")));
		assertEquals(Arrays.asList("Dana Cruz"), shown(adapter));
		// Position 0 is the first shown row, Dana Cruz, though Dan Melo is first in the data.
		adapter.setFriendStatus(0, true);
		assertEquals(1, ((Friend) ((SectionListObject) adapter.getItem(0)).getObject()).getFollowing());
		adapter.setFilter(null);
		// A null filter shows every row again.
		assertEquals(Arrays.asList("Dan Melo", "Dana Cruz"), shown(adapter));
	}

	@Test
	public void facebookFriendsMatchNameOnlyFriendsFirstHeaderOnlyWithAFriendToInvite() {
		ListFacebookFriendsAdapter adapter = new ListFacebookFriendsAdapter(RuntimeEnvironment.getApplication(), null);
		Gson gson = new Gson();
		adapter.setListFriends(rows(friend("Dana Cruz", "ann@home.example"), new SectionHeaderObject("Invite", 0),
				gson.fromJson("{\"facebook_id\":\"100007\",\"name\":\"Ann Reis\"}", FacebookFriend.class),
				gson.fromJson("{\"facebook_id\":\"100008\",\"name\":\"Bob Lee\"}", FacebookFriend.class)));

		assertEquals(Arrays.asList("Dana Cruz", "#Invite", "Ann Reis", "Bob Lee"), shown(adapter));
		adapter.setFilter("An");
		assertEquals(Arrays.asList("Dana Cruz", "#Invite", "Ann Reis"), shown(adapter));
		adapter.setFilter("home");
		// "home" appears only in the Friend's email, which this adapter doesn't match, so nothing
		// is shown.
		assertEquals(Arrays.asList(), shown(adapter));
		adapter.setFilter("dana");
		assertEquals(Arrays.asList("Dana Cruz"), shown(adapter));
		adapter.setFilter("");
		// An empty filter restores all four rows, as null does.
		assertEquals(4, adapter.getCount());
	}

	private static Friend friend(String name, String email) {
		Friend friend = new Friend();
		friend.setName(name);
		friend.setEmail(email);
		return friend;
	}

	private static ListSectionObject rows(Object... objects) {
		ListSectionObject rows = new ListSectionObject();
		for (Object object : objects)
			rows.add(new SectionListObject(object instanceof SectionHeaderObject, object));
		return rows;
	}

	/** The shown rows: names, and headers as #title. */
	private static List<String> shown(BaseAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object object = ((SectionListObject) adapter.getItem(i)).getObject();
			if (object instanceof SectionHeaderObject)
				names.add("#" + ((SectionHeaderObject) object).getSectionTitle());
			else if (object instanceof Contact)
				names.add(((Contact) object).getName());
			else if (object instanceof Friend)
				names.add(((Friend) object).getName());
			else
				names.add(((FacebookFriend) object).getName());
		}
		return names;
	}
}
