package com.valtavo.mobmarket.models;

/**
 * A device contact with an e-mail, to be invited by e-mail. photoId is the contact's photo row
 * id, 0 for none.
 */
public class Contact {
	String name;
	String email;
	long photoId;
	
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
	public long getPhotoId() {
		return photoId;
	}
	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}
}
