/*
 * Holds a catalogue entry as Gson reads it from JSON by the annotated keys. Each text field has a
 * Portuguese and an English form, and its localized getter passes both to Utilities.textFor; the
 * English fields also have plain getters. projectId and parentItemId link the entry to its project
 * and parent item, and compareTo orders by list order.
 */
package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;
import com.valtavo.mobmarket.utils.Utilities;

/**
 * A catalogue entry (a shop, a product, an event or a highlight). An item with a parent item id
 * shows its parent's detail. Items sort by list order.
 */
public class Item implements Comparable<Item> {
	@SerializedName("id")
	int id;
	@SerializedName("title")
	String title;
	@SerializedName("title_en")
	String titleEn;
	@SerializedName("project_id")
	int projectId;
	@SerializedName("parent_item_id")
	int parentItemId;
	@SerializedName("desc_short")
	String descShort;
	@SerializedName("desc_short_en")
	String descShortEn;
	@SerializedName("desc")
	String desc;
	@SerializedName("desc_en")
	String descEn;
	@SerializedName("highlight_url")
	String highlightUrl;
	@SerializedName("highlight_en_url")
	String highlightEnUrl;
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
	/**
	 * With false returns the stored Portuguese title, as Project.getTitle describes; the submenu
	 * adapter guards the result against null before showing it.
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
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public int getParentItemId() {
		return parentItemId;
	}
	public void setParentItemId(int parentItemId) {
		this.parentItemId = parentItemId;
	}
	/**
	 * Shown as the subtitle in submenu rows, chosen between languages the same way as the title.
	 */
	public String getDescShort(boolean localized) {
		return Utilities.textFor(localized, descShort, descShortEn);
	}
	public void setDescShort(String descShort) {
		this.descShort = descShort;
	}
	public String getDescShortEn() {
		return descShortEn;
	}
	public void setDescShortEn(String descShortEn) {
		this.descShortEn = descShortEn;
	}
	public String getDesc(boolean localized) {
		return Utilities.textFor(localized, desc, descEn);
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDescEn() {
		return descEn;
	}
	public void setDescEn(String descEn) {
		this.descEn = descEn;
	}
	/**
	 * Picks between two addresses rather than texts, so each language can show its own highlight
	 * image.
	 */
	public String getHighlightUrl(boolean localized) {
		return Utilities.textFor(localized, highlightUrl, highlightEnUrl);
	}
	public void setHighlightUrl(String highlightUrl) {
		this.highlightUrl = highlightUrl;
	}
	public String getHighlightEnUrl() {
		return highlightEnUrl;
	}
	public void setHighlightEnUrl(String highlightEnUrl) {
		this.highlightEnUrl = highlightEnUrl;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	/**
	 * A path relative to the server: the submenu adapter prepends the catalog server address
	 * before loading the icon.
	 */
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
	public int compareTo(Item another) {
		// Explicit comparisons avoid subtraction overflow; orders 4 and 4 give 0, and orders 5 and
		// 3 give 1.
		return order < another.order ? -1 : (order == another.order ? 0 : 1);
	}
}
