/*
 * Menu list with two indexes, one by menu id and one by item id. Both keep the first menu per key,
 * and menus whose item id is 0 never enter the item index. add updates both, addAll rebuilds them
 * from list order, and clear empties them.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.Menu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListMenu extends ArrayList<Menu> {
	HashMap<Integer, Menu> menuMappedByItem = new HashMap<Integer, Menu>();
	HashMap<Integer, Menu> menuMapped = new HashMap<Integer, Menu>();
	
	public void organize() {
		menuMappedByItem.clear();
		menuMapped.clear();
		
		for(int i = 0; i < this.size(); i++){
			Menu menu = this.get(i);
			
			int key = menu.getItemId();
			// Item id 0 is skipped, so getMenuByItem(0) returns null even when menus with item id
			// 0 exist.
			if(key != 0 && this.menuMappedByItem.get(key) == null){
				menuMappedByItem.put(key, menu);
			}
			int keyId = menu.getId();
			if(this.menuMapped.get(keyId) == null){
				menuMapped.put(keyId, menu);
			}
		}
		
	}
	
	public boolean add(Menu menu) {
		int key = menu.getItemId();
		if(key != 0 && this.menuMappedByItem.get(key) == null){
			menuMappedByItem.put(key, menu);
		}
		
		int keyId = menu.getId();
		if(this.menuMapped.get(keyId) == null){
			menuMapped.put(keyId, menu);
		}
		
		return super.add(menu);
	}
	
	
	public boolean addAll(Collection<? extends Menu> menu) {
		boolean ret = super.addAll(menu);
		this.organize();
		return ret;
	}
	
	public void clear() {
		this.menuMappedByItem.clear();
		this.menuMapped.clear();
		super.clear();
	}	
	
	public Menu getMenuByItem(int itemId) {
		return (this.menuMappedByItem.get(itemId) != null ? this.menuMappedByItem.get(itemId) : null);
	}
	
	public Menu getMenuById(int menuId) {
		return (this.menuMapped.get(menuId) != null ? this.menuMapped.get(menuId) : null);
	}
	
	public boolean existMenuWithItem (int itemId) {
		if(itemId == 47){
			System.out.println("ekjhgf");
		}
		// Only non-null menus are stored and 0 is never a key, so this is true exactly when
		// getMenuByItem would return a menu.
		return this.menuMappedByItem.containsKey(itemId);
	}
}
