/*
 * Item list that indexes items by id for getItemById, keeping the first item per id; addAll
 * appends and then rebuilds the index from list order.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.Item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListItem extends ArrayList<Item> {
	HashMap<Integer, Item> itemsMapped = new HashMap<Integer, Item>();
	
	public void organizeInMap() {
		itemsMapped.clear();
		
		for(int i = 0; i < this.size(); i++){
			Item item = this.get(i);
			
			int key = item.getId();
			if(this.itemsMapped.get(key) == null){
				itemsMapped.put(key, item);
			}
		}
	}
	
	public boolean add(Item item) {
		int key = item.getId();
		if(this.itemsMapped.get(key) == null){
			itemsMapped.put(key, item);
		}
		
		return super.add(item);
	}
	
	
	public boolean addAll(Collection<? extends Item> items) {
		boolean ret = super.addAll(items);
		this.organizeInMap();
		return ret;
	}
	
	public void clear() {
		this.itemsMapped.clear();
		super.clear();
	}

	/**
	 * Returns null when no item has that id.
	 */
	public Item getItemById(int itemId){
		return (this.itemsMapped.get(itemId) != null ? this.itemsMapped.get(itemId) : null);
	}
}
