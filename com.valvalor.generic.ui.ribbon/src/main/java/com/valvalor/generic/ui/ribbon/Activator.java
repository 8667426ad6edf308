/*
 * Plugin lifecycle class. On start it stores the running instance in a static field and applies
 * the ribbon color scheme named in the preference store; on stop it clears that field. The static
 * log helpers go through getDefault, so they need the plugin to be started, because the field is
 * null before start and after stop.
 */
package com.valvalor.generic.ui.ribbon;

import static com.valvalor.generic.ui.ribbon.preference.RibbonPreferenceKey.RIBBON_COLOR_KEY;
import static com.valvalor.generic.ui.ribbon.preference.RibbonPreferenceKey.RIBBON_COLOR_VALUE_BLUE;
import static com.valvalor.generic.ui.ribbon.preference.RibbonPreferenceKey.RIBBON_COLOR_VALUE_GRAY;

import com.hexapixel.widgets.generic.ColorCache;
import com.hexapixel.widgets.generic.ERibbonColor;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.valvalor.generic.ui.ribbon";
	
	/**
	 * Resolves to "com.valvalor.generic.ui.ribbon.tab", the plugin id plus ".tab".
	 */
	public static final String EXTENSION_POINT_RIBBON_ID = PLUGIN_ID + ".tab";

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		// The instance is assigned before the store is read because RibbonPreferenceInitializer
		// fetches the store through getDefault when it sets the defaults.
		IPreferenceStore ribbonPreference = getPreferenceStore();
		String ribbonColor = ribbonPreference.getString(RIBBON_COLOR_KEY);
		// Only the gray and blue values are mapped; any other value leaves ColorCache with the
		// color it already had.
		if (RIBBON_COLOR_VALUE_GRAY.equals(ribbonColor)) {
			ColorCache.initRibbonColor(ERibbonColor.COLOR_GRAY);
		} else if (RIBBON_COLOR_VALUE_BLUE.equals(ribbonColor)) {
			ColorCache.initRibbonColor(ERibbonColor.COLOR_BLUE);
		}
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null from this point on.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static void log(int severity, String message) {
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, message));
	}

	public static void log(int severity, String message, Throwable ex) {
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, message, ex));
	}
}
