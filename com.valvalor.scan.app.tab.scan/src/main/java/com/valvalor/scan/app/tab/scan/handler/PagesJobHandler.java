package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Runs one page action on each page selected in the page list gallery, in a job on the workspace
 * root like the adjust and delete handlers. With undo, the changed pages are registered for
 * rollback; otherwise the previous rollback is cleared.
 */
abstract class PagesJobHandler extends AbstractHandler {
	private final String name;
	private final String beginTask;
	private final String subTask;
	private final boolean undo;

	PagesJobHandler(String name, String beginTask, String subTask, boolean undo) {
		this.name = name;
		this.beginTask = beginTask;
		this.subTask = subTask;
		this.undo = undo;
	}

	/** Changes one page; a page that changed is added to rollbackList. */
	abstract void run(IFile thumbnailFile, List<IFile> rollbackList);

	/** The order the selected pages are handled in; the selection order by default. */
	Object[] order(Object[] elements) {
		return elements;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event)
				.getService(ISourceProviderService.class);
		ScanProjectAction.clearRollback(sourceProviderService);
		ISelectionService selectionService = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
		ISelection selection = selectionService.getSelection("com.valvalor.scan.app.tab.scan.view.pagelistgallery");
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		final Object[] elements = order(((IStructuredSelection) selection).toArray());
		Job job = new Job(name) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				List<IFile> rollbackList = new ArrayList<IFile>();
				monitor.beginTask(beginTask, elements.length);
				monitor.subTask(subTask);
				for (Object element : elements) {
					if (monitor.isCanceled()) {
						if (undo) {
							ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
						}
						return Status.CANCEL_STATUS;
					}
					if (element instanceof IFile) {
						PagesJobHandler.this.run((IFile) element, rollbackList);
					}
					monitor.worked(1);
				}
				if (undo) {
					ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.valueOf(undo));
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(undo);
		job.setSystem(!undo);
		job.schedule();
		return null;
	}
}
