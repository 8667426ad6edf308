package com.valvalor.generic.ui.ribbon.command;

import com.hexapixel.widgets.ribbon.AbstractRibbonGroupItem;
import com.hexapixel.widgets.ribbon.IDisposeListener;
import com.hexapixel.widgets.ribbon.RibbonButton;
import com.hexapixel.widgets.ribbon.RibbonTooltip;
import com.valvalor.generic.ui.ribbon.Activator;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandEvent;
import org.eclipse.core.commands.ICommandListener;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.menus.IMenuService;

/**
 * Simple wrapper between commands and ribbon buttons. This allows for creation of ribbon menus/dropdowns that
 * use parts and commands in SWT elements.
 * 
 */
public final class CommandDropdown extends SelectionAdapter implements ICommandListener, IDisposeListener {

	/** The button. */
	private final RibbonButton button;

	/** The command. */
	private final Command command;

	/** The menu id. */
	private final String menuId;

	/** Loaded state. */
	private boolean menuLoaded = false;
	
	/** Update the Tooltip ?. */
	private boolean updateTooltip = false;

	/** Remove item on show. */
	private boolean removeAll;

	/**
	 * @param button the button.
	 * @param commandId the command.
	 * @param menuId the menuId.
	 * @param updateTooltip the updateTooltip.
	 */
	public CommandDropdown(RibbonButton button, String commandId, String menuId, boolean updateTooltip) {
		this.button = button;
		this.menuId = menuId;
		this.updateTooltip = updateTooltip;

		// A command that is not defined only triggers a warning, and the listener is still
		// attached. The button then starts disabled.
		command = getCommandService().getCommand(commandId);
		if (!command.isDefined()) {
			Activator.log(IStatus.WARNING, "Undefined command: " + commandId);
		}
		command.addCommandListener(this);

		// Set initial state
		boolean enabled = command.isDefined() ? command.isEnabled() : false;
		button.setEnabled(enabled);

		// Listen to dispose
		button.addDisposeListener(this);
		// Selecting the button fills and opens the dropdown menu rather than executing the
		// command.
		button.addSelectionListener(this);

		updateTooltip();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void commandChanged(CommandEvent commandEvent) {
		if (commandEvent.isEnabledChanged()) {
			boolean isEnabled = commandEvent.getCommand().isEnabled();
			button.setEnabled(isEnabled);
		}
		if (commandEvent.isNameChanged() || commandEvent.isDescriptionChanged()) {
			updateTooltip();
		}
	}

	@Override
	public void itemDisposed(AbstractRibbonGroupItem item) {
		// Both listeners are detached so the command no longer updates a disposed button.
		button.removeSelectionListener(this);
		command.removeCommandListener(this);
	}

	/**
	 * Remove all menu items when shown.
	 * @param removeAll the removal state.
	 */
	public void setRemoveAllWhenShown(boolean removeAll) {
		this.removeAll = removeAll;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The menu is filled before showMenu so that the first display already holds the
		// contributions.
		notifyMenuListeners();
		button.showMenu();
	}

	/**
	 * Retrieve Eclipse command service.
	 */
	private static ICommandService getCommandService() {
		return PlatformUI.getWorkbench().getService(ICommandService.class);
	}

	/**
	 * Retrieve Eclipse menu service.
	 */
	private static IMenuService getMenuService() {
		return PlatformUI.getWorkbench().getService(IMenuService.class);
	}

	/**
	 * Populate the menu of the dropdown.
	 */
	private void notifyMenuListeners() {
		// With removeAll set, contributions are cleared and fetched again on every opening.
		// Otherwise the menu is filled once and reused.
		if (removeAll) {
			MenuManager menuManager = button.getMenuManager();
			menuManager.removeAll();
			menuManager.updateAll(true);
			menuLoaded = false;
		}
		if (!menuLoaded) {
			MenuManager menuManager = button.getMenuManager();
			getMenuService().populateContributionManager(menuManager, menuId);
			menuManager.updateAll(true);
			menuLoaded = true;
		}
	}

	/**
	 * Update the ToolTip: Use, for ToolTip, command name and command description if available.
	 */
	private void updateTooltip() {
		// When tooltip updates are off, any tooltip already on the button is left as it is.
		if (!updateTooltip) {
			return;
		}
		String title = null;
		String descr = null;
		try {
			title = command.getName();
			try {
				descr = command.getDescription();
			} catch (NotDefinedException e) {
				// If no description is defined, the name is used for both tooltip lines. If no
				// name is defined, no tooltip is set.
				descr = title;
			}
		} catch (NotDefinedException e) {
			// no ToolTip in this case
		}
		if (title != null) {
			button.setToolTip(new RibbonTooltip(title, descr));
		}
	}

}
