/*
 * Prints the scanned pages of the current project, with the print dialog opening on the whole
 * project. The user may switch the dialog to the selection scope, which reads the pages selected
 * in the page gallery view. The dialog's scope chooses the source of thumbnail resources, which
 * are sorted by their stored position. A background job maps each thumbnail to the page image of
 * the same name, scales it to the paper and prints it. It then deletes the pages if the delete
 * preference says so. The job joins the "saveJob" family, so the busy check at the start stops a
 * second print or save.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.util.Arrays;
import java.util.Comparator;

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
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * The print handler
 */
public class MainPrintHandler extends AbstractHandler
{
	/**
	 * The constructor.
	 */
	public MainPrintHandler()
	{
	}

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException
	{
		// Set if the undo can be done
		ISourceProviderService currentWindow = HandlerUtil.getActiveWorkbenchWindow(event).getService(
				ISourceProviderService.class);
		// This runs before the busy check and the dialog, so undo state is cleared even when the
		// handler then returns without printing.
		ScanProjectAction.clearRollback(currentWindow);
		// Check if already runing
		Job[] jobs = Job.getJobManager().find("saveJob");
		// Only the first job found in the family is checked, and only the RUNNING and WAITING
		// states count as busy. The save and selection print jobs answer to the same family
		// through belongsTo.
		if (jobs.length > 0 && (jobs[0].getState() == Job.RUNNING || jobs[0].getState() == Job.WAITING))
		{
			return null;
		}
		final PrintDialog dialog = new PrintDialog(HandlerUtil.getActiveShell(event), SWT.NULL);
		// This only preselects the whole project. The user can still pick the selection scope,
		// which is why the returned scope is tested below.
		dialog.setScope(PrinterData.ALL_PAGES);
		final PrinterData printerData = dialog.open();
		if (printerData == null)
		{
			// The user pressed cancel
			return null;
		}
		Object[] members = null;
		if (printerData.scope == PrinterData.SELECTION)
		{
			ISelectionService selectionService = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
			ISelection selection = null;
			if (selectionService != null)
			{
				// If the gallery view has no selection, or its selection is not structured,
				// members stays null and the empty check below ends the command.
				selection = selectionService.getSelection("com.valvalor.scan.app.tab.scan.view.pagelistgallery");
			}
			if ((selection != null) && (selection instanceof IStructuredSelection))
			{
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				members = structuredSelection.toArray();
			}
		}
		else
		{
			try
			{
				// These are thumbnail resources, not page images. The print loop maps each one by
				// name to the file in the page folder.
				members = ScanProjectFactory.getThumbnailFolder().members(IResource.DEPTH_ONE);
			}
			catch (CoreException e)
			{
				// Logs the error
				Activator.log(IStatus.WARNING, "Unable to get folder members", e); //$NON-NLS-1$
				return null;
			}
		}
		// An empty project or an empty selection ends here, so no Printer is created and no job is
		// scheduled.
		if (members == null || members.length <= 0)
		{
			return null;
		}
		final Object[] files = members;
		// The sort works in place on the array the job later reads, so pages print and are deleted
		// in POSITION order. Non-file entries compare equal to everything.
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
						// Pages without a position go last. For example, e1 = null and e2 = 3
						// gives 1, so e1 sorts after e2, and e1 = 3 and e2 = null gives -1.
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
		String message = AppPreference.getPreferenceStore().getString("app.save.delete");
		// Only the exact value "yes" turns deletion on. The value is read once here, so a
		// preference change during the job has no effect.
		final boolean deletePage = "yes".equals(message);
		final Printer printer = new Printer(printerData);
		// Display.getCurrent() is null on the job's worker thread, so the screen DPI is taken here
		// on the UI thread. The Printer is also built here, and the job disposes of it.
		final Point dpi = Display.getCurrent().getDPI();
		// Create job
		Job job = new Job(Messages.MainPrintHandler_JOB_NAME)
		{
			@Override
			protected IStatus run(final IProgressMonitor monitor)
			{
				// With deletion on, each file counts once for printing and once for deleting, for
				// example 2 * 5 = 10 units for five files.
				monitor.beginTask(Messages.MainPrintHandler_JOB_BEGINTASK, deletePage ? files.length * 2 : files.length);
				monitor.subTask(Messages.MainPrintHandler_JOB_SUBTASK);
				// Create print
				Rectangle trim = printer.computeTrim(0, 0, 0, 0);
				ImageLoader loader = new ImageLoader();
				// Start print
				boolean started = printer.startJob(Messages.MainPrintHandler_PRINTER_JOB_NAME);
				// If startJob fails, no page prints and nothing is deleted, but endJob and dispose
				// below still run.
				if (started)
				{
					for (Object file : files)
					{
						// Test if we have to stop the job
						if (monitor.isCanceled())
						{
							// On cancel, the printer job is aborted and the Printer disposed
							// before returning, so the code after the loop does not run.
							printer.cancelJob();
							printer.dispose();
							return Status.CANCEL_STATUS;
						}
						IFile document = null;
						if (file == null || !(file instanceof IFile))
						{
							// Skipped entries, missing pages and unreadable images continue
							// without calling worked, so the bar may not reach its total.
							continue;
						}
						// Get the document
						document = (IFile) ScanProjectFactory.getPageFolder().findMember(((IFile) file).getName());
						if (document == null)
						{
							continue;
						}
						// Create the image
						ImageData[] imageDatas = loader.load(document.getLocation().toFile().getAbsolutePath());
						// Only the first image in the file is printed.
						if (imageDatas.length <= 0)
						{
							continue;
						}
						// Print the page
						if (printer.startPage())
						{
							Image image = new Image(printer, imageDatas[0]);
							// Compute rectangle to fit the image into the
							// pixel client of the printer
							double scaleFactor = (double) printer.getDPI().x / dpi.x;
							Rectangle bounds = printer.getClientArea();
							bounds.width = (int) (bounds.width / scaleFactor);
							bounds.height = (int) (bounds.height / scaleFactor);
							Rectangle rect = image.getBounds();
							double bx = (double) bounds.width / rect.width;
							double by = (double) bounds.height / rect.height;
							double pixels = Math.min(bx, by) * scaleFactor;
							// Draw
							GC gc = new GC(printer);
							gc
									.drawImage(image, 0, 0, imageDatas[0].width, imageDatas[0].height, -trim.x, -trim.y,
											(int) (pixels * imageDatas[0].width), (int) (pixels * imageDatas[0].height));
							// The page is ended before the GC and the image it drew are disposed
							// of.
							printer.endPage();
							gc.dispose();
							image.dispose();
						}
						monitor.worked(1);
					}
				}
				// Close the job
				printer.endJob();
				// Clean up the printer instance
				printer.dispose();
				// Delete, only the pages of a job the printer took
				if (deletePage && started)
				{
					monitor.setTaskName(Messages.MainPrintHandler_JOB_DELETE);
					for (Object element : files)
					{
						// Test if we have to stop the job
						if (monitor.isCanceled())
						{
							// If the user cancels during deletion, the print already sent is kept,
							// along with the pages that have not been deleted yet.
							return Status.CANCEL_STATUS;
						}
						if (element != null && element instanceof IFile)
						{
							// The thumbnail resource from the sorted array is passed, not the page
							// file found while printing.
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
				// Joining this family makes the busy check in all three handlers treat a running
				// print as busy.
				return "saveJob".equals(family);
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Print.png"));
		// Locking the workspace root keeps this job from overlapping other jobs that hold
		// workspace rules, which matters because the pages are deleted under it.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// This is a system job that stays out of the progress dialog, while the taskbar icon
		// property still shows its progress.
		job.setSystem(true);
		job.schedule();
		return null;
	}
}
