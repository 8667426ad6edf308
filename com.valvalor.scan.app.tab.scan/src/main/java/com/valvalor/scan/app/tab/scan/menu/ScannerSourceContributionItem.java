package com.valvalor.scan.app.tab.scan.menu;

import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.model.data.ScannerDataTools;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.scan.app.tab.scan.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * ScannerSourceContributionItem.java
 * This class is the menu that contains scanners source actions
 */
public class ScannerSourceContributionItem extends CompoundContributionItem {
	// =========================================================================
	// METHODS
	// =========================================================================

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.actions.CompoundContributionItem#getContributionItems()
	 */
	@Override
	protected IContributionItem[] getContributionItems() {
		// Get the current selected scanner name
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		// Same ScannerName radio state the interface menu reads, so the source list follows
		// whichever scanner is chosen there.
		String scannerName = (String) commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerName").getState("org.eclipse.ui.commands.radioState").getValue();

		if("empty".equals(scannerName)) { // No scanner currently selected
			// FLAT is the fallback whenever no source list can be obtained, so the menu always
			// holds at least one item.
			return getDefaultContributionItems(); 
		}
		else { // A scanner is currently selected
			Scanner scanner = ScannerAction.getScanner(scannerName);

			if(scanner == null) { // The selected scanner is not valid
				return getDefaultContributionItems();
			}
			else { // The scanner exist
				// If the selected scanner get no supported source
				if(scanner.getSupportedScannerPaperSource().isEmpty()) {
					return getDefaultContributionItems();
				}
				else { // Display all supported paper source of the scanner
					// Create a menu item for each paper source
					int size = scanner.getSupportedScannerPaperSource().size();
					IContributionItem[] list = new IContributionItem[size];
					for(int i = 0 ; i < size ; ++i) {
						list[i] = getItem(scanner.getSupportedScannerPaperSource().get(i));
					}
					
					return list;
				}
			}
		}
	}
	
	/**
	 * Return the default item of the menu
	 * @return the default item of the menu
	 */
	private static IContributionItem[] getDefaultContributionItems() {
		return new IContributionItem[] { getItem(ScannerPaperSource.FLAT) };

	}
	
	/**
	 * Return a new menu item
	 * @param paperSource : The associate paper source
	 * @return a new menu item
	 */
	private static IContributionItem getItem(ScannerPaperSource paperSource) {
		// Create the parameter associate to ScannerSource command
		final Map<String, String> parameters = new HashMap<String, String>();
		// The radio value is paperSource.toString(), so changing how a paper source prints changes
		// the value stored in the ScannerSource radio state.
		parameters.put("org.eclipse.ui.commands.radioStateParameter", paperSource.toString());

		// Create the command of the menu
		CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(PlatformUI.getWorkbench(),
				null, "com.valvalor.scan.app.tab.scan.command.ScannerSource", SWT.RADIO);
		// The label comes from ScannerDataTools and is independent of the radio value.
		commandParameter.label = ScannerDataTools.getPaperSourceLabel(paperSource);
		commandParameter.parameters = parameters;
		commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Source.png");
		commandParameter.disabledIcon = Activator.getImageDescriptor("icons/16/Scanner_Source_Disable.png");

		return new CommandContributionItem(commandParameter);
	}
}
