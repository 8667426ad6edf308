/*
 * Sets up the info perspective's first layout by hiding the editor area, so the perspective shows
 * views only.
 */
package com.valvalor.scan.app.tab.info.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Main info perspective.
 */
public class InfoPerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout factory) {
		/* -- No editor */
		factory.setEditorAreaVisible(false);
	}
    
}
