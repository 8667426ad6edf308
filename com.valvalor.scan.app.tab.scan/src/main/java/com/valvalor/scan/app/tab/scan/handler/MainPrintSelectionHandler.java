/*
 * Prints the project's scanned pages, starting with the print dialog set to the current gallery
 * selection. If the user widens the scope in the dialog, every thumbnail in the project folder is
 * used. The chosen resources are sorted by their position session property. A job then loads each
 * matching page image, fits it to the printable area and prints it. It may then delete those
 * pages, depending on a preference. The job and the busy check share the "saveJob" family with the
 * other print and save commands, so only one of them runs at a time.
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
 * The print selection handler
 */
public class MainPrintSelectionHandler extends AbstractHandler
{
	/**
	 * The constructor.
	 */
	public MainPrintSelectionHandler()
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
		// Undo state is reset first, before any early return, so opening and cancelling the dialog
		// still clears it.
		ScanProjectAction.clearRollback(currentWindow);
		// Check if already runing
		Job[] jobs = Job.getJobManager().find("saveJob");
		// Only the state of the first matching job is checked. A job of any of these handlers that
		// is queued or running makes the command do nothing.
		if (jobs.length > 0 && (jobs[0].getState() == Job.RUNNING || jobs[0].getState() == Job.WAITING))
		{
			return null;
		}
		final PrintDialog dialog = new PrintDialog(HandlerUtil.getActiveShell(event), SWT.NULL);
		// The selection scope is only the default, and the returned scope decides where pages come
		// from.
		dialog.setScope(PrinterData.SELECTION);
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
				// The selection belongs to the gallery view given by this id. Without a structured
				// selection there, members stays null and the command returns at the empty check.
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
				// With any scope other than selection, every direct child of the thumbnail folder
				// is taken.
				members = ScanProjectFactory.getThumbnailFolder().members(IResource.DEPTH_ONE);
			}
			catch (CoreException e)
			{
				// Logs the error
				Activator.log(IStatus.WARNING, "Unable to get folder members", e); //$NON-NLS-1$
				return null;
			}
		}
		// Returning here avoids building a Printer for nothing when there is nothing to print.
		if (members == null || members.length <= 0)
		{
			return null;
		}
		final Object[] files = members;
		// The array the job reads is sorted in place, and the same order is used for printing and
		// deleting.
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
						// Files lacking a position sort after positioned ones. If e1 has none and
						// e2 has 7, the result is 1; if both have none, the result is 0.
						return info1 == null ? (info2 == null ? 0 : 1) : -1;
					}
					return info1.compareTo(info2);
				}
				catch (CoreException e)
				{
					// Log and keep going
					Activator.log(IStatus.WARNING, "Unable to get session property", e); //$NON-NLS-1$
					// If reading a property fails, the pair is treated as equal and the sort goes
					// on.
					return 0;
				}
			}
		});
		// Delete page ?
		String message = AppPreference.getPreferenceStore().getString("app.save.delete");
		// Deletion happens only when the preference holds exactly "yes", and the value is fixed
		// for the life of the job.
		final boolean deletePage = "yes".equals(message);
		final Printer printer = new Printer(printerData);
		// The screen DPI has to be read on the UI thread, because Display.getCurrent() returns
		// null inside the job. It is later compared with the printer DPI to scale each page.
		final Point dpi = Display.getCurrent().getDPI();
		// Create job
		Job job = new Job(Messages.MainPrintSelectionHandler_JOB_NAME)
		{
			@Override
			protected IStatus run(final IProgressMonitor monitor)
			{
				// The total is 2n units when deleting and n otherwise, one unit per file for each
				// phase.
				monitor.beginTask(Messages.MainPrintSelectionHandler_JOB_BEGINTASK, deletePage ? files.length * 2 : files.length);
				monitor.subTask(Messages.MainPrintSelectionHandler_JOB_SUBTASK);
				// Create print
				Rectangle trim = printer.computeTrim(0, 0, 0, 0);
				ImageLoader loader = new ImageLoader();
				// Start print
				boolean started = printer.startJob(Messages.MainPrintSelectionHandler_PRINTER_JOB_NAME);
				// A refused start skips both printing and deletion, and the printer is still ended
				// and disposed of below.
				if (started)
				{
					for (Object file : files)
					{
						// Test if we have to stop the job
						if (monitor.isCanceled())
						{
							// Cancelling aborts the print job and frees the Printer, so pages sent
							// so far are not kept and nothing is deleted.
							printer.cancelJob();
							printer.dispose();
							return Status.CANCEL_STATUS;
						}
						IFile document = null;
						if (file == null || !(file instanceof IFile))
						{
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
							// The whole source image is drawn at the trim offset and scaled by
							// pixels in both directions.
							gc
									.drawImage(image, 0, 0, imageDatas[0].width, imageDatas[0].height, -trim.x, -trim.y,
											(int) (pixels * imageDatas[0].width), (int) (pixels * imageDatas[0].height));
							// The page is ended before its GC and image are released.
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
					monitor.setTaskName(Messages.MainPrintSelectionHandler_JOB_DELETE);
					for (Object element : files)
					{
						// Test if we have to stop the job
						if (monitor.isCanceled())
						{
							// A cancel here leaves the pages that have not been deleted yet.
							return Status.CANCEL_STATUS;
						}
						if (element != null && element instanceof IFile)
						{
							// The thumbnail resource from the sorted list is passed to deletePage.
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
				// This family name is the one each handler's busy check looks up.
				return "saveJob".equals(family);
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.FALSE);
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Print.png"));
		// The workspace root rule keeps other workspace-rule jobs from running during printing and
		// deletion.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// Being a system job, it is hidden from the progress dialog, as PROPERTY_IN_DIALOG is
		// false.
		job.setSystem(true);
		job.schedule();
		return null;
	}
}
