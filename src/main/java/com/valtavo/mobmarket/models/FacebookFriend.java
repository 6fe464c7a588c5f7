package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;

/**
 * A Facebook friend of the user who does not use the app yet, to be invited. Sorts by name.
 */
public class FacebookFriend implements Comparable<FacebookFriend> {
	@SerializedName("facebook_id")
	String facebookId;
	@SerializedName("name")
	String name;
	
	public String getFacebookId() {
		return facebookId;
	}
	public String getName() {
		return name;
	}
	
	@Override
	public int compareTo(FacebookFriend another) {
		return name.compareToIgnoreCase(another.name);
	}
}
