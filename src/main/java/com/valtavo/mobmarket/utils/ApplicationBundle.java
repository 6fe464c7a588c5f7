package com.valtavo.mobmarket.utils;

import com.valtavo.mobmarket.models.ProjectContent;
import com.valtavo.mobmarket.models.lists.ListContact;
import com.valtavo.mobmarket.models.lists.ListFacebookFriend;
import com.valtavo.mobmarket.models.lists.ListFriend;

/**
 * What the screens share while the app runs: the loaded project content and the friend lists
 * found from the address book and from Facebook. The four lists stay null until their first
 * lookup has finished.
 */
public class ApplicationBundle {
	public static ProjectContent projectContent = new ProjectContent();
	
	// Address book: contacts who use the app, and contacts to invite by e-mail.
	public static ListFriend listFriendFromContact;
	public static ListContact listContactFriendNotUsingApp;
	
	// Facebook: friends who use the app, and friends to invite through Facebook.
	public static ListFriend listFriendFromFacebook;
	public static ListFacebookFriend listFacebookFriendsNotUsingApp;
}
