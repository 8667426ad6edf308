/*
 * Binds one ribbon button to one workbench command. The constructor looks the command up, sets the
 * button's enabled state and registers this object for command, dispose and selection events;
 * clicks then run the command, enabled changes update the button, and disposal detaches the
 * listeners.
 */
package com.valvalor.generic.ui.ribbon.command;

import com.hexapixel.widgets.ribbon.AbstractRibbonGroupItem;
import com.hexapixel.widgets.ribbon.IDisposeListener;
import com.hexapixel.widgets.ribbon.RibbonButton;
import com.valvalor.generic.ui.ribbon.Activator;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandEvent;
import org.eclipse.core.commands.ICommandListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Simple wrapper between a command and a ribbon button: clicking the button executes the command,
 * and the button follows the command's enabled state.
 */
public final class CommandButton extends SelectionAdapter implements ICommandListener, IDisposeListener {

	/** The button. */
	private final RibbonButton button;

	/** The command. */
	private final Command command;

	/**
	 * @param button the button.
	 * @param commandId the command.
	 */
	public CommandButton(RibbonButton button, String commandId) {
		this.button = button;

		// getCommand returns a handle even for an unknown id, so command is never null; isDefined
		// tells whether it exists.
		command = PlatformUI.getWorkbench().getService(ICommandService.class)
				.getCommand(commandId);
		if (!command.isDefined()) {
			Activator.log(IStatus.WARNING, "Undefined command: " + commandId);
		}
		command.addCommandListener(this);

		// Set initial state
		button.setEnabled(command.isDefined() ? command.isEnabled() : false);

		button.addDisposeListener(this);
		button.addSelectionListener(this);
	}

	@Override
	public void commandChanged(CommandEvent commandEvent) {
		// Only enabled-state changes matter; other command changes leave the button alone.
		if (commandEvent.isEnabledChanged()) {
			button.setEnabled(commandEvent.getCommand().isEnabled());
		}
	}

	@Override
	public void itemDisposed(AbstractRibbonGroupItem item) {
		// Unregistering lets the command stop holding this wrapper and its button once the button
		// is gone.
		button.removeSelectionListener(this);
		command.removeCommandListener(this);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			// No trigger event is passed; if the command is undefined, disabled or unhandled, or
			// its handler fails, the exception is logged and not rethrown into the widget.
			PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand(command.getId(), null);
		} catch (Exception ex) {
			Activator.log(IStatus.WARNING, "Unable to execute command: " + command.getId(), ex);
		}
	}
}
