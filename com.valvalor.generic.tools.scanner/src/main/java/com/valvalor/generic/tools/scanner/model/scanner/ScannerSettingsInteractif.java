/*
 * Scan settings that carry only the inherited string defaults and no extra options.
 */
package com.valvalor.generic.tools.scanner.model.scanner;

public class ScannerSettingsInteractif extends ScannerSettings {

	// **********************************************************************

	public ScannerSettingsInteractif() {
	}

}
