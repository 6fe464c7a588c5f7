/*
 * A list of SubmenuGroup objects bucketed by submenu id, kept in step by add, rebuilt by addAll
 * through organizeBySubmenu, and emptied by clear.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.SubmenuGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListSubmenuGroup extends ArrayList<SubmenuGroup> {

    HashMap<Integer,ArrayList<SubmenuGroup>> submenuGroupMapped = new HashMap<>();

    /**
     * Clears first so a rebuild does not double every entry; buckets keep list order, e.g. groups
     * with submenu ids 3,5,3 give 3 -> [first, third] and 5 -> [second].
     */
    public void organizeBySubmenu(){
        submenuGroupMapped.clear();
        for(int i = 0; i < this.size(); i++){
            SubmenuGroup submenuGroup = this.get(i);
            int key = submenuGroup.getSubmenuId();

            if(submenuGroupMapped.get(key)==null) {
                submenuGroupMapped.put(key,new ArrayList<SubmenuGroup>());
            }

            submenuGroupMapped.get(key).add(submenuGroup);
        }
    }

    public boolean add(SubmenuGroup submenuGroup) {

        int key = submenuGroup.getSubmenuId();

        if(submenuGroupMapped.get(key)==null) {
            submenuGroupMapped.put(key,new ArrayList<SubmenuGroup>());
        }

        submenuGroupMapped.get(key).add(submenuGroup);


        return super.add(submenuGroup);
    }

    public boolean addAll(Collection<? extends SubmenuGroup> collection){
        boolean response = super.addAll(collection);

        organizeBySubmenu();

        return response;
    }

    public void clear(){
        submenuGroupMapped.clear();
        super.clear();
    }

    /**
     * An unknown id yields a new empty list that is not stored in the map; a known id yields the
     * stored bucket itself.
     */
    public ArrayList<SubmenuGroup> getListBySubmenu(int submenuId){
        return submenuGroupMapped.get(submenuId) != null ? submenuGroupMapped.get(submenuId) : new ArrayList<SubmenuGroup>();
    }

}
