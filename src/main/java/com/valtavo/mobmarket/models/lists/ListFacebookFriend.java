/*
 * Facebook friend list that indexes entries by the string from getFacebookId. add and organize
 * keep the first friend per id, so a later duplicate stays in the list but is never returned by a
 * lookup; addAll rebuilds the whole index after appending.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.FacebookFriend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListFacebookFriend extends ArrayList<FacebookFriend> {
	HashMap<String, FacebookFriend> facebookFriendMapped = new HashMap<String, FacebookFriend>();
	
	public void organize() {
		facebookFriendMapped.clear();
		
		for(int i = 0; i < this.size(); i++){
			FacebookFriend facebookFriend = this.get(i);
			
			String key = facebookFriend.getFacebookId();
			if(this.facebookFriendMapped.get(key) == null){
				facebookFriendMapped.put(key, facebookFriend);
			}
		}
	}
	
	public boolean add(FacebookFriend facebookFriend) {
		String key = facebookFriend.getFacebookId();
		if(this.facebookFriendMapped.get(key) == null){
			facebookFriendMapped.put(key, facebookFriend);
		}
		
		return super.add(facebookFriend);
	}
	
	public boolean addAll(Collection<? extends FacebookFriend> facebookFriends) {
		boolean ret = super.addAll(facebookFriends);
		this.organize();
		return ret;
	}
	
	public void clear() {
		this.facebookFriendMapped.clear();
		super.clear();
	}
	
	/**
	 * The int is turned into text with String.valueOf, so 42 matches only a key stored as exactly
	 * "42"; a key such as "042" does not match.
	 */
	public boolean existFriendInList(int facebookFriendId){
		return (this.facebookFriendMapped.get(String.valueOf(facebookFriendId)) != null);
	}
	
	/**
	 * Returns null when the id is not mapped.
	 */
	public FacebookFriend getFacebookFriendById(String facebookFriendId){
		return this.facebookFriendMapped.get(facebookFriendId);
	}
}
