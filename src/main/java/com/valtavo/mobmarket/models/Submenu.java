package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;
import com.valtavo.mobmarket.utils.Utilities;

/**
 * A tab of a menu. Its kind says how its rows are built: 1 items, 2 groups with their items, 3
 * groups, 4 events. Submenus sort by list order.
 */
public class Submenu implements Comparable<Submenu> {
	@SerializedName("id")
	int id;
	@SerializedName("title")
	String title;
	@SerializedName("title_en")
	String titleEn;
	@SerializedName("kind")
	int kind;
	@SerializedName("list_order")
	int order;
	@SerializedName("menu_id")
	int menuId;
	@SerializedName("project_id")
	int projectId;
	@SerializedName("int_updated_at")
	int updatedAt;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getMenuId() {
		return menuId;
	}
	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	@Override
	public int compareTo(Submenu another) {
		return order < another.order ? -1 : (order == another.order ? 0 : 1);
	}
}
