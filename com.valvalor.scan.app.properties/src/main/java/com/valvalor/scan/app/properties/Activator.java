/*
 * Keeps the started plugin instance in a static field from start to stop, so getDefault returns
 * null before start and after stop; the preference store comes from AbstractUIPlugin.
 */
package com.valvalor.scan.app.properties;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin singleton; holds the program's preference store.
 */
public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.valvalor.scan.app.properties";
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
