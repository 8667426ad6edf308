/*
 * Writes all of the project's pages into one file whose format is chosen by the SaveFormat
 * command's radio state. Only pdf and tiff may hold more than one page. After a file dialog, the
 * thumbnail resources are sorted by position and handed to a user job. The job collects the
 * matching page files and builds the document with ImageMagickUtils. It may then open the document
 * and delete the pages. Like the print handlers, it refuses to start while a "saveJob" job is
 * running or waiting, and its own job joins that family.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.generic.tools.image.action.DocumentUtils;
import com.valvalor.generic.tools.image.action.ImageMagickUtils;
import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.properties.register.RegisterManager;
import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * The save handler
 */
public class MainSaveHandler extends AbstractHandler
{
	/**
	 * The constructor.
	 */
	public MainSaveHandler()
	{
	}

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException
	{
		// Get the window
		IWorkbenchWindow currentWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		// Set if the undo can be done
		ISourceProviderService provider = currentWindow.getService(ISourceProviderService.class);
		// Undo state is cleared first, so even a refused or cancelled save resets it.
		ScanProjectAction.clearRollback(provider);
		// Check if already runing
		Job[] jobs = Job.getJobManager().find("saveJob");
		// Only the first job in the family is checked, so a save or print in progress stops a new
		// save.
		if (jobs.length > 0 && (jobs[0].getState() == Job.RUNNING || jobs[0].getState() == Job.WAITING))
		{
			return null;
		}
		Object[] members = null;
		try
		{
			// Every direct child of the thumbnail folder is taken, so saving always covers the
			// whole project and never a selection.
			members = ScanProjectFactory.getThumbnailFolder().members(IResource.DEPTH_ONE);
		}
		catch (CoreException e)
		{
			// Logs the error
			Activator.log(IStatus.WARNING, "Unable to get folder members", e); //$NON-NLS-1$
			return null;
		}
		if (members == null || members.length <= 0)
		{
			return null;
		}
		// Get the save format
		ICommandService service = currentWindow.getService(ICommandService.class);
		// The format is the radio state value of the SaveFormat command, for example "pdf". The
		// same string is used as the file extension filter and to pick the writer in the job.
		String format = (String) service.getCommand("com.valvalor.scan.app.tab.scan.command.SaveFormat").getState(
				"org.eclipse.ui.commands.radioState").getValue();
		// A single page may be saved in any format. With two or more pages, only pdf and tiff
		// pass, and jpg or other formats show the warning and stop.
		if (!format.equals("pdf") && !format.equals("tiff") && members.length > 1)
		{
			MessageDialog.openWarning(HandlerUtil.getActiveShell(event), Messages.MainSaveHandler_MSG_TITLE,
					Messages.MainSaveHandler_MSG_MSG);
			return null;
		}
		// Open dialog to choose file where the document should be written
		FileDialog dialog = new FileDialog(HandlerUtil.getActiveShell(event), SWT.SAVE);
		// The dialog asks before replacing an existing file, so the job can write to the path
		// without checking again.
		dialog.setOverwrite(true);
		dialog.setFilterExtensions(new String[] { "*." + format });
		String message = dialog.open();
		if (message == null)
		{
			// The user pressed cancel
			return null;
		}
		final Object[] files = members;
		final File documentFile = new File(message);
		// The sort is in place, so pages are written and deleted in POSITION order, with entries
		// lacking a position placed last.
		Arrays.sort(files, new Comparator<Object>()
		{
			@Override
			public int compare(final Object e1, final Object e2)
			{
				if (!(e1 instanceof IFile))
				{
					return 0;
				}
				if (!(e2 instanceof IFile))
				{
					return 0;
				}
				try
				{
					Integer info1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
					Integer info2 = (Integer) ((IFile) e2).getSessionProperty(ScanProjectAction.POSITION);
					if (info1 == null || info2 == null)
					{
						// A missing position sorts later: if e1 has none and e2 has 2, the result
						// is 1.
						return info1 == null ? (info2 == null ? 0 : 1) : -1;
					}
					return info1.compareTo(info2);
				}
				catch (CoreException e)
				{
					// Log and keep going
					Activator.log(IStatus.WARNING, "Unable to get session property", e); //$NON-NLS-1$
					return 0;
				}
			}
		});
		// Delete page ?
		String deletePageMessage = AppPreference.getPreferenceStore().getString("app.save.delete");
		// Both preferences are read on the calling thread and take effect only when they hold
		// exactly "yes".
		final boolean deletePage = "yes".equals(deletePageMessage);
		// Open the document ?
		String openDocumentMessage = AppPreference.getPreferenceStore().getString("app.save.open");
		final boolean openDocument = "yes".equals(openDocumentMessage);
		// Marked document ?
		String data7 = RegisterManager.getData7();
		// The flag is true when data7 is null or only whitespace, and it is passed to whichever
		// ImageMagickUtils writer is used.
		final boolean markDocument = data7 == null || data7.trim().length() <= 0;
		// Create job
		Job job = new Job(Messages.MainSaveHandler_JOB_NAME)
		{
			@Override
			protected IStatus run(final IProgressMonitor monitor)
			{
				IPreferenceStore pref = AppPreference.getPreferenceStore();
				// Writing the document counts as one unit, plus one unit for each file deleted.
				// For example, four files with deletion on give 5 units.
				monitor.beginTask(Messages.MainSaveHandler_JOB_BEGINTASK, deletePage ? files.length + 1 : 1);
				monitor.subTask(Messages.MainSaveHandler_JOB_SUBTASK);
				// Collect the page files
				List<File> pages = new ArrayList<File>();
				for (Object file : files)
				{
					// Test if we have to stop the job
					if (monitor.isCanceled())
					{
						return Status.CANCEL_STATUS;
					}
					if (file == null || !(file instanceof IFile))
					{
						continue;
					}
					// Get the document
					IFile document = (IFile) ScanProjectFactory.getPageFolder().findMember(((IFile) file).getName());
					// A thumbnail whose page file is missing or no longer exists is left out of
					// the document.
					if (document == null || !document.exists())
					{
						continue;
					}
					pages.add(document.getLocation().toFile());
				}
				// If no page was found, the job ends without writing a file, opening anything or
				// deleting pages.
				if (pages.isEmpty())
				{
					return Status.OK_STATUS;
				}
				// The format is compared again here because each writer takes its own preference
				// keys, while formats other than tiff, pdf and jpg use the "default" setting.
				if (format.equals("tiff"))
				{
					if (!ImageMagickUtils.createDocumentTiff(markDocument, pref.getString("app.save.tiff.compression"), pref
							.getString("app.save.tiff.quality"), pages, documentFile))
					{
						// When a writer returns false, the job returns at once, so the pages are
						// not deleted and no document is opened.
						return Status.OK_STATUS;
					}
				}
				else if (format.equals("pdf"))
				{
					if (!ImageMagickUtils.createDocumentPdf(markDocument, pref.getString("app.save.pdf.compression"), pref
							.getString("app.save.pdf.quality"), pages, documentFile))
					{
						return Status.OK_STATUS;
					}
				}
				else if (format.equals("jpg"))
				{
					if (!ImageMagickUtils.createDocumentImage(markDocument, pref.getString("app.save.jpg.quality"), pages, documentFile))
					{
						return Status.OK_STATUS;
					}
				}
				else
				{
					if (!ImageMagickUtils.createDocumentImage(markDocument, "default", pages, documentFile))
					{
						return Status.OK_STATUS;
					}
				}
				// The whole document counts as one unit of work.
				monitor.worked(1);
				// Open the document
				if (openDocument && documentFile.exists())
				{
					// The document is opened only if the file exists after writing.
					DocumentUtils.showDocument(documentFile);
				}
				// Delete
				if (deletePage)
				{
					// Deletion runs after the document is written and, if enabled, opened.
					monitor.setTaskName(Messages.MainSaveHandler_JOB_DELETE);
					for (Object element : files)
					{
						// Test if we have to stop the job
						if (monitor.isCanceled())
						{
							// A cancel during deletion keeps the saved document and the pages not
							// yet deleted.
							return Status.CANCEL_STATUS;
						}
						if (element != null && element instanceof IFile)
						{
							// Each thumbnail resource in sorted order is passed to deletePage.
							ScanProjectAction.deletePage((IFile) element);
						}
						monitor.worked(1);
					}
				}
				monitor.done();
				return Status.OK_STATUS;
			}

			@Override
			public boolean belongsTo(final Object family)
			{
				// This family name is the one all three handlers check before starting.
				return "saveJob".equals(family);
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		// Unlike the print jobs, this is a user job shown in the progress dialog.
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Save.png"));
		// The workspace root rule serialises the save and its page deletions with other jobs that
		// use workspace rules.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();
		return null;
	}
}
