/*
 * Holds one feature value as Gson reads it from JSON by the annotated keys; featureId ties it to
 * the Feature it belongs to. Titles pass both language fields to Utilities.textFor, and compareTo
 * orders values by list order alone.
 */
package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;
import com.valtavo.mobmarket.utils.Utilities;

/**
 * One choice of a feature. Values sort by list order.
 */
public class FeatureValue implements Comparable<FeatureValue> {
	@SerializedName("id")
	int id;
	@SerializedName("feature_id")
	int featureId;
	@SerializedName("title")
	String title;
	@SerializedName("title_en")
	String titleEn;
	@SerializedName("list_order")
	int order;
	@SerializedName("int_updated_at")
	int updatedAt;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFeatureId() {
		return featureId;
	}
	public void setFeatureId(int featureId) {
		this.featureId = featureId;
	}
	/**
	 * With true, the title for the device language (see Project.getTitle); with false, the stored
	 * Portuguese title.
	 */
	public String getTitle(boolean localized) {
		return Utilities.textFor(localized, title, titleEn);
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitleEn() {
		return titleEn;
	}
	public void setTitleEn(String titleEn) {
		this.titleEn = titleEn;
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
	
	@Override
	public int compareTo(FeatureValue another) {
		// Compares explicitly rather than subtracting, so extreme orders cannot overflow; for
		// orders 2 and 7 it returns -1, and equal orders give 0.
		return order < another.order ? -1 : (order == another.order ? 0 : 1);
	}
}
