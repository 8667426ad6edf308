/*
 * Registers default preference values for the scanner search and for the TWAIN and SANE protocols,
 * chosen by operating system. The values go through setDefault, so they apply only where the user
 * has not stored a value of their own.
 */
package com.valvalor.generic.tools.scanner.preference;

import com.valvalor.generic.tools.scanner.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialisation des préférences
 */
public class ScannerPreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#
	 * initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {

		String os = Platform.getOS();
		IPreferenceStore scannerPreference = Activator.getDefault().getPreferenceStore();

		// the first use of scanner
		scannerPreference.setDefault(ScannerPreferenceKey.SCANNER_SEARCH_KEY,
				ScannerPreferenceKey.SCANNER_SEARCH_VALUE_YES);

		// TWAIN defaults to yes on Windows and macOS and to no elsewhere. SANE defaults to no on
		// Windows and to yes elsewhere. As a result, macOS starts with both protocols on, while
		// Linux, for example, starts with SANE only.
		if (Platform.OS_WIN32.equals(os) || Platform.OS_MACOSX.equals(os)) {
			scannerPreference.setDefault(ScannerPreferenceKey.TWAIN_ENABLE_KEY,
					ScannerPreferenceKey.TWAIN_ENABLE_VALUE_YES);
		} else {
			scannerPreference.setDefault(ScannerPreferenceKey.TWAIN_ENABLE_KEY,
					ScannerPreferenceKey.TWAIN_ENABLE_VALUE_NO);
		}

		if (Platform.OS_WIN32.equals(os)) {
			scannerPreference.setDefault(ScannerPreferenceKey.SANED_ENABLE_KEY,
					ScannerPreferenceKey.SANED_ENABLE_VALUE_NO);
		} else {
			scannerPreference.setDefault(ScannerPreferenceKey.SANED_ENABLE_KEY,
					ScannerPreferenceKey.SANED_ENABLE_VALUE_YES);
		}

	}

}
