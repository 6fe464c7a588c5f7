/*
 * Friend list that indexes entries by integer id, keeping the first friend seen per id; add,
 * addAll and clear keep the index in step with the list.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.Friend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListFriend extends ArrayList<Friend> {
	HashMap<Integer, Friend> friendMapped = new HashMap<Integer, Friend>();
	
	public void organize() {
		friendMapped.clear();
		
		for(int i = 0; i < this.size(); i++){
			Friend friend = this.get(i);
			
			int key = friend.getId();
			if(this.friendMapped.get(key) == null){
				friendMapped.put(key, friend);
			}
		}
	}
	
	public boolean add(Friend friend) {
		int key = friend.getId();
		if(this.friendMapped.get(key) == null){
			friendMapped.put(key, friend);
		}
		
		return super.add(friend);
	}
	
	public boolean addAll(Collection<? extends Friend> friend) {
		boolean ret = super.addAll(friend);
		this.organize();
		return ret;
	}
	
	public void clear() {
		this.friendMapped.clear();
		super.clear();
	}
	
	public boolean existFriendInList(int friendId){
		return (this.friendMapped.get(friendId) != null);
	}
	
	public Friend getFriendById(int friendId){
		return this.friendMapped.get(friendId);
	}
	
	/**
	 * Compares the update stamp of the indexed friend with the given one; the friend's id must
	 * already be in the index, because the mapped value is dereferenced without a check.
	 */
	public boolean friendIsUpdated (Friend friend) {
		if(this.friendMapped.get(friend.getId()).getUpdatedAt() == friend.getUpdatedAt())
			return true;
		else
			return false;
		
	}
	
	/**
	 * Copies ids in list order, duplicates included: friends with ids 4, 9, 4 give [4, 9, 4], and
	 * an empty list gives an empty array.
	 */
	public int[] getListIds(){
		int[] listIds = new int[this.size()];
		for(int i =0; i < this.size(); i++){
			listIds[i] = this.get(i).getId();
		}
		
		return listIds;
	}
}
