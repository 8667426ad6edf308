/*
 * Starts a scan with the scanner chosen in the ScannerName radio command, writing pages into the
 * project page folder from a background job. In interactive mode, the scanner settings are left to
 * the interactive settings object. Otherwise, paper size, source, color and resolution are read
 * from four radio commands. For a TWAIN scanner that is not transferring through files, the
 * resolution is capped. Indicator mode, transfer mode and output format come from preferences in
 * both modes. Pages and errors reach the UI through a MainScanHandlerCallback built inside the
 * job.
 */
package com.valvalor.scan.app.tab.scan.handler;

import com.valvalor.generic.tools.scanner.action.IScannerCallback;
import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.model.data.ScannerDataTools;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettings;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettingsAutomatic;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettingsInteractif;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerTwain;
import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;
import com.valvalor.scan.app.tab.scan.action.ScanProjectAction;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

public class MainScanHandler extends AbstractHandler {
	/**
	 * Highest resolution value kept for a TWAIN scan that cannot transfer through files; anything
	 * above it is replaced by DPI_200.
	 */
	private final static double MAX_MEMORY_RESOLUTION = 300;

	public MainScanHandler() {
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		ISourceProviderService sourceProviderService = HandlerUtil
				.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		ScanProjectAction.clearRollback(sourceProviderService);

		Job[] jobs = Job.getJobManager().find("scanJob");
		// Only the first job in the "scanJob" family is checked; if it is running or waiting, a
		// second scan is not started.
		if ((jobs.length > 0) && ((jobs[0].getState() == Job.RUNNING) || (jobs[0].getState() == Job.WAITING))) {
			return null;
		}

		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		String scannerName = (String) commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerName")
				.getState("org.eclipse.ui.commands.radioState").getValue();

		// A radio state of "empty" ends the command without scanning.
		if ("empty".equals(scannerName)) {
			return null;
		}

		Scanner scanner = ScannerAction.getScanner(scannerName);
		if (scanner == null) {
			return null;
		}

		IPreferenceStore appPreference = AppPreference.getPreferenceStore();
		// File transfer counts as enabled only when the transfer preference is exactly "file".
		boolean transferFileEnable = "file".equals(appPreference.getString("app.scan.transfert"));

		String state = (String) commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerInterface")
				.getState("org.eclipse.ui.commands.radioState").getValue();

		final ScannerSettings setting;
		// Only the exact state "interactif" selects interactive settings; any other value,
		// including null, uses the automatic settings built from the radio states.
		if ("interactif".equals(state)) {
			setting = new ScannerSettingsInteractif();
		}
		else {
			setting = new ScannerSettingsAutomatic();
			String scannerFormatState = (String) commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerFormat")
					.getState("org.eclipse.ui.commands.radioState").getValue();
			String scannerSourceState = (String) commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerSource")
					.getState("org.eclipse.ui.commands.radioState").getValue();
			String scannerColorState = (String) commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerColor")
					.getState("org.eclipse.ui.commands.radioState").getValue();
			String scannerDpiState = (String) commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerDpi")
					.getState("org.eclipse.ui.commands.radioState").getValue();

			// Each radio state is turned into an enum constant by valueOf. A null state leaves
			// that property untouched, and a string with no matching constant throws
			// IllegalArgumentException.
			if (scannerFormatState != null) {
				((ScannerSettingsAutomatic) setting).setPaperSize(ScannerPaperSize.valueOf(scannerFormatState));
			}

			if (scannerSourceState != null) {
				((ScannerSettingsAutomatic) setting).setPaperSource(ScannerPaperSource.valueOf(scannerSourceState));
			}

			if (scannerColorState != null) {
				((ScannerSettingsAutomatic) setting).setPixelType(ScannerPixelType.valueOf(scannerColorState));
			}

			if (scannerDpiState != null) {
				ScannerResolution resolution = ScannerResolution.valueOf(scannerDpiState);

				// The cap applies only to TWAIN scanners, and only when file transfer is off or
				// the scanner lists no supported file transfer types. For example, a resolution
				// whose value is 600 is over 300 and becomes DPI_200, while one at 300 is kept.
				if (scanner instanceof ScannerTwain && (!transferFileEnable || scanner.getSupportedScannerTransferFileType().isEmpty())) {
					double dpi = ScannerDataTools.getResolutionValue(resolution);
					if (dpi > MAX_MEMORY_RESOLUTION) {
						resolution = ScannerResolution.DPI_200;
					}
				}
				((ScannerSettingsAutomatic) setting).setResolution(resolution);
			}
		}

		// These three preferences are applied to both the interactive and the automatic settings.
		setting.setIndicatorsMode(appPreference.getString("app.scan.indicator"));
		setting.setTransferMode(appPreference.getString("app.scan.transfert"));
		setting.setOutputFormat(appPreference.getString("app.pages.temp.format"));

		// The page folder location is resolved once here, before the job is scheduled.
		final File savingPath = ScanProjectFactory.getPageFolder().getLocation().toFile();

		Job job = new Job(Messages.MainScanHandler_TASK) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// A total of -1 makes the progress indeterminate, since the number of pages is not
				// known in advance.
				monitor.beginTask(Messages.MainScanHandler_TASK, -1);
				monitor.subTask(Messages.MainScanHandler_WAIT);
				// The callback gets this job's monitor, so cancelling the job is seen by addPage.
				IScannerCallback callback = new MainScanHandlerCallback(HandlerUtil.getActiveShell(event), monitor);
				ScannerAction.scan(scannerName, setting, savingPath, false, callback);
				monitor.done();
				// The job status is OK whatever the scan does; the callback is the route through
				// which messages and pages reach the UI and the project.
				return Status.OK_STATUS;
			}

			public boolean belongsTo(Object family) {
				return "scanJob".equals(family);
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		job.setProperty(IProgressConstants.ICON_PROPERTY, Activator.getImageDescriptor("icons/32/Action_Scan.png"));
		// The workspace root rule keeps the scan from running at the same time as the save job,
		// which holds the same rule.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();

		return null;

	}
}
