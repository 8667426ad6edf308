/*
 * Runs the workbench as the Equinox application: start blocks until the workbench ends and owns
 * the display it creates, while stop asks that running workbench to close through its display.
 */
package com.valvalor.scan.app;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the workbench with the program's advisor and returns when its window is closed.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display,
					new ApplicationWorkbenchAdvisor());
			// A restart asked for inside the workbench becomes EXIT_RESTART so the launcher starts
			// the program again; any other code counts as a normal exit.
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			// The display is disposed even when the workbench throws, since start created it.
			display.dispose();
		}
	}

	public void stop() {
		// Nothing to close when the workbench has not started or has already ended.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// Stop may be called off the UI thread, so the close runs on the display's thread and
		// syncExec waits for it.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}
		});
	}
}
