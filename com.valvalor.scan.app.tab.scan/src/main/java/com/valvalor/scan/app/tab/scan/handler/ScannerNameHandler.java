/*
 * Forwards the value given to activate to the source provider, which keeps it as the active
 * scanner.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.provider.ScannerSourceProvider;

/**
 * Chooses the scanner name.
 */
public class ScannerNameHandler extends RadioHandler {

	@Override
	void activate(ScannerSourceProvider provider, String value) {
		provider.setActiveScanner(value);
	}
}
