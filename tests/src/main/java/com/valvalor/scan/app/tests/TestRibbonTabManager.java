/*
 * Fills each tab it is contributed to with a Test group holding a button, labelled with the tab
 * id, for the run command. Only a tab whose id ends in secondTab also gets a Choose button bound
 * to a dropdown command and its menu.
 */
package com.valvalor.scan.app.tests;

import com.hexapixel.widgets.ribbon.RibbonButton;
import com.hexapixel.widgets.ribbon.RibbonButtonGroup;
import com.hexapixel.widgets.ribbon.RibbonGroup;
import com.valvalor.generic.ui.ribbon.command.CommandButton;
import com.valvalor.generic.ui.ribbon.command.CommandDropdown;
import com.valvalor.generic.ui.ribbon.tab.HGRibbonTab;
import com.valvalor.generic.ui.ribbon.tab.IRibbonTabManager;

/**
 * A contributed tab with a command button and a command dropdown.
 */
public class TestRibbonTabManager implements IRibbonTabManager {
	/**
	 * Null until a secondTab tab is built; a later such tab replaces it.
	 */
	static RibbonButton dropdownButton;

	public void createGroups(HGRibbonTab ribbonTab) {
		RibbonButtonGroup subGroup = new RibbonButtonGroup(new RibbonGroup(ribbonTab, "Test"));
		new CommandButton(new RibbonButton(subGroup, null, "Run " + ribbonTab.getRibbonTabId(), 0),
				"com.valvalor.scan.app.tests.run");
		if (!ribbonTab.getRibbonTabId().endsWith("secondTab")) {
			return;
		}
		dropdownButton = new RibbonButton(subGroup, null, "Choose", 1);
		new CommandDropdown(dropdownButton, "com.valvalor.scan.app.tests.dropdown",
				"menu:com.valvalor.scan.app.tests.dropdown", true);
	}
}
