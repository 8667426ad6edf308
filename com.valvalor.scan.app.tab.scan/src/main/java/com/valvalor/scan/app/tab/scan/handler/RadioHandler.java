package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.provider.ScannerSourceProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * A radio command: the chosen value becomes the command's persisted radio state. The scanner
 * commands also hand it to ScannerSourceProvider.
 */
public class RadioHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (HandlerUtil.matchesRadioState(event)) {
			return null;
		}
		String value = event.getParameter(RadioState.PARAMETER_ID);
		HandlerUtil.updateRadioState(event.getCommand(), value);
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindowChecked(event)
				.getService(ISourceProviderService.class);
		activate((ScannerSourceProvider) sourceProviderService
				.getSourceProvider(ScannerSourceProvider.ACTIVE_SCANNER_NAME), value);
		return null;
	}

	/** Tells the scanner settings provider of the new value; nothing for other commands. */
	void activate(ScannerSourceProvider provider, String value) {
	}
}
