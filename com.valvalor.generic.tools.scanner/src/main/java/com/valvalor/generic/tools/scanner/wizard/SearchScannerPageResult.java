/*
 * Second wizard page, which runs the scanner search and lists what it found. The dialog calls
 * startSearch when this page is shown and stopSearch when another page is, and the page reports
 * itself complete only after a search has finished. A search clears the table and the wizard's
 * loaded-scanner list, then queries TWAIN sources and SANE devices according to the wizard's
 * protocol flags, one after the other on the calling thread. Every named source becomes a table
 * row with an OK or cancel icon, depending on whether a Scanner could be built, and only built
 * scanners join the wizard's list.
 */
package com.valvalor.generic.tools.scanner.wizard;

import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.Messages;
import com.valvalor.generic.tools.scanner.action.internal.ScannerSaneRef;
import com.valvalor.generic.tools.scanner.action.internal.ScannerTwainRef;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import uk.co.mmscomputing.device.sane.SaneManager;

public class SearchScannerPageResult extends WizardPage {

	private Table scannerTable;

	/**
	 * False until a search finishes and reset by stopSearch, so the wizard cannot move on while no
	 * finished search backs the table.
	 */
	private boolean complete = false;

	// **********************************************************************

	public SearchScannerPageResult() {
		super("Search");

		setTitle(Messages.SearchScannerPageResult_MSG_SEARCH);
	}

	// **********************************************************************

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		setControl(composite);
		// Multi-selection table with a vertical scroll bar that fills the page; startSearch uses
		// it, so createControl must have run first.
		scannerTable = new Table(composite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		scannerTable.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	// **********************************************************************

	@Override
	public boolean isPageComplete() {
		return complete;
	}

	public void startSearch() {
		SearchScannerWizard searchScannerWizard = (SearchScannerWizard) getWizard();

		setTitle(Messages.SearchScannerPageResult_MSG_SEARCH);
		// Marking the page incomplete and refreshing the buttons before searching keeps Next and
		// Finish disabled while the search runs.
		complete = false;
		scannerTable.removeAll();
		// Clearing both the table and the wizard's list keeps the rows and the loaded scanners in
		// step each time the page is shown again.
		searchScannerWizard.getLoadedScanner().clear();
		searchScannerWizard.getContainer().updateButtons();

		boolean enableTwainProtocol = searchScannerWizard.isEnableTwainProtocol();
		boolean enableSaneProtocol = searchScannerWizard.isEnableSaneProtocol();

		// TWAIN rows come before SANE rows. With both flags false, the search ends at once with an
		// empty table and still marks the page complete.
		if (enableTwainProtocol) {
			searchTwainScanner();
		}
		if (enableSaneProtocol) {
			searchSaneScanner();
		}

		setTitle(Messages.SearchScannerPageResult_MSG_COMPLETE);
		// The page is set complete even when nothing was found or a protocol failed, since those
		// errors are only logged.
		complete = true;
		searchScannerWizard.getContainer().updateButtons();
	}

	/**
	 * Leaves the table and the list as they are; the next startSearch clears them.
	 */
	public void stopSearch() {
		complete = false;
		getWizard().getContainer().updateButtons();
	}

	// **********************************************************************

	private void addScanner(String scannerName, Scanner scanner) {
		// A row is added for every named source, including ones that could not be turned into a
		// Scanner.
		TableItem item = new TableItem(scannerTable, SWT.NONE);
		item.setText(scannerName);
		// A null scanner gets the cancel icon and is left out of the wizard's list, so that list
		// holds only built scanners.
		if (scanner != null) {
			item.setImage(Activator.getImage("icons/16/Action_Ok.png"));
		} else {
			item.setImage(Activator.getImage("icons/16/Action_Cancel.png"));
		}
		if (scanner != null)
			((SearchScannerWizard) getWizard()).getLoadedScanner().add(scanner);
	}

	// **********************************************************************

	private void searchTwainScanner() {
		// Any exception while listing or converting sources is logged as a warning. Rows already
		// added are kept, and startSearch still goes on to the SANE search.
		try {
			TwainSource sourceList[] = TwainManager.listSources();
			// A null or empty source list adds nothing.
			if (sourceList != null && sourceList.length > 0) {
				for (TwainSource twainSource : sourceList) {
					refScannerTwain(twainSource);
				}

			}
		} catch (TwainException e1) {
			Activator.log(IStatus.WARNING, "Unable to find twain scanners", e1);
		} catch (RuntimeException e1) {
			Activator.log(IStatus.WARNING, "Unable to find twain scanners", e1);
		} catch (Exception e1) {
			Activator.log(IStatus.WARNING, "Unable to find twain scanners", e1);
		} finally {
			try {
				// Closing runs in finally, so the TWAIN manager is closed after both success and
				// failure; a close error is only logged.
				TwainManager.close();
			} catch (TwainException e1) {
				Activator.log(IStatus.WARNING, "Unable to close twain scanners", e1);
			} catch (RuntimeException e1) {
				Activator.log(IStatus.WARNING, "Unable to close twain scanners", e1);
			} catch (Exception e1) {
				Activator.log(IStatus.WARNING, "Unable to close twain scanners", e1);
			}
		}
	}

	private void refScannerTwain(TwainSource twainSource) {
		String scannerName = twainSource.toString();
		// Sources whose text form is null or empty are skipped without a row.
		if (scannerName == null || scannerName.isEmpty())
			return;
		Scanner scanner = ScannerTwainRef.getScanner(twainSource);
		addScanner(scannerName, scanner);
	}

	// **********************************************************************

	private void searchSaneScanner() {

		boolean saneSupported = SaneManager.isSaneSupported();
		// Without SANE support this part adds nothing and logs nothing.
		if (!saneSupported)
			return;

		try {
			// Each device name is converted and listed; an exception is logged and ends only the
			// SANE part, keeping rows already added.
			String saneSources[] = SaneManager.getDevicesName(true);
			if (saneSources != null && saneSources.length > 0) {
				for (String saneSource : saneSources) {
					refScannerSane(saneSource);
				}
			}
		} catch (RuntimeException e) {
			Activator.log(IStatus.WARNING, "Unable to find sane scanners", e);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to find sane scanners", e);
		}
	}

	private void refScannerSane(String scannerName) {
		// Null or empty names produce no row.
		if (scannerName == null || scannerName.isEmpty())
			return;
		Scanner scanner = ScannerSaneRef.getScanner(scannerName);
		addScanner(scannerName, scanner);
	}
}
