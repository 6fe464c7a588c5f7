/*
 * Gson-mapped record linking an item to a submenu group and a group tag. Each @SerializedName
 * string, not the field name, is the JSON key Gson reads and writes.
 */
package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;

public class SubmenuGroupItem {
	@SerializedName("id")
	int id;
	@SerializedName("item_id")
	int itemId;
	@SerializedName("submenu_group_id")
	int submenuGroupId;
	@SerializedName("submenu_group_tag_id")
	int submenuGroupTagId;
	/**
	 * Parsed into an int, so the JSON value must be a whole number within int range.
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
	public int getSubmenuGroupId() {
		return submenuGroupId;
	}
	public void setSubmenuGroupId(int submenuGroupId) {
		this.submenuGroupId = submenuGroupId;
	}
	public int getSubmenuGroupTagId() {
		return submenuGroupTagId;
	}
	public void setSubmenuGroupTagId(int submenuGroupTagId) {
		this.submenuGroupTagId = submenuGroupTagId;
	}
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}	
	
	
	
}
