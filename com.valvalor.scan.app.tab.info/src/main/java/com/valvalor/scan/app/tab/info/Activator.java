/*
 * Serves as the bundle's lifecycle entry point and as a static hub for its IDs, images and
 * logging. The framework calls start, which publishes the instance through getDefault. getImage
 * and both log methods go through that instance, so they work only between start and stop. Images
 * are created on first request from bundle-relative paths and cached in the plugin's image
 * registry, keyed by the path.
 */
package com.valvalor.scan.app.tab.info;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin
{
  /**
   * Names the owning bundle for image lookups and is set as the plugin id on every logged Status.
   */
  public static final String PLUGIN_ID = "com.valvalor.scan.app.tab.info"; //$NON-NLS-1$

  public static final String PLUGIN_PROPERTIES_ID = "com.valvalor.scan.app.properties"; //$NON-NLS-1$

  // perspectives
  public static final String PERSPECTIVE_INFO_ID = "com.valvalor.scan.app.tab.info.perspectives.InfoPerspective"; //$NON-NLS-1$

  // views
  public static final String VIEW_RIBBON_ID = "com.valvalor.generic.ui.ribbon.views.HGRibbonView"; //$NON-NLS-1$
  /**
   * View IDs the Main handlers use to hide and show parts; each must equal the ID the view is
   * declared with.
   */
  public static final String VIEW_ABOUT_ID = "com.valvalor.scan.app.tab.info.view.about"; //$NON-NLS-1$
  public static final String VIEW_REGISTER_ID = "com.valvalor.scan.app.tab.info.view.register"; //$NON-NLS-1$
  public static final String VIEW_PREFERENCES_ID = "com.valvalor.scan.app.tab.info.view.preferences"; //$NON-NLS-1$

  // commands
  public static final String COMMAND_ABOUT_VIEW_ID = "com.valvalor.scan.app.tab.info.command.mainAbout"; //$NON-NLS-1$
  public static final String COMMAND_REGISTER_VIEW_ID = "com.valvalor.scan.app.tab.info.command.mainRegister"; //$NON-NLS-1$
  public static final String COMMAND_PREFERENCES_VIEW_ID = "com.valvalor.scan.app.tab.info.command.mainPreferences"; //$NON-NLS-1$
  public static final String COMMAND_WEB_HOME_ID = "com.valvalor.scan.app.tab.info.command.webHome"; //$NON-NLS-1$
  public static final String COMMAND_WEB_BUY_ID = "com.valvalor.scan.app.tab.info.command.webBuy"; //$NON-NLS-1$
  public static final String COMMAND_WEB_UPDATE_ID = "com.valvalor.scan.app.tab.info.command.webUpdate"; //$NON-NLS-1$

  // menus
  public static final String MENU_MAIN_FORM_ID = "popup:com.valvalor.scan.app.tab.info.menu.forms"; //$NON-NLS-1$

  // ribbon
  public static final String RIBBONTAB_INFO_ID = "com.valvalor.scan.app.tab.info.infoRibbonTab"; //$NON-NLS-1$

  // The shared instance
  private static Activator plugin;

  /**
   * The constructor
   */
  public Activator()
  {
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext context) throws Exception
  {
    // The superclass starts first, so the instance is fully initialized before getDefault can
    // return it.
    super.start(context);
    plugin = this;
  }

  /*
   * (non-Javadoc)
   * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext context) throws Exception
  {
    // Cleared before the superclass stops, so getDefault yields null as soon as shutdown begins
    // rather than a half-stopped plugin.
    plugin = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance
   * @return the shared instance
   */
  public static Activator getDefault()
  {
    return plugin;
  }

  /**
   * Returns an image descriptor for the image file at the given plug-in relative path
   * @param path the path
   * @return the image descriptor
   */
  public static ImageDescriptor getImageDescriptor(String path)
  {
    return imageDescriptorFromPlugin(PLUGIN_ID, path);
  }

  public static Image getImage(String imagePath)
  {
    // The registry is keyed by the path string, so a second call with the same path returns the
    // cached image. The registry owns that image, so callers must not dispose it.
    Image image = getDefault().getImageRegistry().get(imagePath);
    if (image == null)
    {
      ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, imagePath);

      // When no descriptor is found, null is returned and nothing is cached, so the lookup is
      // tried again on the next call.
      if (id != null)
      {
        image = id.createImage();
        getDefault().getImageRegistry().put(imagePath, image);
      }
    }
    return image;
  }

  /**
   * Both log overloads wrap the message in a Status tagged with PLUGIN_ID and the given severity,
   * e.g. IStatus.WARNING, and write it to the plugin's log.
   */
  public static void log(int severity, String message)
  {
    getDefault().getLog().log(new Status(severity, PLUGIN_ID, message));
  }

  public static void log(int severity, String message, Throwable throwable)
  {
    getDefault().getLog().log(new Status(severity, PLUGIN_ID, message, throwable));
  }

}
