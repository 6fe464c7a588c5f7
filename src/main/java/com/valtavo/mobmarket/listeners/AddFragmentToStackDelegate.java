/*
 * Callback base class: subclasses implement addFragmentToStack to receive a Fragment.
 */
package com.valtavo.mobmarket.listeners;

import android.support.v4.app.Fragment;

public abstract class AddFragmentToStackDelegate {
	public abstract void addFragmentToStack(Fragment fragment);
}
