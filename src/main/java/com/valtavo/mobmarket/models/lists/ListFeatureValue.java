/*
 * Feature value list that groups entries by feature id for getListByFeature. Unlike the
 * one-per-key indexes in the other lists, every value is kept in its group, in the order it was
 * added or, after addAll, in list order.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.FeatureValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListFeatureValue extends ArrayList<FeatureValue> {
	HashMap<Integer,ArrayList<FeatureValue>> featureValueMapped = new HashMap<Integer, ArrayList<FeatureValue>>();
	
	public void organize() {
		featureValueMapped.clear();
		
		for(int i = 0; i < this.size(); i++){
			FeatureValue featureValue = this.get(i);
			
			// For values with feature ids 3, 7, 3 the map becomes 3 to [first, third] and 7 to
			// [second].
			int key = featureValue.getFeatureId();
			if(this.featureValueMapped.get(key) == null){
				featureValueMapped.put(key, new ArrayList<FeatureValue>());
			}
			this.featureValueMapped.get(key).add(featureValue);
		}
	}
	
	public boolean add(FeatureValue featureValue) {
		int key = featureValue.getFeatureId();
		if(this.featureValueMapped.get(key) == null){
			featureValueMapped.put(key, new ArrayList<FeatureValue>());
		}
		this.featureValueMapped.get(key).add(featureValue);
		
		return super.add(featureValue);
	}
	
	public boolean addAll(Collection<? extends FeatureValue> featureValue) {
		boolean ret = super.addAll(featureValue);
		this.organize();
		return ret;
	}
	
	public void clear() {
		this.featureValueMapped.clear();
		super.clear();
	}
	
	/**
	 * An unknown id gets a new empty list rather than null; a known id gets the live group list,
	 * so changing it alters the index but not this list.
	 */
	public ArrayList<FeatureValue> getListByFeature(int featureId){
		return (this.featureValueMapped.get(featureId) != null ? this.featureValueMapped.get(featureId) : new ArrayList<FeatureValue>());
	}
}
