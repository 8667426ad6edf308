/*
 * Sets the default ribbon color for each operating system: gray on macOS, and blue on Windows and
 * on every other platform. A value the user has stored overrides this default, and Activator.start
 * reads the resulting value to choose the ColorCache scheme.
 */
package com.valvalor.generic.ui.ribbon.preference;

import static com.valvalor.generic.ui.ribbon.preference.RibbonPreferenceKey.RIBBON_COLOR_KEY;
import static com.valvalor.generic.ui.ribbon.preference.RibbonPreferenceKey.RIBBON_COLOR_VALUE_BLUE;
import static com.valvalor.generic.ui.ribbon.preference.RibbonPreferenceKey.RIBBON_COLOR_VALUE_GRAY;

import com.valvalor.generic.ui.ribbon.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Controller for ribbon preference initialization.
 */
public class RibbonPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {

		String os = Platform.getOS();
		// The store is reached through getDefault, so the Activator instance must already be set
		// when the defaults are initialized.
		IPreferenceStore ribbonPreference = Activator.getDefault().getPreferenceStore();
		// Initialize in accordance to platform
		if (Platform.OS_WIN32.equals(os)) {
			ribbonPreference.setDefault(RIBBON_COLOR_KEY, RIBBON_COLOR_VALUE_BLUE);
		} else if (Platform.OS_MACOSX.equals(os)) {
			ribbonPreference.setDefault(RIBBON_COLOR_KEY, RIBBON_COLOR_VALUE_GRAY);
		} else {
			// Platforms other than Windows and macOS also get blue.
			ribbonPreference.setDefault(RIBBON_COLOR_KEY, RIBBON_COLOR_VALUE_BLUE);
		}
	}

}
