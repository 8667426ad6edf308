/*
 * Command handler that hands the home address from Messages to Program.launch, so the platform
 * opens it outside the application.
 */
package com.valvalor.scan.app.tab.info.handler;

import com.valvalor.scan.app.tab.info.Activator;
import com.valvalor.scan.app.tab.info.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.program.Program;

public class WebHomeHandler extends AbstractHandler
{
  public WebHomeHandler()
  {
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    try
    {
      Program.launch(Messages.WebHomeHandler_HREF);
    }
    catch (Exception ex)
    {
      // Exceptions from the launch are caught and logged at WARNING level rather than passed on to
      // the command framework.
      Activator.log(IStatus.WARNING, "http command not found", ex); //$NON-NLS-1$
    }
    return null;
  }
}
