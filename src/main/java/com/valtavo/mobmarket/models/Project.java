package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;
import com.valtavo.mobmarket.utils.Utilities;

/**
 * The shopping centre itself. Gson reads each field from the JSON key in its annotation, the same
 * name as its column in the project table.
 */
public class Project {
	@SerializedName("id")
	int id;
	@SerializedName("title")
	String title;
	@SerializedName("title_en")
	String titleEn;
	@SerializedName("address")
	String address;
	@SerializedName("phone")
	String phone;
	@SerializedName("email")
	String email;
	@SerializedName("latitude")
	double latitude;
	@SerializedName("longitude")
	double longitude;
	@SerializedName("app_key")
	String appKey;
	@SerializedName("int_updated_at")
	int updatedAt;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * With true, the title for the device language: the Portuguese title on a Portuguese device,
	 * otherwise the English one when it is not empty. With false, the stored Portuguese title.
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
}
