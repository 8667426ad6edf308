package com.valvalor.scan.app.properties.preference;

import com.valvalor.scan.app.properties.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Shortcut to the program's preference store; usable only while the plugin is started.
 */
public class AppPreference {
	public static IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}
}
