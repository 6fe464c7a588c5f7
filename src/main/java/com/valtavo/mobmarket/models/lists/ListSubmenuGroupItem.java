/*
 * A list of SubmenuGroupItem objects with two indexes: entries bucketed by submenu group id, and
 * the first entry per nonzero item id. add updates both one entry at a time, addAll appends and
 * then rebuilds both via organize, and clear empties both along with the list.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.SubmenuGroupItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListSubmenuGroupItem extends ArrayList<SubmenuGroupItem> {

    HashMap<Integer,ArrayList<SubmenuGroupItem>> submenuGroupItemMapped = new HashMap<>();
    /**
     * Item id 0 is never a key here, so existSubmenuGroupItemWithItem(0) is false even when
     * entries with item id 0 exist.
     */
    HashMap<Integer,SubmenuGroupItem> submenuGroupItemMappedByItem = new HashMap<>();

    /**
     * Clearing both maps before the loop keeps a rebuild from duplicating bucket entries; the
     * first entry in list order wins for a repeated item id.
     */
    public void organize(){
        submenuGroupItemMapped.clear();
        submenuGroupItemMappedByItem.clear();
        for(int i = 0; i < this.size(); i++){
            SubmenuGroupItem submenuGroupItem = this.get(i);
            int key = submenuGroupItem.getSubmenuGroupId();

            if(submenuGroupItemMapped.get(key)==null) {
                submenuGroupItemMapped.put(key,new ArrayList<SubmenuGroupItem>());
            }

            submenuGroupItemMapped.get(key).add(submenuGroupItem);

            int keyItemId = submenuGroupItem.getItemId();

            // Zero is skipped as a key, and a repeated item id keeps its earlier entry, e.g.
            // entries with item ids 7,0,7 index only the first 7.
            if( ( keyItemId != 0 ) &&  (submenuGroupItemMappedByItem.get(keyItemId)==null) )  {
                submenuGroupItemMappedByItem.put(keyItemId,submenuGroupItem);
            }
        }
    }

    public boolean add(SubmenuGroupItem submenuGroupItem) {

        int key = submenuGroupItem.getSubmenuGroupId();

        if(submenuGroupItemMapped.get(key)==null) {
            submenuGroupItemMapped.put(key,new ArrayList<SubmenuGroupItem>());
        }

        submenuGroupItemMapped.get(key).add(submenuGroupItem);

        int keyItemId = submenuGroupItem.getItemId();

        if( ( keyItemId != 0 ) &&  (submenuGroupItemMappedByItem.get(keyItemId)==null) )  {
            submenuGroupItemMappedByItem.put(keyItemId,submenuGroupItem);
        }


        return super.add(submenuGroupItem);
    }

    public boolean addAll(Collection<? extends SubmenuGroupItem> collection){
        boolean response = super.addAll(collection);

        organize();

        return response;
    }

    public void clear(){
        submenuGroupItemMapped.clear();
        submenuGroupItemMappedByItem.clear();
        super.clear();
    }

    /**
     * Returns the stored bucket or, for an unknown group id, an empty list that is not stored.
     */
    public ArrayList<SubmenuGroupItem> getListBySubmenuGroup(int submenuGroupId){
        return submenuGroupItemMapped.get(submenuGroupId) != null ? submenuGroupItemMapped.get(submenuGroupId) : new ArrayList<SubmenuGroupItem>();
    }

    public boolean existSubmenuGroupItemWithItem(int itemId){

        if(itemId == 47){
            System.out.println("ekjhgf");
        }

        return submenuGroupItemMappedByItem.containsKey(itemId);
    }
}
