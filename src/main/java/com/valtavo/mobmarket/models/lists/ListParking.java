/*
 * Plain ArrayList of Parking with no index or extra behavior.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.Parking;

import java.util.ArrayList;

public class ListParking extends ArrayList<Parking> {
	
}
