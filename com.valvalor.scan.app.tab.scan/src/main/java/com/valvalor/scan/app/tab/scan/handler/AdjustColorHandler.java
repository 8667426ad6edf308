/*
 * Applies one colour adjustment to every page selected in the page gallery view, as a background
 * job that can be undone afterwards. execute first clears the previous undo set, then reads the
 * gallery selection and schedules the job. The job passes each selected IFile to
 * ScanProjectAction.adjustPage_AutoLevel, together with one list shared by the whole run, and
 * finally hands that list to registerRollback. Both clearRollback and registerRollback go through
 * the window's source provider service, so the undo state is kept there rather than in this
 * handler.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;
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

public class AdjustColorHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    final ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event)
        .getService(ISourceProviderService.class);
    // The undo set is cleared before the selection is checked, so a command that finds nothing to
    // adjust still discards the previous undo.
    ScanProjectAction.clearRollback(sourceProviderService);
    
    // Recuperation selection
    ISelectionService selectionService = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
    ISelection selection = null;
    if (selectionService != null) {
      // The selection is asked of the gallery part by its id, so it is read even when another part
      // has focus.
      selection = selectionService.getSelection("com.valvalor.scan.app.tab.scan.view.pagelistgallery");
    }
    final Object[] elements;
    if (selection != null && selection instanceof IStructuredSelection) {
      elements = ((IStructuredSelection) selection).toArray();
    } else {
      elements = null;
    }
    // An empty selection passes this check: the job then does zero steps and registers an empty
    // list.
    if (elements == null) {
      return null;
    }

    Job job = new Job(Messages.AdjustColorHandler_JOB_NAME) {

      protected IStatus run(IProgressMonitor monitor) {
        // One list per run collects what every adjustPage call records, so the whole batch is
        // registered as a single undo step.
        List<IFile> rollbackList = new ArrayList<IFile>();

        monitor.beginTask(Messages.AdjustColorHandler_JOB_BEGINTASK, elements.length);
        monitor.subTask(Messages.AdjustColorHandler_JOB_SUBTASK);

        for (Object element : elements) {
          // A cancelled run still registers the pages already adjusted, so they can be undone.
          if (monitor.isCanceled()) {
            ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
            return Status.CANCEL_STATUS;
          }

          if (element != null && element instanceof IFile) {
            IFile thumbnailFile = (IFile) element;
            ScanProjectAction.adjustPage_AutoLevel(thumbnailFile, rollbackList);
          }
          // Elements that are not files still count one step, so progress reaches the total given
          // to beginTask.
          monitor.worked(1);
        }

        ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
        monitor.done();
        return Status.OK_STATUS;
      }
    };
    job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
    job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
    job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Adjust_Color.png"));
    // The workspace root rule makes this job wait for, and hold off, any other job whose rule
    // touches the workspace, so two such jobs never rewrite pages at once.
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    // Marked as a user job, so the run is shown in the progress dialog instead of running
    // silently.
    job.setUser(true);
    job.schedule();

    return null;
  }
}
