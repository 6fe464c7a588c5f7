/*
 * Gson-mapped record linking an item to a submenu and a submenu tag; the @SerializedName strings,
 * not the field names, fix the JSON keys.
 */
package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;

public class SubmenuItem {
	@SerializedName("id")
	int id;
	@SerializedName("item_id")
	int itemId;
	@SerializedName("submenu_id")
	int submenuId;
	@SerializedName("submenu_tag_id")
	int submenuTagId;
	/**
	 * The stamp is parsed into an int, so it must be a whole number within int range.
	 */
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
	public int getSubmenuId() {
		return submenuId;
	}
	public void setSubmenuId(int submenuId) {
		this.submenuId = submenuId;
	}
	public int getSubmenuTagId() {
		return submenuTagId;
	}
	public void setSubmenuTagId(int submenuTagId) {
		this.submenuTagId = submenuTagId;
	}
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	
	
	
	
}
