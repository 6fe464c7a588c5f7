package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;
import com.valtavo.mobmarket.utils.Utilities;

/**
 * An entry of the home list. A menu with an item id opens that item; one without (0) opens its
 * submenus. Menus sort by list order.
 */
public class Menu implements Comparable<Menu> {
	@SerializedName("id")
	int id;
	@SerializedName("item_id")
	int itemId;
	@SerializedName("project_id")
	int projectId;
	@SerializedName("title")
	String title;
	@SerializedName("title_en")
	String titleEn;
	@SerializedName("list_order")
	int order;
	@SerializedName("icon_url")
	String iconUrl;
	@SerializedName("int_updated_at")
	int updatedAt;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	/**
	 * With true, the title for the device language (see Project.getTitle); with false, the stored
	 * Portuguese title.
	 */
	public String getTitle(boolean localized) {
		return Utilities.textFor(localized, title, titleEn);
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitleEn() {
		return titleEn;
	}
	public void setTitleEn(String titleEn) {
		this.titleEn = titleEn;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	@Override
	public int compareTo(Menu another) {
		return order < another.order ? -1 : (order == another.order ? 0 : 1);
	}
}
