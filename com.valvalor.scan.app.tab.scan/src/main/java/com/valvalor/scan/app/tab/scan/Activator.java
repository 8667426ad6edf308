package com.valvalor.scan.app.tab.scan;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plugin life cycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.valvalor.scan.app.tab.scan"; //$NON-NLS-1$
	
	public static final String PERSPECTIVE_SCAN_ID = "com.valvalor.scan.app.tab.scan.perspectives.ScanPerspective"; //$NON-NLS-1$
	
	public static final String VIEW_PAGELISTGALLERY_ID = "com.valvalor.scan.app.tab.scan.view.pagelistgallery"; //$NON-NLS-1$
	public static final String VIEW_PAGEDETAIL_ID = "com.valvalor.scan.app.tab.scan.view.pagedetail"; //$NON-NLS-1$
	
	public static final String COMMAND_SCANNER_NAME_ID = "com.valvalor.scan.app.tab.scan.command.ScannerName"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_NAME_DROPDOWN_ID = "com.valvalor.scan.app.tab.scan.command.ScannerName.Dropdown"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_INTERFACE_ID = "com.valvalor.scan.app.tab.scan.command.ScannerInterface"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_INTERFACE_DROPDOWN_ID = "com.valvalor.scan.app.tab.scan.command.ScannerInterface.Dropdown"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_FORMAT_ID = "com.valvalor.scan.app.tab.scan.command.ScannerFormat"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_FORMAT_DROPDOWN_ID = "com.valvalor.scan.app.tab.scan.command.ScannerFormat.Dropdown"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_SOURCE_ID = "com.valvalor.scan.app.tab.scan.command.ScannerSource"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_SOURCE_DROPDOWN_ID = "com.valvalor.scan.app.tab.scan.command.ScannerSource.Dropdown"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_COLOR_ID = "com.valvalor.scan.app.tab.scan.command.ScannerColor"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_COLOR_DROPDOWN_ID = "com.valvalor.scan.app.tab.scan.command.ScannerColor.Dropdown"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_DPI_ID = "com.valvalor.scan.app.tab.scan.command.ScannerDpi"; //$NON-NLS-1$
	public static final String COMMAND_SCANNER_DPI_DROPDOWN_ID = "com.valvalor.scan.app.tab.scan.command.ScannerDpi.Dropdown"; //$NON-NLS-1$
	
	public static final String COMMAND_SAVE_FORMAT_ID = "com.valvalor.scan.app.tab.scan.command.SaveFormat"; //$NON-NLS-1$
	public static final String COMMAND_SAVE_FORMAT_DROPDOWN_ID = "com.valvalor.scan.app.tab.scan.command.SaveFormat.Dropdown"; //$NON-NLS-1$
	
	public static final String COMMAND_PAGES_VIEWMODE_ID = "com.valvalor.scan.app.tab.scan.command.PagesViewMode"; //$NON-NLS-1$
	public static final String COMMAND_PAGES_VIEWMODE_DROPDOWN_ID = "com.valvalor.scan.app.tab.scan.command.PagesViewMode.DropDown"; //$NON-NLS-1$
	public static final String COMMAND_PAGES_DELETE_ID = "com.valvalor.scan.app.tab.scan.command.PagesDelete"; //$NON-NLS-1$

	/**
	 * The menu: prefix turns each dropdown command ID into the location URI its menu contributions
	 * attach to. The part after the prefix must match the dropdown ID exactly.
	 */
	public static final String MENU_SCANNER_NAME_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_NAME_DROPDOWN_ID; //$NON-NLS-1$
	public static final String MENU_SCANNER_INTERFACE_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_INTERFACE_DROPDOWN_ID; //$NON-NLS-1$
	public static final String MENU_SCANNER_FORMAT_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_FORMAT_DROPDOWN_ID; //$NON-NLS-1$
	public static final String MENU_SCANNER_SOURCE_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_SOURCE_DROPDOWN_ID; //$NON-NLS-1$
	public static final String MENU_SCANNER_COLOR_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_COLOR_DROPDOWN_ID; //$NON-NLS-1$
	public static final String MENU_SCANNER_DPI_DROPDOWN_ID = "menu:" + COMMAND_SCANNER_DPI_DROPDOWN_ID; //$NON-NLS-1$
	public static final String MENU_SAVE_FORMAT_DROPDOWN_ID = "menu:" + COMMAND_SAVE_FORMAT_DROPDOWN_ID; //$NON-NLS-1$
	public static final String MENU_PAGES_VIEWMODE_DROPDOWN_ID = "menu:" + COMMAND_PAGES_VIEWMODE_DROPDOWN_ID; //$NON-NLS-1$

	/**
	 * These are location URIs for toolbar contributions. The text after toolbar: must match the
	 * target toolbar ID.
	 */
	public static final String TOOLBAR_SCANBAR_FORM_ID = "toolbar:com.valvalor.scan.app.tab.scan.menu.scanbar"; //$NON-NLS-1$
	public static final String TOOLBAR_PAGES_FORM_ID = "toolbar:com.valvalor.scan.app.tab.scan.view.pagelistgallery.form"; //$NON-NLS-1$
	public static final String TOOLBAR_DETAIL_FORM_ID = "toolbar:com.valvalor.scan.app.tab.scan.view.pagedetail.form"; //$NON-NLS-1$

    // The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault yields null until the bundle is fully
		// started. getImage and both log methods dereference it, so they throw
		// NullPointerException if called before start or after stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so that code running during shutdown cannot reach a
		// half-stopped instance through getDefault.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
     * Returns the org.eclipse.swt.graphics.Image for the given plug-in relative path.
     * <p>
     * Created images are cached in the plug-in image registry.
     */
	public static Image getImage(String imagePath) {
        // The registry is keyed by the plug-in relative path and owns every image put into it. It
        // disposes them when the plug-in stops, so callers must not dispose the returned image.
        Image image = Activator.getDefault().getImageRegistry().get(imagePath);
        
        if (image == null) {
        	ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, imagePath);
    	    // A null descriptor caches nothing and returns null, so a missing path is looked up
    	    // again on every call.
    	    if (id != null) {
    	    	image = id.createImage();
    	    	Activator.getDefault().getImageRegistry().put(imagePath, image);
    	    }
    	}
        
        return image;
    }
	
	/**
	 * Logs a message with the given severity to the plug-in log.
	 */
	public static void log(int level, String message) {
		// level is an IStatus severity such as IStatus.ERROR, and the entry is tagged with this
		// plug-in's ID.
		Activator.getDefault().getLog().log(new Status(level, PLUGIN_ID, message));
	}
	
	/**
	 * Logs a message with the given severity and the occurred exception.
	 */
	public static void log(int level, String message, Throwable e) {
		Activator.getDefault().getLog().log(new Status(level, PLUGIN_ID, message, e));
	}
	
}
