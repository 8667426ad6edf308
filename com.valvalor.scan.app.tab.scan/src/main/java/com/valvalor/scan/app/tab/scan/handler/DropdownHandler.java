package com.valvalor.scan.app.tab.scan.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * The dropdown commands of the ribbon and toolbars: the button opens its menu, so the command
 * only carries the button's enabled state (its handler's enabledWhen).
 */
public class DropdownHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		return null;
	}
}
