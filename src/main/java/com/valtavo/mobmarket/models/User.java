package com.valtavo.mobmarket.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user. A Facebook user has an access token and a Facebook id, an e-mail user an
 * auth token and a password. Gson reads each field from the key in its annotation, the
 * WebServiceData USER_KEY_* names.
 */
public class User {
	@SerializedName("id")
	int id;
	@SerializedName("name")
	String name;
	@SerializedName("email")
	String email;
	@SerializedName("birth")
	String birth;
	@SerializedName("facebook_id")
	String facebookId;
	@SerializedName("picture_url")
	String pictureUrl;
	@SerializedName("auth_token")
	String authToken;
	@SerializedName("access_token")
	String accessToken;
	@SerializedName("locale")
	String locale;
	/**
	 * Never sent by the server; kept so that the saved user can sign in again.
	 */
	@SerializedName("pass")
	String pass;
	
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
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getFacebookId() {
		return facebookId;
	}
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public String getAuthToken() {
		return authToken;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getLocale() {
		return locale;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	
	/**
	 * The user as JSON, password included, for the "user" preference. new
	 * Gson().fromJson(text, User.class) reads it back.
	 */
	public String toStringForSave() {
		return new Gson().toJson(this);
	}
}
