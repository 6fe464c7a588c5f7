/*
 * A list of Submenu objects with two indexes: submenus grouped by menu id, and the first submenu
 * per id. add updates both, addAll rebuilds both via organizeByMenu, and clear empties both along
 * with the list.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.Submenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ListSubmenu extends ArrayList<Submenu> {

    /**
     * Each menu id maps to its submenus in insertion order, duplicates included.
     */
    Map<Integer,ArrayList<Submenu>> submenuMapped = new HashMap<>();
    HashMap<Integer,Submenu> submenuMappedById = new HashMap<>();

    /**
     * Clears and refills both indexes in one pass; without the clears, a second run would append
     * each submenu to its menu bucket twice.
     */
    public void organizeByMenu(){
        submenuMapped.clear();
        submenuMappedById.clear();
        for(int i = 0; i < this.size(); i++){
            Submenu submenu = this.get(i);
            int key = submenu.getMenuId();

            if(!submenuMapped.containsKey(key)) {
                submenuMapped.put(key,new ArrayList<Submenu>());
            }

            submenuMapped.get(key).add(submenu);

            // EL mapeado por ID tambien lo cargamos aqui

            int submenuKey = submenu.getId();

            if(!submenuMappedById.containsKey(submenuKey)){
                submenuMappedById.put(submenuKey,submenu);
            }
        }
    }

    public boolean add(Submenu submenu) {

        int key = submenu.getMenuId();

        if(!submenuMapped.containsKey(key)) {
            submenuMapped.put(key,new ArrayList<Submenu>());
        }

        submenuMapped.get(key).add(submenu);

        int submenuKey = submenu.getId();

        if(!submenuMappedById.containsKey(submenuKey)){
            submenuMappedById.put(submenuKey,submenu);
        }

        return super.add(submenu);
    }
    public boolean addAll(Collection<? extends Submenu> collection){
        boolean response = super.addAll(collection);

        organizeByMenu();

        return response;
    }

    public void clear(){
        submenuMapped.clear();
        submenuMappedById.clear();
        super.clear();
    }

    /**
     * Returns the stored bucket, so changes to it alter the index but not this list; an unknown
     * menu id gets a fresh empty list that is not stored.
     */
    public ArrayList<Submenu> getListByMenu(int menuId){
        return (submenuMapped.containsKey(menuId) ? submenuMapped.get(menuId) : new ArrayList<Submenu>());
    }


    public Submenu getSubmenuById(int id){

        return (submenuMappedById.containsKey(id) ? submenuMappedById.get(id) : null);
    }

}
