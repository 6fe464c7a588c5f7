/*
 * Plain ArrayList of Feature with no lookup index; ProjectContent sorts it after filling.
 */
package com.valtavo.mobmarket.models.lists;

import com.valtavo.mobmarket.models.Feature;

import java.util.ArrayList;

public class ListFeature extends ArrayList<Feature> {

}
