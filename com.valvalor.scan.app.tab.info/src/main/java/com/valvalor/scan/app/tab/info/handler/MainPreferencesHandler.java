/*
 * Command handler that shows the Preferences view in the info perspective after hiding the About
 * and Register views found on the active page.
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

public class MainPreferencesHandler extends AbstractHandler
{
  public MainPreferencesHandler()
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
      workbench.showPerspective(Activator.PERSPECTIVE_INFO_ID, activeWorkbenchWindow);
      // Only views the page already references are checked. hideView closes them, so reopening
      // About or Register later creates them again.
      IViewReference viewRefs[] = page.getViewReferences();
      for (IViewReference viewRef : viewRefs)
      {
        String viewId = viewRef.getId();
        if (viewId.equals(Activator.VIEW_REGISTER_ID) || viewId.equals(Activator.VIEW_ABOUT_ID))
        {
          page.hideView(viewRef);
        }
      }
      page.showView(Activator.VIEW_PREFERENCES_ID);
    }
    catch (Exception ex)
    {
      // Errors are logged with severity WARNING and then swallowed, so the command never fails
      // toward its caller; null is the usual handler result.
      Activator.log(IStatus.WARNING, Activator.VIEW_PREFERENCES_ID + " show view", ex); //$NON-NLS-1$
    }
    return null;
  }
}
