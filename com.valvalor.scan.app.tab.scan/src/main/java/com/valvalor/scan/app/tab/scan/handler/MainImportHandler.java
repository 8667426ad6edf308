/*
 * Imports documents chosen in a file dialog as new pages, converting each one to images in a
 * background job. execute first clears the undo set and refuses to start while another job of the
 * "importJob" family is running or waiting. It then resolves the page folder and lets the user
 * pick files. The job converts each picked file through ImageMagickUtils into the page folder,
 * using the format preference, and passes every resulting image to ScanProjectAction.addPage.
 * Unlike the adjust handlers, it registers nothing for undo.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.generic.tools.image.action.ImageMagickUtils;
import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.io.File;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

public class MainImportHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {     
    final ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event)
        .getService(ISourceProviderService.class);
    // Clearing happens before the duplicate check, so a refused second import still drops the
    // previous undo.
    ScanProjectAction.clearRollback(sourceProviderService);
    
    // Verification nombre d'instances
    Job[] importJobs = Job.getJobManager().find("importJob");
    // Only the first job of the family is checked. If it is running or waiting, the command
    // quietly does nothing, so at most one import is queued through this path.
    if (importJobs.length > 0 && (importJobs[0].getState() == Job.RUNNING || importJobs[0].getState() == Job.WAITING)) {
      return null;
    }
    
    // Recuperation du dossier
    File pageFolderPath = ScanProjectFactory.getPageFolder().getLocation().toFile();
    
    // Selection des fichiers
    FileDialog dialog = new FileDialog(HandlerUtil.getActiveShell(event), SWT.OPEN | SWT.MULTI);
    // A null result means the dialog was cancelled; nothing is scheduled.
    if (dialog.open() == null) {
      return null;
    }
    // The chosen names are relative to the filter path, which is why each is later rebuilt as new
    // File(selectedPath, file).
    final String selectedPath = dialog.getFilterPath();
    final String[] selectedFile = dialog.getFileNames();
    
    // Declenchement traitement
    Job job = new Job(Messages.MainImportHandler_BEGIN_TASK) {

      protected IStatus run(IProgressMonitor monitor) {
        // The total is unknown because the number of pages per document is only known after
        // conversion.
        monitor.beginTask(Messages.MainImportHandler_BEGIN_TASK, IProgressMonitor.UNKNOWN);
        monitor.subTask(Messages.MainImportHandler_WAIT);
        
        // The format is read once per run, so every file in one import uses the same temporary
        // format.
        String tempFormatValue = AppPreference.getPreferenceStore().getString("app.pages.temp.format");
        for (String file : selectedFile) {
          if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
          }
          
          monitor.setTaskName(NLS.bind(Messages.MainImportHandler_TASK, file));
          try {
            // Creation d'un page temporaire
            File imageFile = File.createTempFile("page", new StringBuilder(".").append(tempFormatValue).toString(), pageFolderPath);

            // Conversion du document
            List<File> convertFileList = ImageMagickUtils.imageMagickConvertDocumentToImage(
                new File(selectedPath, file), imageFile, tempFormatValue);
            
            // A document that yields no image adds no page, and its temporary file goes.
            if (convertFileList.isEmpty()) {
              imageFile.delete();
              continue;
            }

            for (File convertFile : convertFileList) {
              // Cancelling between converted images stops the run at once, so only the pages added
              // before that point stay.
              if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
              }
              
              // Ajout de la nouvelle page
              ScanProjectAction.addPage(convertFile);
            }
          }
          catch (Exception e) {
            // A failure on one file is logged and the loop goes on, so one bad document does not
            // stop the rest of the import.
            Activator.log(Status.WARNING, "Unable to import file", e);
          }
        }

        monitor.done();
        return Status.OK_STATUS;
      }

      // Putting this job in the "importJob" family is what lets the check at the start of execute
      // find a running import.
      public boolean belongsTo(Object family) {
        return "importJob".equals(family);
      }
    };

    job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
    job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
    job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Import.png"));
    // The workspace root rule keeps the import from overlapping with the adjust jobs, which use
    // the same rule.
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    job.setUser(true);
    job.schedule();

    return null;
  }
}
