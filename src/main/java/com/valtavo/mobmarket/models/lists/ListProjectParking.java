/*
 * A list of ProjectParking objects with a HashMap from id to object, filled by add or rebuilt by
 * organize, so lookups by id, existence checks and updatedAt comparisons need no scan of the list.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.ProjectParking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Keeps an id index beside the list. Only add, addAll and clear keep it in step; other inherited
 * mutators leave it stale until organize runs.
 */
public class ListProjectParking extends ArrayList<ProjectParking> {

    /**
     * Holds only the first object seen for each id; a later object with the same id stays in the
     * list but cannot be reached here.
     */
    HashMap<Integer, ProjectParking> projectParkingMapped = new HashMap<>();

    /**
     * Rebuilds the index from list order, so for repeated ids the lowest position wins; addAll
     * calls this after appending.
     */
    public void organize(){
        projectParkingMapped.clear();
        for(int i = 0; i < this.size(); i++){
            ProjectParking projectParking = this.get(i);
            int key = projectParking.getId();

            if(projectParkingMapped.get(key)==null) {
                projectParkingMapped.put(key,projectParking);
            }
        }
    }

    public boolean add(ProjectParking projectParking) {

        int key = projectParking.getId();

        if(projectParkingMapped.get(key)==null) {
            projectParkingMapped.put(key,projectParking);
        }


        return super.add(projectParking);
    }

    public boolean addAll(Collection<? extends ProjectParking> collection){
        boolean response = super.addAll(collection);

        organize();

        return response;
    }

    public void clear(){
        projectParkingMapped.clear();
        super.clear();
    }

    public boolean existProjectParkingInList(int projectParkingId){
        return (projectParkingMapped.get(projectParkingId)!=null);
    }

    public ProjectParking getProjectParkingById(int projectParkingId){
        return projectParkingMapped.get(projectParkingId);
    }

    /**
     * The id must already be indexed, otherwise get returns null and the call throws
     * NullPointerException; the comparison uses the indexed (first) object for that id.
     */
    public boolean projectParkingIsUpdated(ProjectParking projectParking){
        return (projectParkingMapped.get(projectParking.getId()).getUpdatedAt() == projectParking.getUpdatedAt());
    }

    public int[] getListIds(){
        int[] listIds = new int[this.size()];

        for(int i = 0; i < this.size(); i++){
            listIds[i] = this.get(i).getId();
        }

        return listIds;
    }
}
