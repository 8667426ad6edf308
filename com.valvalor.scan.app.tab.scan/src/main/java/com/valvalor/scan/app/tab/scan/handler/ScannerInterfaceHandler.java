/*
 * Forwards the value given to activate to the source provider, which keeps it as the active
 * interface.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.provider.ScannerSourceProvider;

/**
 * Chooses the scanner interface.
 */
public class ScannerInterfaceHandler extends RadioHandler {

	@Override
	void activate(ScannerSourceProvider provider, String value) {
		provider.setActiveInterface(value);
	}
}
