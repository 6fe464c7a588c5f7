/*
 * Holds a picture record as Gson reads it from JSON by the annotated keys, with a full-size and a
 * thumbnail address and plain getters and setters. The ImageResource enum supplies the exact
 * strings to compare with resource, so callers need not spell them out.
 */
package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;

/**
 * A picture of some record: resource names the kind of record ("Project" or "Item") and
 * referenceId its id. For an item, kind 1 is its spotlight picture.
 */
public class Image {
	
	/**
	 * The resource values that the screens look images up by.
	 */
	public enum ImageResource {
		PROJECT("Project"),
		ITEM("Item");
		
		/**
		 * Fixed at construction; getResource returns it unchanged, so ITEM gives "Item" with its
		 * capital letter.
		 */
		private final String resource;
		
		ImageResource(String resource) {
			this.resource = resource;
		}
		
		public String getResource() {
			return resource;
		}
	}
	
	@SerializedName("id")
	int id;
	/**
	 * imageUrl and thumbUrl are stored exactly as read; nothing in this class joins them to a
	 * server address.
	 */
	@SerializedName("image_url")
	String imageUrl;
	@SerializedName("thumb_url")
	String thumbUrl;
	@SerializedName("reference_id")
	int referenceId;
	@SerializedName("image_size")
	int imageSize;
	@SerializedName("resource")
	String resource;
	@SerializedName("kind")
	int kind;
	@SerializedName("list_order")
	int order;
	/**
	 * Read from int_updated_at as an int, as in Item and Friend.
	 */
	@SerializedName("int_updated_at")
	int updatedAt;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public int getReferenceId() {
		return referenceId;
	}
	public void setReferenceId(int referenceId) {
		this.referenceId = referenceId;
	}
	public int getImageSize() {
		return imageSize;
	}
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}
	public String getResource() {
		return resource;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}
}
