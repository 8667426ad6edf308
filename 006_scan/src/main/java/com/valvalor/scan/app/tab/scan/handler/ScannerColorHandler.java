package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.provider.ScannerSourceProvider;

/**
 * Chooses the scanner color.
 */
public class ScannerColorHandler extends RadioHandler {

	void activate(ScannerSourceProvider provider, String value) {
		provider.setActiveColor(value);
	}
}
