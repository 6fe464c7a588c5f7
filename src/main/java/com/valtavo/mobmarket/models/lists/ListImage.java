/*
 * Image list with three indexes kept together: by image id, by resource then reference id then
 * kind, and by resource alone. add updates all three for one image, addAll appends and then calls
 * organizeInMap to rebuild them from list order, and clear empties them with the list. The first
 * two keep only the first image per key, while the per-resource lists keep every image.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.Image;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ListImage extends ArrayList<Image> {
	/**
	 * The first image for each id wins.
	 */
	HashMap<Integer, Image> imagesMappedById = new HashMap<Integer, Image>();
	/**
	 * Nested maps from resource to reference id to kind to image; inner maps are created on
	 * demand, and only the first image for a full key is stored.
	 */
	HashMap<String, HashMap<Integer, HashMap<Integer, Image>>> imagesMappedByResourceReferenceIdAndKind = new HashMap<String, HashMap<Integer, HashMap<Integer, Image>>>();
	/**
	 * Every image for a resource, in insertion order, duplicates included.
	 */
	HashMap<String, ArrayList<Image>> imagesMappedByResource = new HashMap<String, ArrayList<Image>>();
	
	public void organizeInMap() {
		imagesMappedById.clear();
		imagesMappedByResourceReferenceIdAndKind.clear();
		imagesMappedByResource.clear();
		
		for(int i = 0; i < this.size(); i++){
			Image image = this.get(i);
			
			int keyId = image.getId();
			if(this.imagesMappedById.get(keyId) == null){
				imagesMappedById.put(keyId, image);
			}
			
			String keyResource = image.getResource();
			int keyReferencedId = image.getReferenceId();
			int keyKind = image.getKind();
			
			// For images 1 and 2 that share resource "item", reference 5 and kind 0, the nested
			// map keeps image 1 while the resource list below gets both.
			if(this.imagesMappedByResourceReferenceIdAndKind.get(keyResource) == null){
				this.imagesMappedByResourceReferenceIdAndKind.put(keyResource, new HashMap<Integer, HashMap<Integer,Image>>());
			}
			if(this.imagesMappedByResourceReferenceIdAndKind.get(keyResource).get(keyReferencedId) == null){
				this.imagesMappedByResourceReferenceIdAndKind.get(keyResource).put(keyReferencedId, new HashMap<Integer, Image>());
			}
			if(this.imagesMappedByResourceReferenceIdAndKind.get(keyResource).get(keyReferencedId).get(keyKind) == null){
				this.imagesMappedByResourceReferenceIdAndKind.get(keyResource).get(keyReferencedId).put(keyKind, image);
			}
			
			if(this.imagesMappedByResource.get(keyResource) == null){
				this.imagesMappedByResource.put(keyResource, new ArrayList<Image>());
			}
			this.imagesMappedByResource.get(keyResource).add(image);
		}
	}
	
	public boolean add(Image image) {
		int keyId = image.getId();
		if(this.imagesMappedById.get(keyId) == null){
			imagesMappedById.put(keyId, image);
		}
		
		String keyResource = image.getResource();
		int keyReferencedId = image.getReferenceId();
		int keyKind = image.getKind();
		
		if(this.imagesMappedByResourceReferenceIdAndKind.get(keyResource) == null){
			this.imagesMappedByResourceReferenceIdAndKind.put(keyResource, new HashMap<Integer, HashMap<Integer,Image>>());
		}
		if(this.imagesMappedByResourceReferenceIdAndKind.get(keyResource).get(keyReferencedId) == null){
			this.imagesMappedByResourceReferenceIdAndKind.get(keyResource).put(keyReferencedId, new HashMap<Integer, Image>());
		}
		if(this.imagesMappedByResourceReferenceIdAndKind.get(keyResource).get(keyReferencedId).get(keyKind) == null){
			this.imagesMappedByResourceReferenceIdAndKind.get(keyResource).get(keyReferencedId).put(keyKind, image);
		}
		
		if(this.imagesMappedByResource.get(keyResource) == null){
			this.imagesMappedByResource.put(keyResource, new ArrayList<Image>());
		}
		this.imagesMappedByResource.get(keyResource).add(image);
		
		return super.add(image);
	}
	
	
	public boolean addAll(Collection<? extends Image> images) {
		boolean ret = super.addAll(images);
		this.organizeInMap();
		return ret;
	}
	
	public void clear() {
		this.imagesMappedById.clear();
		this.imagesMappedByResourceReferenceIdAndKind.clear();
		this.imagesMappedByResource.clear();
		super.clear();
	}

	public Image getImageById(int imageId){
		return (this.imagesMappedById.get(imageId) != null ? this.imagesMappedById.get(imageId) : null);
	}

	/**
	 * The first two levels are read without a null check, so the resource and reference id must
	 * already be indexed; only the final kind lookup can return null.
	 */
	public Image getImageByResourceAndReference(String resource, int referenceId, int kind){
		return this.imagesMappedByResourceReferenceIdAndKind.get(resource).get(referenceId).get(kind);
	}

	
	/**
	 * Returns null, not an empty list, for an unknown resource; a known resource gives the live
	 * index list.
	 */
	public ArrayList<Image> getListImageByResource(String resource){
		return (this.imagesMappedByResource.get(resource) != null ? this.imagesMappedByResource.get(resource) : null);
	}
}
