/*
 * Plugin singleton of the scanner tools, giving static access to bundle images and to the log.
 * start records the running instance and stop clears it, so every static helper that goes through
 * getDefault works only between the two calls. getImage creates each bundle image once and keeps
 * it in the plugin's image registry under its path, so later calls with the same path return the
 * same shared image.
 */
package com.valvalor.generic.tools.scanner;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.valvalor.generic.tools.scanner";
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

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static Image getImage(String imagePath) {
		Image image = getDefault().getImageRegistry()
				.get(imagePath);
		// A path with no image in the bundle gives a null descriptor, so null is returned, nothing
		// is cached, and the next call with that path looks again.
		if (image == null) {
			ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(
					PLUGIN_ID, imagePath);
			if (id != null) {
				image = id.createImage();
				getDefault().getImageRegistry().put(imagePath, image);
			}
		}
		return image;
	}

	/**
	 * Add a log entry
	 * 
	 * @param severity
	 * @param message
	 */
	public static void log(int severity, String message) {
		getDefault().getLog().log(
				new Status(severity, PLUGIN_ID, message));
	}

	/**
	 * Add a log entry with exception info
	 * 
	 * @param severity
	 * @param message
	 * @param t
	 */
	public static void log(int severity, String message, Throwable t) {
		getDefault().getLog().log(
				new Status(severity, PLUGIN_ID, message, t));
	}
}
