package com.valvalor.scan.app.tab.scan.menu;

import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.model.data.ScannerInterface;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;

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
 * ScannerInterfaceContributionItem.java
 * This class is the menu that contains scanner interface actions
 */
public class ScannerInterfaceContributionItem extends CompoundContributionItem {
	// =========================================================================
	// METHODS
	// =========================================================================

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.actions.CompoundContributionItem#getContributionItems()
	 */
	@Override
	protected IContributionItem[] getContributionItems() {
		// The menu reads the scanner currently chosen in the ScannerName radio command, so the
		// offered modes follow that choice.
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		
		// Get the current scanner name
		String scannerName = (String) commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerName").getState("org.eclipse.ui.commands.radioState").getValue();

		IContributionItem[] list = null;
		
		// "empty" is the radio value the scanner name menu sets when no scanner is detected; both
		// modes are then offered.
		if("empty".equals(scannerName)) { // No scanner
			list = new IContributionItem[] { getInteractifItem(), getAutomaticItem() };
		}
		else // get the associate scanner
		{
			Scanner scanner = ScannerAction.getScanner(scannerName);
	
			if(scanner == null) { // The scanner no more exist on the system but still exist into preferences
				list = new IContributionItem[] { getInteractifItem() };
			}
			else { // The scanner exist
				// Both flags come from the same supported-interface collection of the selected
				// scanner.
				boolean supportInteractif = scanner.getSupportedScannerInterface().contains(ScannerInterface.SHOW_MODE);
				boolean supportAutomatic = scanner.getSupportedScannerInterface().contains(ScannerInterface.HIDE_MODE);
				
					// A scanner that reports neither interface still gets the interactive item, so
					// this menu is not left empty for a known scanner.
					if(!supportInteractif && !supportAutomatic) {
						list = new IContributionItem[] { getInteractifItem() };
					}
					else if(supportInteractif && supportAutomatic) {
						list = new IContributionItem[] { getInteractifItem(), getAutomaticItem() };
					}
					else if(supportInteractif) {
						list = new IContributionItem[] { getInteractifItem() };
					}
					else if(supportAutomatic) {
						list = new IContributionItem[] { getAutomaticItem() };
					}
					else {
						list = new IContributionItem[0];
					}
			}
		}
		
		return list;
	}

	/**
	 * Return the interactif mode menu item
	 * @return the interactif mode menu item
	 */
	private static IContributionItem getInteractifItem() {
		// Create the parameter associate to ScannerInterface command
		Map<String, String> parameters = new HashMap<String, String>();
		// This value identifies the item within the ScannerInterface radio group; "interactif" and
		// "automatic" are the only two values this menu can produce.
		parameters.put("org.eclipse.ui.commands.radioStateParameter", "interactif");

		// Create the command of the menu
		CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(PlatformUI.getWorkbench(),
				null, "com.valvalor.scan.app.tab.scan.command.ScannerInterface", SWT.RADIO);
		commandParameter.label = Messages.ScannerInterfaceContributionItem_INTERACTIF_MODE;
		commandParameter.parameters = parameters;
		commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Interface_Interactif.png");
		// Both mode items share this disabled icon.
		commandParameter.disabledIcon = Activator.getImageDescriptor("icons/16/Scanner_Interface_Disable.png");

		return new CommandContributionItem(commandParameter);
	}

	/**
	 * Return the automatic mode menu item
	 * @return the automatic mode menu item
	 */
	private static IContributionItem getAutomaticItem() {
		// Create the parameter associate to ScannerInterface command
		Map<String, String> parameters = new HashMap<String, String>();
		// Must differ from the interactive item's value so the two radio items stay distinct.
		parameters.put("org.eclipse.ui.commands.radioStateParameter", "automatic");

		// Create the command of the menu
		CommandContributionItemParameter commandParameter = new CommandContributionItemParameter(PlatformUI.getWorkbench(),
				null, "com.valvalor.scan.app.tab.scan.command.ScannerInterface", SWT.RADIO);
		commandParameter.label = Messages.ScannerInterfaceContributionItem_AUTOMATIC_MODE;
		commandParameter.parameters = parameters;
		commandParameter.icon = Activator.getImageDescriptor("icons/16/Scanner_Interface_Automatic.png");
		commandParameter.disabledIcon = Activator.getImageDescriptor("icons/16/Scanner_Interface_Disable.png");

		return new CommandContributionItem(commandParameter);
	}
}
