/*
 * Deletes the pages selected in the page list gallery in a background system job, calling
 * ScanProjectAction.deletePage on each selected file.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

public class PagesDeleteHandler extends AbstractHandler {
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// Runs first, so the ScanProjectAction rollback state is cleared even when nothing is
		// deleted.
		ScanProjectAction.clearRollback(sourceProviderService);
		// get selection page list
		Object[] pages = (Object[]) null;
		ISelectionService selectionService = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
		ISelection selection = null;
		if (selectionService != null) {
			selection = selectionService.getSelection("com.valvalor.scan.app.tab.scan.view.pagelistgallery");
		}
		// A missing selection service or a selection that is not structured leaves pages null, and
		// nothing is scheduled.
		if (selection != null && selection instanceof IStructuredSelection) {
    		pages = ((IStructuredSelection)selection).toArray();
		}
		// An empty selection still schedules a job with zero work that deletes nothing.
		if (pages == null) {
			return null;
		}
		// delete job
		final Object[] elements = pages;
		final Job job = new Job(Messages.PagesDeleteHandler_JOB_NAME) {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// create job
				monitor.beginTask(Messages.PagesDeleteHandler_JOB_BEGINTASK, elements.length);
				monitor.subTask(Messages.PagesDeleteHandler_JOB_SUBTASK);
				for (Object element : elements) {
					// cancelled ?
					if (monitor.isCanceled()) {
						// Cancelling keeps the pages already deleted.
						return Status.CANCEL_STATUS;
					}
					if (element != null && element instanceof IFile) {
						ScanProjectAction.deletePage((IFile)element);
					}
					monitor.worked(1);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);
		// The workspace-root rule is the same one the send jobs use, so a delete waits until a
		// running send finishes.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// As a system job, it is hidden from the progress views unless the user chooses to show
		// system jobs.
		job.setSystem(true);
		job.schedule();
		return null;
	}
}
