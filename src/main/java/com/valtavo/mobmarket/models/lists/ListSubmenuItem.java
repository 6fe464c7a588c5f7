/*
 * A list of SubmenuItem objects with two indexes: entries bucketed by submenu id, and the first
 * entry per nonzero item id. add updates both one entry at a time, addAll appends and then
 * rebuilds both via organize, and clear empties both along with the list.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.SubmenuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListSubmenuItem extends ArrayList<SubmenuItem> {

    HashMap<Integer,ArrayList<SubmenuItem>> submenuItemMapped = new HashMap<>();
    /**
     * Item id 0 is never a key here, so existSubmenuItemWithItem(0) is false even when such
     * entries exist.
     */
    HashMap<Integer,SubmenuItem> submenuItemMappedByItem = new HashMap<>();

    /**
     * Both maps are cleared before the loop so a rebuild does not add each entry to its bucket
     * twice.
     */
    public void organize(){
        submenuItemMapped.clear();
        submenuItemMappedByItem.clear();
        for(int i = 0; i < this.size(); i++){
            SubmenuItem submenuItem = this.get(i);
            int key = submenuItem.getSubmenuId();

            if(submenuItemMapped.get(key)==null) {
                submenuItemMapped.put(key,new ArrayList<SubmenuItem>());
            }

            submenuItemMapped.get(key).add(submenuItem);

            int keyItemId = submenuItem.getItemId();

            // Zero is skipped as a key, and the first entry in list order wins, e.g. item ids 5,5
            // index only the first entry.
            if( (keyItemId != 0) && (submenuItemMappedByItem.get(keyItemId)==null) ) {
                submenuItemMappedByItem.put(keyItemId,submenuItem);
            }
        }
    }

    public boolean add(SubmenuItem submenuItem) {

        int key = submenuItem.getSubmenuId();

        if(submenuItemMapped.get(key)==null) {
            submenuItemMapped.put(key,new ArrayList<SubmenuItem>());
        }

        submenuItemMapped.get(key).add(submenuItem);

        int keyItemId = submenuItem.getItemId();

        if( (keyItemId != 0) && (submenuItemMappedByItem.get(keyItemId)==null) ) {
            submenuItemMappedByItem.put(keyItemId,submenuItem);
        }


        return super.add(submenuItem);
    }

    public boolean addAll(Collection<? extends SubmenuItem> collection){
        boolean response = super.addAll(collection);

        organize();

        return response;
    }

    public void clear(){
        submenuItemMapped.clear();
        submenuItemMappedByItem.clear();
        super.clear();
    }

    /**
     * Returns the stored bucket or, for an unknown submenu id, an empty list that is not stored.
     */
    public ArrayList<SubmenuItem> getListBySubmenu(int submenuId){
        return submenuItemMapped.get(submenuId) != null ? submenuItemMapped.get(submenuId) : new ArrayList<SubmenuItem>();
    }

    public boolean existSubmenuItemWithItem(int itemId){

        if(itemId == 47){
            System.out.println("ekjhgf");
        }

        return submenuItemMappedByItem.containsKey(itemId);
    }
}
