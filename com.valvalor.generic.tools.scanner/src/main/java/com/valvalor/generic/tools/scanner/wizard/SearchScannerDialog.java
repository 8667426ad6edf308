/*
 * Wizard dialog for the scanner search that ties the search to page changes: showing the result
 * page starts a search, and showing any other page stops it.
 */
package com.valvalor.generic.tools.scanner.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class SearchScannerDialog extends WizardDialog {

	public SearchScannerDialog(Shell parentShell) {
		super(parentShell, new SearchScannerWizard());
	}

	// **********************************************************************

	public void showPage(IWizardPage page) {
		// The base call switches pages first, so the search starts only once the result page is
		// current.
		super.showPage(page);
		SearchScannerWizard searchScannerWizard = (SearchScannerWizard) getWizard();
		if (searchScannerWizard == null)
			return;
		if (page == searchScannerWizard.getPageResult()) {
			searchScannerWizard.getPageResult().startSearch();
		} else {
			searchScannerWizard.getPageResult().stopSearch();
		}
	}
}
