/*
 * Command handler that brings up the About view in the info perspective, hiding the Register and
 * Preferences views so only one of the three is shown at a time.
 */
package com.valvalor.scan.app.tab.info.handler;

import com.valvalor.scan.app.tab.info.Activator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MainAboutHandler extends AbstractHandler
{
  public MainAboutHandler()
  {
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    try
    {
      IWorkbench workbench = PlatformUI.getWorkbench();
      IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
      IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
      // Switches the active window to the info perspective before the page's view references are
      // scanned and the view is shown.
      workbench.showPerspective(Activator.PERSPECTIVE_INFO_ID, activeWorkbenchWindow);
      IViewReference viewRefs[] = page.getViewReferences();
      for (IViewReference viewRef : viewRefs)
      {
        String viewId = viewRef.getId();
        if (viewId.equals(Activator.VIEW_REGISTER_ID) || viewId.equals(Activator.VIEW_PREFERENCES_ID))
        {
          page.hideView(viewRef);
        }
      }
      page.showView(Activator.VIEW_ABOUT_ID);
    }
    catch (Exception ex)
    {
      // Any failure, such as no active window or a view that cannot be created, is logged as a
      // warning tagged with the view ID instead of being rethrown.
      Activator.log(IStatus.WARNING, Activator.VIEW_ABOUT_ID + " show view", ex); //$NON-NLS-1$
    }
    return null;
  }
}
