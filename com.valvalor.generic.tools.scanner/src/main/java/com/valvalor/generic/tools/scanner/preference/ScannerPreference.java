/*
 * Static shortcut to the plug-in's preference store, the same store the defaults initializer
 * fills.
 */
package com.valvalor.generic.tools.scanner.preference;

import com.valvalor.generic.tools.scanner.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class ScannerPreference {

	public static IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();

	}

}
