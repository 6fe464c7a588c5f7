/*
 * Exposes this app's MAPS_RECEIVE permission name as a constant, laid out like
 * Manifest.permission.
 */
package com.valtavo.mobmarket.spmarket;

/**
 * Wrapper class for Manifest.permission.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.valtavo.mobmarket.spmarket.maps.permission.MAPS_RECEIVE";
    }
}
