package com.valvalor.scan.app.tab.scan.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * ScanPerspective.java
 * This class is the perspective layout of the scan tab
 */
public class ScanPerspective implements IPerspectiveFactory {
	/**
	 * The layout only hides the editor area; no views are added here.
	 */
	@Override
	public void createInitialLayout(IPageLayout factory) {
		// Hide the editor area
		factory.setEditorAreaVisible(false);
	}
}
