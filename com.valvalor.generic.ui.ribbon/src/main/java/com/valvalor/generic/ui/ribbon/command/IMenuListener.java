package com.valvalor.generic.ui.ribbon.command;

import org.eclipse.swt.widgets.Menu;

/**
 * A listener for a menu.
 * 
 */
public interface IMenuListener {

	/**
	 * Gets called right before menu is about to appear.
	 * @param menu the menu to fill.
	 */
	void menuAboutToShow(Menu menu);
}
