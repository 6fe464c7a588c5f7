package com.valtavo.mobmarket.models;

/**
 * The header row of a sectioned list: its title. The section number that callers pass is not
 * kept; nothing reads it.
 */
public class SectionHeaderObject {
	String sectionTitle;
	
	public SectionHeaderObject(String sectionTitle, int sectionType) {
		this.sectionTitle = sectionTitle;
	}
	
	public String getSectionTitle() {
		return sectionTitle;
	}
}
