package com.valtavo.mobmarket.items;

/**
 * One row of a sectioned list: a section header (isSection true) or a plain row, wrapping the
 * model object that the row shows. The checked flag that a caller may pass is not kept; nothing
 * reads it.
 */
public class SectionListObject {

	public boolean isSection;

	Object mObject;

	public SectionListObject(boolean isSection, Object object) {
		this.isSection = isSection;
		this.mObject = object;
	}

	public SectionListObject(boolean isSection, Object object, boolean isChecked) {
		this(isSection, object);
	}

	public boolean isSection() {
		return isSection;
	}

	public Object getObject() {
		return mObject;
	}
}
