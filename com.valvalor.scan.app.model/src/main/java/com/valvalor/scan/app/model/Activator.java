package com.valvalor.scan.app.model;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Plugin singleton of the page project.
 */
public class Activator extends Plugin {
	public static final String PLUGIN_ID = "com.valvalor.scan.app.model";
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

	/**
	 * Add a log entry with exception info
	 * 
	 * @param severity
	 * @param message
	 * @param t
	 */
	public static void log(int severity, String message, Throwable t) {
		getDefault().getLog().log(new Status(severity, PLUGIN_ID, message, t));
	}
}
