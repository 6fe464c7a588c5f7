/*
 * Callback base class whose subclasses receive a loaded ProjectContent through onAppContentLoaded.
 */
package com.valtavo.mobmarket.listeners;

import com.valtavo.mobmarket.models.ProjectContent;

public abstract class OnAppContentLoadedListener {
	public abstract void onAppContentLoaded(ProjectContent projectContent);

}
