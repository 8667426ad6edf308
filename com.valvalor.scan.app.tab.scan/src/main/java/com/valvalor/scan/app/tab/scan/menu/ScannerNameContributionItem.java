package com.valvalor.scan.app.tab.scan.menu;

import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.scan.app.tab.scan.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * ScannerNameContributionItem.java
 * This class is the menu that contains scanners name dynamic menu items
 */
public class ScannerNameContributionItem extends CompoundContributionItem {
	// =========================================================================
	// METHODS
	// =========================================================================

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.actions.CompoundContributionItem#getContributionItems()
	 */
	@Override
	protected IContributionItem[] getContributionItems() {

		// Get the scanners
		Scanner[] scanners = ScannerAction.getScanners();
		int scannersSize = scanners.length;
		
		// With no scanner, a single "empty" item is still shown so the radio group always has an
		// entry; the interface and source menus test for this same "empty" value.
		if(scannersSize == 0) {
			
			// Create the parameter for the empty scanner
			final Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("org.eclipse.ui.commands.radioStateParameter", "empty");

			// Add the menu item for the empty scanner
			CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(PlatformUI.getWorkbench(),
					null, "com.valvalor.scan.app.tab.scan.command.ScannerName", SWT.RADIO);
			commandParameter.label = Messages.ScannerNameContributionItem_EMPTY_SCANNER;
			commandParameter.parameters = parameters;

			// Return the item for the empty scanner
			IContributionItem[] list = new IContributionItem[1];
			list[0] = new CommandContributionItem(commandParameter);
			return list;
		}
		else {
			// Create a sub menu item for each scanner
			IContributionItem[] list = new IContributionItem[scannersSize];

			for(int i = 0 ; i < scannersSize ; ++i) {
				String scannerName = scanners[i].getName();

				// Create the parameter for this scanner
				final Map<String, String> parameters = new HashMap<String, String>();
				// The scanner name is the radio value, so it is what the other menus read back and
				// pass to ScannerAction.getScanner. Two scanners with the same name would share
				// one radio value.
				parameters.put("org.eclipse.ui.commands.radioStateParameter", scannerName);
	
				// Add the menu item for this scanner
				CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(PlatformUI.getWorkbench(),
						null, "com.valvalor.scan.app.tab.scan.command.ScannerName", SWT.RADIO);
				// The raw scanner name is used as the label, not a translated message.
				commandParameter.label = scannerName;
				commandParameter.parameters = parameters;
	
				list[i] = new CommandContributionItem(commandParameter);
			}
			
			return list;
		}
	}
}
