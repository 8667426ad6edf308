/*
 * Sends every page of the scan project by mail as one document. The handler first checks the SMTP
 * host and port preferences and skips if a "saveJob" job is running or sleeping. It lists the
 * thumbnail folder, orders its files by their POSITION session property and lets SendFileDialog
 * pick the output file. A background job then maps each thumbnail to the file with the same name
 * in the page folder and builds the document with ImageMagickUtils in the SaveFormat command's
 * format. It sends the document through the same dialog and, when "app.save.delete" is "yes",
 * deletes the sent pages.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.generic.tools.image.action.ImageMagickUtils;
import com.valvalor.generic.tools.mail.dialog.SendFileDialog;
import com.valvalor.generic.tools.mail.preference.MailPreference;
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
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

public class MainSendHandler extends AbstractHandler {
	@SuppressWarnings("unchecked")
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		ISourceProviderService sourceProviderService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// Done before any check, so the rollback state kept by ScanProjectAction is cleared even
		// when the send stops early.
		ScanProjectAction.clearRollback(sourceProviderService);
		// check smtp configuration server
		String smtpHost = MailPreference.getPreferenceStore().getString("mail.smtp.host");
		String smtpPort = MailPreference.getPreferenceStore().getString("mail.smtp.port");
		// A blank or whitespace-only host or port from the mail preference store stops the send
		// with a warning.
		if (smtpHost.trim().isEmpty() || smtpPort.trim().isEmpty()) {
			MessageDialog.openWarning(HandlerUtil.getActiveShell(event), Messages.MainSendHandler_MSG_TITLE, Messages.MainSendHandler_MSG_SMTP);
			return null;
		}
		// check save job running
		Job[] jobs = Job.getJobManager().find("saveJob"); //$NON-NLS-1$
		// Only the first job found is checked. The job scheduled below joins this family through
		// belongsTo, so a second send while one is running returns silently with no message.
		if (jobs.length > 0 && (jobs[0].getState() == Job.RUNNING || jobs[0].getState() == Job.SLEEPING)) {
			return null;
		}
		Object[] pages = (Object[]) null;
		try {
			// The members are thumbnail files, with phantom resources included in the listing; a
			// CoreException is logged and ends the command.
			pages = ScanProjectFactory.getThumbnailFolder().members(IFolder.INCLUDE_PHANTOMS);
		} catch (CoreException e) {
			// log error
			Activator.log(IStatus.WARNING, "Unable to get folder members", e); //$NON-NLS-1$
			return null;
		}
		if (pages == null) {
			return null;
		}
		// An empty folder means nothing to send, so no dialog opens.
		if (pages.length <= 0) {
			return null;
		}
		ICommandService commandService = HandlerUtil.getActiveWorkbenchWindow(event).getService(ICommandService.class);
		Command stateCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.SaveFormat"); //$NON-NLS-1$
		String format = (String)stateCommand.getState("org.eclipse.ui.commands.radioState").getValue(); //$NON-NLS-1$
		// Only pdf and tiff take several pages. Two pages in "jpg" are refused with a warning,
		// while one page in any format passes.
		if (!format.equals("pdf") && !format.equals("tiff") && pages.length > 1) {
			MessageDialog.openWarning(HandlerUtil.getActiveShell(event), Messages.MainSendHandler_MSG_TITLE, Messages.MainSendHandler_MSG_MSG);
			return null;
		}
		final SendFileDialog mailDialog = new SendFileDialog(HandlerUtil.getActiveShell(event), format);
		// The job keeps this dialog and later calls sendFile on it from its worker thread.
		int mDResult = mailDialog.open();
		if (mDResult != Window.OK) {
			return null;
		}
		final File tmpFile = mailDialog.getFile();
		// The dialog's file is the path the job writes the document to; without one nothing is
		// built.
		if (tmpFile == null) {
			return null;
		}
		// sort pages by sequence position
		Arrays.sort(pages, new Comparator<Object>() {
			@Override
			public int compare(final Object o1, final Object o2) {
				if (!(o1 instanceof IFile)) {
					return 0;
				}
				if (!(o2 instanceof IFile)) {
					return 0;
				}
				try {
					Integer val1 = (Integer) ((IFile)o1).getSessionProperty(ScanProjectAction.POSITION);
					Integer val2 = (Integer) ((IFile)o2).getSessionProperty(ScanProjectAction.POSITION);
					// Pages that lack a POSITION session property go last; a property that cannot be
					// read compares as equal.
					if (val1 == null || val2 == null) {
						return val1 == null ? (val2 == null ? 0 : 1) : -1;
					}
					// Example: positions 2, none and 1 sort to 1, 2, then the page without a
					// position. Entries that are not IFile compare as equal to everything.
					return val1.compareTo(val2);
				} catch (CoreException e) {
					// log error
					Activator.log(IStatus.WARNING, "Unable to get session property", e); //$NON-NLS-1$
				}
				return 0;
			}
		});
		// delete saved pages
		final String deleteOption = AppPreference.getPreferenceStore().getString("app.save.delete"); //$NON-NLS-1$
		// Any value other than exactly "yes" keeps the pages after sending.
		final boolean deletePage = "yes".equals(deleteOption); //$NON-NLS-1$
		// register state
		String data7 = RegisterManager.getData7();
		// The annotate flag passed to ImageMagickUtils is true when the register value is null or
		// blank.
		final boolean annotate = (data7 == null || data7.trim().length() <= 0);
		final Object[] files = pages;
		// save job
		final Job job = new Job(Messages.MainSendHandler_JOB_NAME) {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
    			IPreferenceStore preferenceStore = AppPreference.getPreferenceStore();
				// compute tasks
				int work = 1;
				if (deletePage) {
					// One unit covers building the document and one unit covers each page's
					// deletion; three pages with deletion on give four units.
					work += files.length;
				}
				// create job
				monitor.beginTask(Messages.MainSendHandler_JOB_BEGINTASK, work);
				monitor.subTask(Messages.MainSendHandler_JOB_SUBTASK);
 				List<File> images = new ArrayList<File>();
				for (Object page : files) {
					// cancelled ?
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					if (page == null || !(page instanceof IFile)) {
						continue;
					}
					// The listed files are thumbnails, and the image used is the page-folder file
					// with the same name; thumbnails with no such file are skipped.
					IFile file = (IFile) ScanProjectFactory.getPageFolder().findMember(((IFile)page).getName());
					if (file != null && file.exists()) {
						images.add(file.getLocation().toFile());
					}
				}
				if (images.isEmpty()) {
					// With no page file found, the job ends without building, sending or warning.
					return Status.OK_STATUS;
				}
				// create document
				if (format.equals("tiff")) { //$NON-NLS-1$
					// A failed build leaves no file to send, so the warning below is shown.
					if (!ImageMagickUtils.createDocumentTiff(annotate,
						preferenceStore.getString("app.save.tiff.compression"), //$NON-NLS-1$
						preferenceStore.getString("app.save.tiff.quality"), //$NON-NLS-1$
						images, tmpFile)) {
						tmpFile.delete();
					}
				} else if (format.equals("pdf")) { //$NON-NLS-1$
					if (!ImageMagickUtils.createDocumentPdf(annotate,
						preferenceStore.getString("app.save.pdf.compression"), //$NON-NLS-1$
						preferenceStore.getString("app.save.pdf.quality"), //$NON-NLS-1$
						images, tmpFile)) {
						tmpFile.delete();
					}
				} else if (format.equals("jpg")) { //$NON-NLS-1$
					if (!ImageMagickUtils.createDocumentImage(annotate,
						preferenceStore.getString("app.save.jpg.quality"), //$NON-NLS-1$
						images, tmpFile)) {
						tmpFile.delete();
					}
				} else {
					// Any format other than tiff, pdf or jpg goes through the image path with the
					// "default" quality value.
					if (!ImageMagickUtils.createDocumentImage(annotate,
						"default", //$NON-NLS-1$
						images, tmpFile)) {
						tmpFile.delete();
					}
				}
				// The build unit is counted whether or not the document was created.
				monitor.worked(1);
				// cancelled ?
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				// send file
				boolean send = false;
				if (tmpFile.exists()) {
					send = mailDialog.sendFile();
				}
				if (!send) {
					// error send file
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openWarning(HandlerUtil.getActiveShell(event), Messages.MainSendHandler_MSG_TITLE, Messages.MainSendHandler_MSG_SEND);
						}
					});
					monitor.done();
					// A failed send still returns OK but skips deletion, so pages are removed only
					// after a successful send.
					return Status.OK_STATUS;
				}
				// delete saved pages
				if (deletePage) {
					monitor.setTaskName(Messages.MainSendHandler_JOB_DELETE);
					for (Object page : files) {
						// cancelled ?
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						if (page != null && page instanceof IFile) {
							// The thumbnail file is passed here, not the page-folder file used for
							// the document. Cancelling mid-loop keeps the pages already deleted.
							ScanProjectAction.deletePage((IFile)page);
						}
						monitor.worked(1);
					}
				}
				monitor.done();
				return Status.OK_STATUS;
			}
			@Override
			public boolean belongsTo(Object family) {
				// Membership in the "saveJob" family is what the running-job check at the start of
				// execute looks for.
				return "saveJob".equals(family) ? true : false; //$NON-NLS-1$
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor(
			"icons/32/Action_Send.png"));  //$NON-NLS-1$
		// The workspace-root rule makes this job wait for, and block, other jobs holding a
		// conflicting workspace rule, such as the page delete job.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		// Marks the job as user-initiated, so the workbench shows its progress.
		job.setUser(true);
		job.schedule();
		// execute returns at once; building and sending happen in the scheduled job.
		return null;
	}
}
