package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.items.SectionListObject;

import java.util.ArrayList;

/**
 * Clase tipo Array de la cual luego se instanciara en Arraylist
 *
 * */

public class ListSectionObject extends ArrayList<SectionListObject> {
	
	/**
	 * Starts empty and behaves exactly like a plain ArrayList.
	 */
	public ListSectionObject(){
		super();
	}

}
