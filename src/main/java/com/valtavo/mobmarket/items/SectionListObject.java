package com.valtavo.mobmarket.items;

/**
 * One row of a sectioned list: a section header (isSection true) or a plain row, wrapping the
 * model object that the row shows. The checked flag tells whether a checkable row starts checked.
 */
public class SectionListObject {

	public boolean isSection;
	public boolean isChecked;

	Object mObject;

	public SectionListObject(boolean isSection, Object object) {
		this(isSection, object, false);
	}

	public SectionListObject(boolean isSection, Object object, boolean isChecked) {
		this.isSection = isSection;
		this.mObject = object;
		this.isChecked = isChecked;
	}

	public boolean isSection() {
		return isSection;
	}

	public Object getObject() {
		return mObject;
	}
}
