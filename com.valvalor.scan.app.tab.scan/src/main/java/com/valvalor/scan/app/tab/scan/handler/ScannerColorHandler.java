/*
 * Forwards the value given to activate to the source provider, which keeps it as the active color.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.provider.ScannerSourceProvider;

/**
 * Chooses the scanner color.
 */
public class ScannerColorHandler extends RadioHandler {

	@Override
	void activate(ScannerSourceProvider provider, String value) {
		provider.setActiveColor(value);
	}
}
