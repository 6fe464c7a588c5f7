package com.valtavo.mobmarket.models;

import com.google.gson.annotations.SerializedName;

/**
 * The header row of a sectioned list: its title and a section number.
 */
public class SectionHeaderObject {
	@SerializedName("section_title")
	String sectionTitle;
	@SerializedName("section_type")
	int sectionType;
	
	public SectionHeaderObject(String sectionTitle, int sectionType) {
		this.sectionTitle = sectionTitle;
		this.sectionType = sectionType;
	}
	
	public String getSectionTitle() {
		return sectionTitle;
	}
}
