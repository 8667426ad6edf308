/*
 * Passes scanner events on to the UI and the project. Fatal messages are shown later on the UI
 * thread as an error dialog, and each scanned page is added to the project until the progress
 * monitor is cancelled.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.generic.tools.scanner.action.IScannerCallback;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MainScanHandlerCallback implements IScannerCallback {
	Shell shell;
	IProgressMonitor monitor;

	public MainScanHandlerCallback(Shell shell, IProgressMonitor monitor) {
		this.shell = shell;
		this.monitor = monitor;
	}

	public void fatalMessage(final String msg) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(shell, Messages.MainScanHandlerCallback_TITLE, msg);
			}
		});
	}

	public boolean addPage(final File pageFile) {
		if (monitor.isCanceled()) {
			return false;
		}
		ScanProjectAction.addPage(pageFile);
		// Returns false when cancellation is seen before or after the page is added, which tells
		// the caller to stop.
		return (!monitor.isCanceled());
	}
}
