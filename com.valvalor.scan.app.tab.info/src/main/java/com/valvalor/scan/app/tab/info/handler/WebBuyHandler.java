/*
 * Command handler that opens the buy address from Messages with the system's default program for
 * it.
 */
package com.valvalor.scan.app.tab.info.handler;

import com.valvalor.scan.app.tab.info.Activator;
import com.valvalor.scan.app.tab.info.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.program.Program;

public class WebBuyHandler extends AbstractHandler
{
  public WebBuyHandler()
  {
  }

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    try
    {
      Program.launch(Messages.WebBuyHandler_HREF);
    }
    catch (Exception ex)
    {
      // An exception from launch is logged as a warning, and the command still returns null
      // normally.
      Activator.log(IStatus.WARNING, "http command not found", ex); //$NON-NLS-1$
    }
    return null;
  }
}
