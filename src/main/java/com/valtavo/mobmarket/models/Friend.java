/*
 * Holds another user as Gson reads it from JSON by the annotated keys, with setters so screens can
 * change fields such as following after a follow or unfollow. The search adapter uses facebookId
 * before pictureUrl to build the avatar address.
 */
package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;

/**
 * Another user of the app. following is 1 when the signed-in user follows them, 0 otherwise.
 * Friends sort by name.
 */
public class Friend implements Comparable<Friend> {
	@SerializedName("id")
	int id;
	@SerializedName("name")
	String name;
	@SerializedName("email")
	String email;
	@SerializedName("picture_url")
	String pictureUrl;
	@SerializedName("facebook_id")
	String facebookId;
	/**
	 * setFollowing accepts any int, but the search adapter stores only 1 or 0 and treats every
	 * other value as not followed.
	 */
	@SerializedName("following")
	int following;
	@SerializedName("int_updated_at")
	int updatedAt;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public String getFacebookId() {
		return facebookId;
	}
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	public int getFollowing() {
		return following;
	}
	public void setFollowing(int following) {
		this.following = following;
	}
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	@Override
	public int compareTo(Friend another) {
		// Case-insensitive by name, so "ana" sorts before "Bruno"; both names must be non-null, or
		// a NullPointerException is thrown.
		return name.compareToIgnoreCase(another.name);
	}
}
