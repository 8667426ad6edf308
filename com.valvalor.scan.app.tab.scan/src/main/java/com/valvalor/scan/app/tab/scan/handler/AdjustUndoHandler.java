/*
 * Runs the rollback of the last registered page changes in a user job, with progress shown on the
 * taskbar icon. The source provider service is looked up from the event's window before the job is
 * scheduled, and the job captures it for ScanProjectAction.rollback. The progress is
 * indeterminate, because the number of pages to restore is not known here.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Restores the pages changed by the last adjust or rotation.
 */
public class AdjustUndoHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event)
				.getService(ISourceProviderService.class);
		Job job = new Job(Messages.AdjustUndoHandler_JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.AdjustUndoHandler_JOB_BEGINTASK, IProgressMonitor.UNKNOWN);
				monitor.subTask(Messages.AdjustUndoHandler_JOB_SUBTASK);
				ScanProjectAction.rollback(sourceProviderService);
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		// The rule on the workspace root makes this job wait for, and block, other jobs on that
		// rule, such as the page jobs of PagesJobHandler, so a rollback never runs alongside a
		// page change.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();
		return null;
	}
}
