/*
 * Holds the content loaded for one project: the project and user objects plus one typed list per
 * kind of record. Setters for the first group of lists replace the field with a new list filled
 * from the argument, so the caller's list is never stored and a list fetched earlier through a
 * getter keeps its old contents. The last four lists are created once and refilled in place, so
 * references handed out earlier see the new contents. Some setters sort after filling, using the
 * element type's natural ordering.
 */
package com.valtavo.mobmarket.models;

import com.valtavo.mobmarket.models.lists.ListFacebookFriend;
import com.valtavo.mobmarket.models.lists.ListFeature;
import com.valtavo.mobmarket.models.lists.ListFeatureValue;
import com.valtavo.mobmarket.models.lists.ListFriend;
import com.valtavo.mobmarket.models.lists.ListImage;
import com.valtavo.mobmarket.models.lists.ListItem;
import com.valtavo.mobmarket.models.lists.ListMenu;
import com.valtavo.mobmarket.models.lists.ListParking;
import com.valtavo.mobmarket.models.lists.ListProjectParking;
import com.valtavo.mobmarket.models.lists.ListSubmenu;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroup;
import com.valtavo.mobmarket.models.lists.ListSubmenuGroupItem;
import com.valtavo.mobmarket.models.lists.ListSubmenuItem;
import com.valtavo.mobmarket.models.lists.ListUserFeatureValue;

import java.util.Collections;

public class ProjectContent {
	/**
	 * Project, the ten lists below without an initializer, and user stay null until their setters
	 * run, so their getters return null before loading.
	 */
	Project project;
	ListImage listImage;
	ListItem listItem;
	ListMenu listMenu;
	ListParking listParking;
	ListSubmenu listSubmenu;
	ListSubmenuGroup listSubmenuGroup;
	ListSubmenuGroupItem listSubmenuGroupItem;
	ListSubmenuItem listSubmenuItems;
	ListFeature listFeature;
	ListFeatureValue listFeatureValue;
	/**
	 * These four are created up front and never reassigned, so their getters never return null and
	 * always hand back the same instance.
	 */
	ListUserFeatureValue listUserFeatureValue = new ListUserFeatureValue();
	ListFriend listFriend = new ListFriend();
	ListFacebookFriend listFacebookFriends = new ListFacebookFriend();
	ListProjectParking listProjectParking = new ListProjectParking();
	User user = null;
	
	public Project getProject() {
		return project;
	}
	public void setProject(Project project) {
		this.project = project;
	}
	
	public ListImage getListImage() {
		return listImage;
	}
	public void setListImage(ListImage listImage) {
		// The argument is copied into a fresh ListImage through addAll, which also rebuilds that
		// list's lookup maps.
		this.listImage = new ListImage();
		this.listImage.addAll(listImage);
	}
	
	public ListItem getListItem() {
		return listItem;
	}
	public void setListItem(ListItem listItem) {
		this.listItem = new ListItem();
		this.listItem.addAll(listItem);
	}
	
	public ListMenu getListMenu() {
		return listMenu;
	}
	public void setListMenu(ListMenu listMenu) {
		this.listMenu = new ListMenu();
		this.listMenu.addAll(listMenu);
		// The sort runs after addAll has built the id and item maps; those maps hold Menu
		// references rather than positions, so reordering leaves lookups valid.
		Collections.sort(this.listMenu);
	}
	
	public ListParking getListParking() {
		return listParking;
	}
	public void setListParking(ListParking listParking) {
		this.listParking = new ListParking();
		this.listParking.addAll(listParking);
	}
	
	public ListSubmenu getListSubmenu() {
		return listSubmenu;
	}
	public void setListSubmenu(ListSubmenu listSubmenu) {
		this.listSubmenu = new ListSubmenu();
		this.listSubmenu.addAll(listSubmenu);
		// Sorted after filling, like the menus, so getListSubmenu returns entries in natural order
		// rather than the argument's order.
		Collections.sort(this.listSubmenu);
	}
	
	public ListSubmenuGroup getListSubmenuGroup() {
		return listSubmenuGroup;
	}
	public void setListSubmenuGroup(ListSubmenuGroup listSubmenuGroup) {
		this.listSubmenuGroup = new ListSubmenuGroup();
		this.listSubmenuGroup.addAll(listSubmenuGroup);
		Collections.sort(this.listSubmenuGroup);
	}
	
	public ListSubmenuGroupItem getListSubmenuGroupItem() {
		return listSubmenuGroupItem;
	}
	public void setListSubmenuGroupItem(ListSubmenuGroupItem listSubmenuGroupItem) {
		this.listSubmenuGroupItem = new ListSubmenuGroupItem();
		this.listSubmenuGroupItem.addAll(listSubmenuGroupItem);
	}
	
	public ListSubmenuItem getListSubmenuItems() {
		return listSubmenuItems;
	}
	public void setListSubmenuItems(ListSubmenuItem listSubmenuItems) {
		this.listSubmenuItems = new ListSubmenuItem();
		this.listSubmenuItems.addAll(listSubmenuItems);
	}
	 
	public ListFeature getListFeature() {
		return listFeature;
	}
	public void setListFeature(ListFeature listFeature) {
		this.listFeature = new ListFeature();
		this.listFeature.addAll(listFeature);
		Collections.sort(this.listFeature);
	}
	
	
	public ListFeatureValue getListFeatureValue() {
		return listFeatureValue;
	}
	public void setListFeatureValue(ListFeatureValue listFeatureValue) {
		this.listFeatureValue = new ListFeatureValue();
		this.listFeatureValue.addAll(listFeatureValue);
		// organize ran inside addAll before this sort, so the per-feature lists from
		// getListByFeature keep the argument's order, not the sorted order.
		Collections.sort(this.listFeatureValue);
	}
	
	public ListUserFeatureValue getListUserFeatureValue() {
		return listUserFeatureValue;
	}
	public void setListUserFeatureValue(ListUserFeatureValue listUserFeatureValue) {
		this.listUserFeatureValue.clear();
		this.listUserFeatureValue.addAll(listUserFeatureValue);
	}
	
	public ListFriend getListFriend() {
		return listFriend;
	}
	public void setListFriend(ListFriend listFriend) {
		// Passing back the list from getListFriend empties it, because clear runs on that same
		// instance before addAll copies from it.
		this.listFriend.clear();
		this.listFriend.addAll(listFriend);
		// Sorting leaves the id map valid because it maps ids to Friend objects, not indexes.
		Collections.sort(this.listFriend);
	}
	
	public ListFacebookFriend getListFacebookFriends() {
		return listFacebookFriends;
	}
	public void setListFacebookFriends(ListFacebookFriend listFacebookFriends) {
		this.listFacebookFriends.clear();
		this.listFacebookFriends.addAll(listFacebookFriends);
		Collections.sort(this.listFacebookFriends);
	}

	
	public ListProjectParking getListProjectParkings() {
		return listProjectParking;
	}
	public void setListProjectParkings(ListProjectParking listProjectParkings) {
		// Refilled in place like the friend lists, but no sort follows, so the argument's order is
		// kept.
		this.listProjectParking.clear();
		this.listProjectParking.addAll(listProjectParkings);
	}
	
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	
	
}
