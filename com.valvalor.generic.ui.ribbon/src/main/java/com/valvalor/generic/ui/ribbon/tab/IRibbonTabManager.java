package com.valvalor.generic.ui.ribbon.tab;

/**
 * Interface to create Group and Groups objects in a given <code>HGRibbonTab</code>.
 */
public interface IRibbonTabManager {

	/**
	 * Called from the HGRibbonTab constructor, so the tab is not fully constructed yet.
	 */
	void createGroups(HGRibbonTab ribbonTab);
}
