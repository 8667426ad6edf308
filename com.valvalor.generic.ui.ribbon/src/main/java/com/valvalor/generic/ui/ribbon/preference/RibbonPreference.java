/*
 * Static shortcut to the plugin's preference store, reached through the started Activator
 * instance.
 */
package com.valvalor.generic.ui.ribbon.preference;

import com.valvalor.generic.ui.ribbon.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Ribbon preference access.
 */
public class RibbonPreference {

	public static IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}
}
