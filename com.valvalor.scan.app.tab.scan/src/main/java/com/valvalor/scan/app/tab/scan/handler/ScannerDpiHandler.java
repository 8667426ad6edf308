/*
 * Forwards the value given to activate to the source provider, which keeps it as the active dpi.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.provider.ScannerSourceProvider;

/**
 * Chooses the scanner dpi.
 */
public class ScannerDpiHandler extends RadioHandler {

	@Override
	void activate(ScannerSourceProvider provider, String value) {
		provider.setActiveDpi(value);
	}
}
