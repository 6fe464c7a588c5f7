package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;
import com.valtavo.mobmarket.utils.Utilities;

/**
 * A parking place of the project. Its id is what a parking QR code holds.
 */
public class ProjectParking {
	@SerializedName("id")
	int id;
	@SerializedName("title")
	String title;
	@SerializedName("title_en")
	String titleEn;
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
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
}
