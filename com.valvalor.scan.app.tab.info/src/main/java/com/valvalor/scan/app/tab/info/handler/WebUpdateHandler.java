package com.valvalor.scan.app.tab.info.handler;

import com.valvalor.scan.app.tab.info.version.VersionUpdateManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler that checks for a newer version of the application.
 * @see org.eclipse.core.commands.IHandler
 * @see org.eclipse.core.commands.AbstractHandler
 */
public class WebUpdateHandler extends AbstractHandler
{
  /**
   * The constructor.
   */
  public WebUpdateHandler()
  {
  }

  /**
   * Runs the version check while showing the busy cursor on the active window.
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    // Throws ExecutionException when no window is active, so the shell lookup below never sees a
    // null window.
    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
    // showWhile runs the check synchronously on the calling UI thread. The busy cursor shows and
    // the UI blocks until checkVersion returns.
    BusyIndicator.showWhile(window.getShell().getDisplay(), new Runnable()
    {
      @Override
      public void run()
      {
        VersionUpdateManager.checkVersion();
      }
    });
    return null;
  }

}
