/*
 * Callback base class whose subclasses receive an AbsListView's scroll positions together with a
 * separate menu view.
 */
package com.valtavo.mobmarket.listeners;

import android.view.View;
import android.widget.AbsListView;

public abstract class ListViewOnScrollDelegate {
	public abstract void listViewOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, View menuOptions);
}
