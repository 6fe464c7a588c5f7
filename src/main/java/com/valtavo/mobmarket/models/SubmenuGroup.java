package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;
import com.valtavo.mobmarket.utils.Utilities;

/**
 * A group of items inside a submenu. Groups sort by list order.
 */
public class SubmenuGroup implements Comparable<SubmenuGroup> {
	@SerializedName("id")
	int id;
	@SerializedName("title")
	String title;
	@SerializedName("title_en")
	String titleEn;
	@SerializedName("list_order")
	int order;
	@SerializedName("submenu_id")
	int submenuId;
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
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getSubmenuId() {
		return submenuId;
	}
	public void setSubmenuId(int submenuId) {
		this.submenuId = submenuId;
	}
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	@Override
	public int compareTo(SubmenuGroup another) {
		return order < another.order ? -1 : (order == another.order ? 0 : 1);
	}
}
