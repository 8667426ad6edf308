/*
 * Saves the pages selected in the page gallery as one document in the format chosen by the
 * SaveFormat radio command, then may open the result and delete the pages. Checks and dialogs run
 * on the UI thread, and the slow work runs in a background job. The selection is sorted by each
 * file's POSITION session property and resolved against the project page folder. The file is built
 * by ImageMagickUtils with compression and quality taken from preferences. Another save is not
 * started while a job of the "saveJob" family is running or waiting.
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
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

public class MainSaveSelectionHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISourceProviderService sourceProviderService = HandlerUtil
				.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// The rollback state is cleared before anything else, so it is dropped even when the
		// command stops early below.
		ScanProjectAction.clearRollback(sourceProviderService);

		Job[] jobs = Job.getJobManager().find("saveJob");
		// Only the first job found in the family is checked; if it is running or waiting, the
		// command does nothing.
		if ((jobs.length > 0) && ((jobs[0].getState() == Job.RUNNING) || (jobs[0].getState() == Job.WAITING))) {
			return null;
		}

		Object[] files = null;
		ISelectionService selectionService = HandlerUtil.getActiveWorkbenchWindow(event).getSelectionService();
		ISelection selection = null;
		if (selectionService != null) {
			selection = selectionService.getSelection("com.valvalor.scan.app.tab.scan.view.pagelistgallery");
		}
		// The selection is read from the page list gallery view, not from the active part, so the
		// command works whichever view has focus.
		if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			files = structuredSelection.toArray();
		}

		if (files == null || files.length <= 0) {
			return null;
		}

		ICommandService commandService = HandlerUtil.getActiveWorkbenchWindow(event)
				.getService(ICommandService.class);
		String state = (String) commandService.getCommand("com.valvalor.scan.app.tab.scan.command.SaveFormat")
				.getState("org.eclipse.ui.commands.radioState").getValue();
		// Only pdf and tiff can hold several pages; for any other format with two or more pages
		// selected, a warning is shown and nothing is saved.
		if (!state.equals("pdf") && !state.equals("tiff") && files.length > 1) {
			MessageDialog.openWarning(HandlerUtil.getActiveShell(event), Messages.MainSaveSelectionHandler_MSG_TITLE,
					Messages.MainSaveSelectionHandler_MSG_MSG);
			return null;
		}

		FileDialog dialog = new FileDialog(HandlerUtil.getActiveShell(event), SWT.SAVE);
		dialog.setOverwrite(true);
		// The filter is built from the radio state, for example "*.pdf" for the state "pdf".
		dialog.setFilterExtensions(new String[] { "*." + state });
		String saveFileName = dialog.open();

		// A null name means the dialog was cancelled.
		if (saveFileName == null) {
			return null;
		}

		// Génération du document
		final Object[] finalFiles = files;
		final File finalDocumentFile = new File(saveFileName);

		// Sorts in place by page position, so pages go into the document in gallery order. With
		// positions 3 and 1, the page at 1 comes first. A file with no position sorts after one
		// that has a position. Non-IFile elements and read failures compare as equal.
		Arrays.sort(finalFiles, new Comparator<Object>() {
			public int compare(Object e1, Object e2) {
				if (!(e1 instanceof IFile)) {
					return 0;
				}

				if (!(e2 instanceof IFile)) {
					return 0;
				}

				try {
					Integer position1 = (Integer) ((IFile) e1).getSessionProperty(ScanProjectAction.POSITION);
					Integer position2 = (Integer) ((IFile) e2).getSessionProperty(ScanProjectAction.POSITION);
					if (position1 == null || position2 == null) {
						return position1 == null ? (position2 == null ? 0 : 1) : -1;
					}

					return position1.compareTo(position2);
				}
				catch (CoreException ex) {
					Activator.log(IStatus.WARNING, "Unable to get session property", ex);
				}
				return 0;
			}
		});

		String deleteOption = AppPreference.getPreferenceStore().getString("app.save.delete");
		final boolean deletePageValue = "yes".equals(deleteOption);

		String openOption = AppPreference.getPreferenceStore().getString("app.save.open");
		final boolean openValue = "yes".equals(openOption);

		String data = RegisterManager.getData7();
		// Annotation is requested exactly when the register data is null or blank.
		final boolean annotateValue = (data == null || data.trim().length() <= 0);

		// The preference values and the state are captured here on the UI thread and reused inside
		// the job.
		final String finalState = state;

		Job job = new Job(Messages.MainSaveSelectionHandler_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				IPreferenceStore prefStore = AppPreference.getPreferenceStore();
				// One unit covers document creation and one unit covers each page deleted; for
				// example, 3 pages with deletion on give 4 units.
				monitor.beginTask(Messages.MainSaveSelectionHandler_JOB_BEGINTASK,
						(deletePageValue) ? finalFiles.length + 1 : 1);
				monitor.subTask(Messages.MainSaveSelectionHandler_JOB_SUBTASK);
				List<File> files = new ArrayList<File>();
				for (Object file : finalFiles) {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					if (file == null || !(file instanceof IFile)) {
						continue;
					}

					// Each selected element is resolved by name in the current page folder.
					// Elements that are not files, or that have no existing match, are left out of
					// the document.
					IFile sourceFile = (IFile) ScanProjectFactory.getPageFolder().findMember(((IFile) file).getName());
					if (sourceFile == null || !sourceFile.exists()) {
						continue;
					}

					files.add(sourceFile.getLocation().toFile());
				}

				// Nothing to write, so the job ends without creating, opening or deleting
				// anything.
				if (files.isEmpty()) {
					return Status.OK_STATUS;
				}

				if (finalState.equals("tiff")) {
					if (!ImageMagickUtils.createDocumentTiff(annotateValue, prefStore.getString("app.save.tiff.compression"),
							prefStore.getString("app.save.tiff.quality"), files, finalDocumentFile)) {
						// When creation fails, the job ends with OK status and skips opening and
						// deleting, so the pages are kept.
						return Status.OK_STATUS;
					}
				}
				else if (finalState.equals("pdf")) {
					if (!ImageMagickUtils.createDocumentPdf(annotateValue, prefStore.getString("app.save.pdf.compression"),
							prefStore.getString("app.save.pdf.quality"), files, finalDocumentFile)) {
						return Status.OK_STATUS;
					}
				}
				else if (finalState.equals("jpg")) {
					if (!ImageMagickUtils.createDocumentImage(annotateValue, prefStore.getString("app.save.jpg.quality"), files,
							finalDocumentFile)) {
						return Status.OK_STATUS;
					}
				}
				else {
					// Any format other than tiff, pdf or jpg is written with the "default" quality
					// setting.
					if (!ImageMagickUtils.createDocumentImage(annotateValue, "default", files, finalDocumentFile)) {
						return Status.OK_STATUS;
					}
				}

				monitor.worked(1);
				if (openValue && finalDocumentFile.exists()) {
					DocumentUtils.showDocument(finalDocumentFile);
				}

				if (deletePageValue) {
					monitor.setTaskName(Messages.MainSaveSelectionHandler_JOB_DELETE);
					// Deletion walks the original sorted selection, not the resolved list, so it
					// also covers elements that were skipped when building the document.
					for (Object file : finalFiles) {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						if (file != null && file instanceof IFile) {
							ScanProjectAction.deletePage((IFile) file);
						}
						monitor.worked(1);
					}
				}
				monitor.done();
				return Status.OK_STATUS;
			}

			// Puts the job in the "saveJob" family that the lookup at the start of execute
			// searches.
			public boolean belongsTo(Object family) {
				return "saveJob".equals(family);
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Save.png"));
		// The workspace root rule keeps this job from running at the same time as other jobs
		// holding the root or a resource under it, such as the scan job.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();

		return null;
	}
}
