/*
 * Crops every page selected in the page gallery view, with settings chosen once in a dialog, and
 * keeps the batch undoable. execute clears the previous undo set and reads the gallery selection.
 * It then resolves the first selected page to a File so that AdjustCropDialog can be built from
 * it, and opens the dialog. Only after the dialog returns OK is a job scheduled. That job calls
 * either adjustPage_AutoCrop or adjustPage_Crop for each selected IFile, passing one shared list,
 * and gives that list to registerRollback when it ends or is cancelled.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;
import com.valvalor.scan.app.tab.scan.dialog.AdjustCropDialog;

import java.io.File;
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
import org.eclipse.jface.window.Window;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

public class AdjustCropHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    final ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event)
        .getService(ISourceProviderService.class);
    // Cleared before any check, so cancelling the dialog or having no selection also drops the
    // previous undo.
    ScanProjectAction.clearRollback(sourceProviderService);
    
    // Recuperation selection
    ISelectionService selectionService = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
    ISelection selection = null;
    if (selectionService != null) {
      selection = selectionService.getSelection("com.valvalor.scan.app.tab.scan.view.pagelistgallery");
    }
    final Object[] elements;
    if (selection != null && selection instanceof IStructuredSelection) {
      elements = ((IStructuredSelection) selection).toArray();
    } else {
      elements = null;
    }
    // Unlike a plain adjustment, this one needs at least one page, because the dialog is built
    // from the first page's file.
    if (elements == null || elements.length <= 0) {
      return null;
    }

    // Recuperation de la premiere page
    if (elements[0] == null || ! (elements[0] instanceof IFile)) {
      return null;
    }
    
    File firstPageFile = null;
    try {
      // Any failure to map the gallery entry to its page file is logged as a warning, and the
      // command ends with no dialog shown.
      firstPageFile = ScanProjectAction.getPageFile((IFile) elements[0]);
    } catch (Exception e) {
      Activator.log(Status.WARNING, "Unable to find first page file", e);
      return null;
    }
    if (firstPageFile == null) {
      return null;
    }
    
    // Ouverture du dialog
    final AdjustCropDialog cropDialog;
    try {
      // Building the dialog can throw, for example when the page's metadata cannot be read; this
      // is logged, and nothing is scheduled.
      cropDialog = new AdjustCropDialog(HandlerUtil.getActiveShell(event), firstPageFile);
    } catch (Exception e) {
      Activator.log(Status.WARNING, "Unable to read metadata", e);
      return null;
    }
    // Closing the dialog with anything but OK ends the command after the undo set has already been
    // cleared.
    if (cropDialog.open() != Window.OK) {
      return null;
    }

    // Declenchement traitement
    Job job = new Job(Messages.AdjustCropHandler_JOB_NAME) {

      protected IStatus run(IProgressMonitor monitor) {
        List<IFile> rollbackList = new ArrayList<IFile>();

        monitor.beginTask(Messages.AdjustCropHandler_JOB_BEGINTASK, elements.length);
        monitor.subTask(Messages.AdjustCropHandler_JOB_SUBTASK);

        for (Object element : elements) {
          // A cancelled run still registers the pages already changed, so they can be undone.
          if (monitor.isCanceled()) {
            ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
            return Status.CANCEL_STATUS;
          }

          if (element != null && element instanceof IFile) {
            IFile thumbnailFile = (IFile) element;
            // The same dialog object is read for every page, so one choice, autocrop or a fixed
            // crop value, applies to the whole selection.
            if (cropDialog.isAutocrop()) {
              ScanProjectAction.adjustPage_AutoCrop(thumbnailFile, rollbackList);
            }
            else {
              ScanProjectAction.adjustPage_Crop(thumbnailFile, cropDialog.getCropValue(), rollbackList);
            }
          }
          // Skipped elements still advance progress by one, so the bar matches elements.length.
          monitor.worked(1);
        }

        ScanProjectAction.registerRollback(sourceProviderService, rollbackList);
        monitor.done();
        return Status.OK_STATUS;
      }
    };
    job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
    job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
    job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Adjust_Crop.png"));
    // Holding the workspace root rule serialises this job with other workspace jobs, so pages are
    // not cropped while another job changes them.
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    job.setUser(true);
    job.schedule();

    return null;
  }
}
