/*
 * Publishes six string variables to the Eclipse workbench: the scanner name, interface mode, paper
 * format, paper source, pixel type and resolution, and keeps them in step with the radio states of
 * six commands. The constructor and refreshScannerSelection read those radio states and check the
 * scanner name against ScannerAction.getScanners. When the name or a setting is invalid, they
 * write corrected values back to the commands and fire source changes. A change of scanner runs
 * initialiseScannerSettings, which fits each setting to what that scanner reports, with defaults
 * when it reports nothing. The other setters only store the value and fire an event when it
 * changes.
 */
package com.valvalor.scan.app.tab.scan.provider;

import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.model.data.ScannerDataTools;
import com.valvalor.generic.tools.scanner.model.data.ScannerInterface;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerTwain;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.scan.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RadioState;

public class ScannerSourceProvider extends AbstractSourceProvider {
	/**
	 * Upper bound, compared with ScannerDataTools.getResolutionValue, for the resolutions offered
	 * by a TWAIN scanner that is not transferring to a file.
	 */
	private static final double MAX_MEMORY_RESOLUTION = 300D;

	/**
	 * Variable names for the values this provider publishes; getProvidedSourceNames,
	 * getCurrentState and every fireSourceChanged call use these same keys.
	 */
	public static final String ACTIVE_SCANNER_NAME = "com.valvalor.scan.app.tab.scan.variable.ActiveScannerName"; //$NON-NLS-1$

	public static final String ACTIVE_SCANNER_INTERFACE = "com.valvalor.scan.app.tab.scan.variable.ActiveScannerInterface"; //$NON-NLS-1$

	public static final String ACTIVE_SCANNER_FORMAT = "com.valvalor.scan.app.tab.scan.variable.ActiveScannerFormat"; //$NON-NLS-1$

	public static final String ACTIVE_SCANNER_SOURCE = "com.valvalor.scan.app.tab.scan.variable.ActiveScannerSource"; //$NON-NLS-1$

	public static final String ACTIVE_SCANNER_COLOR = "com.valvalor.scan.app.tab.scan.variable.ActiveScannerColor"; //$NON-NLS-1$

	public static final String ACTIVE_SCANNER_DPI = "com.valvalor.scan.app.tab.scan.variable.ActiveScannerDpi"; //$NON-NLS-1$

	/**
	 * The normal state is that there will be an active scanner (menu).
	 */
	private String activeScannerName = "empty"; // $NON-NLS-1$

	/**
	 * The initial values are replaced when the constructor runs refreshScannerSelection;
	 * "interactif" and "automatic" are the only interface values the code accepts as valid.
	 */
	private String activeScannerInterface = "interactif"; //$NON-NLS-1$

	/**
	 * The default here is "MAX", while initialiseScannerSettings falls back to "A4" when no
	 * scanner is found.
	 */
	private String activeScannerFormat = "MAX"; //$NON-NLS-1$

	private String activeScannerSource = "FLAT"; //$NON-NLS-1$

	private String activeScannerColor = "COLOR_RGB"; //$NON-NLS-1$

	private String activeScannerDpi = "DPI_200"; //$NON-NLS-1$

	public ScannerSourceProvider() {
		// Reads the command service right away, so the workbench must be running when this
		// provider is created.
		refreshScannerSelection();
	}

	/**
	 * Initialise the active scanner using the command's current state.
	 */
	public void refreshScannerSelection() {
		ICommandService commandService = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		Command scannerCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerName"); //$NON-NLS-1$
		Command interfaceCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerInterface"); //$NON-NLS-1$
		Command formatCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerFormat"); //$NON-NLS-1$
		Command sourceCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerSource"); //$NON-NLS-1$
		Command colorCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerColor"); //$NON-NLS-1$
		Command dpiCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerDpi"); //$NON-NLS-1$

		// Each command must carry a radio state whose value is a String; the values are enum
		// constant names or, for the scanner command, a scanner name.
		String defaultScanner = (String) scannerCommand.getState(RadioState.STATE_ID).getValue();
		String defaultInterface = (String) interfaceCommand.getState(RadioState.STATE_ID).getValue();
		String defaultFormat = (String) formatCommand.getState(RadioState.STATE_ID).getValue();
		String defaultSource = (String) sourceCommand.getState(RadioState.STATE_ID).getValue();
		String defaultColor = (String) colorCommand.getState(RadioState.STATE_ID).getValue();
		String defaultDpi = (String) dpiCommand.getState(RadioState.STATE_ID).getValue();

		/* Check if data is always valid */
		String newScanner = defaultScanner;
		Scanner[] scanners = ScannerAction.getScanners();
		// "empty" marks that no scanner is selected. Examples: stored "empty" with scanners [A, B]
		// gives A; stored "X" not in that list gives A; no scanners at all gives "empty".
		if ("empty".equals(newScanner)) { //$NON-NLS-1$
			// on essaye de basculer sur le premier scanner s'il y en a un
			if (scanners.length > 0) {
				newScanner = scanners[0].getName();
			}
		} else if (scanners.length > 0) {
			boolean exist = false;
			for (Scanner scanner : scanners) {
				if (newScanner.equals(scanner.getName())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				newScanner = scanners[0].getName();
			}
		} else {
			// With no scanner detected, even a name that was stored earlier drops back to "empty".
			newScanner = "empty";
		}

		// The fields are assigned before the early return below, so getCurrentState matches the
		// command states even when nothing needs correcting.
		activeScannerName = newScanner;
		activeScannerInterface = defaultInterface;
		activeScannerFormat = defaultFormat;
		activeScannerSource = defaultSource;
		activeScannerColor = defaultColor;
		activeScannerDpi = defaultDpi;

		boolean needUpdate = false;
		// Only the interface, colour and dpi are checked here; format and source are only
		// re-fitted inside initialiseScannerSettings, which runs only when this check or the name
		// check calls for an update.
		if (!"interactif".equals(activeScannerInterface) && !"automatic".equals(activeScannerInterface)) {
			needUpdate = true;
		}
		try {
			// valueOf is used only as a validity test; an unknown constant name throws
			// IllegalArgumentException and the result is discarded.
			ScannerPixelType.valueOf(activeScannerColor);
		} catch (IllegalArgumentException iae) {
			needUpdate = true;
		}
		try {
			ScannerResolution.valueOf(activeScannerDpi);
		} catch (IllegalArgumentException iae) {
			needUpdate = true;
		}

		// Example: the command holds "A", A is detected, and the interface is "automatic", the
		// colour "GRAY" and the dpi "DPI_300". Everything is valid, so no radio state is written
		// and no event fires.
		if (defaultScanner.equals(newScanner) && !needUpdate) {
			return;
		}

		try {
			// The radio state is written before the event fires, so handlers that read the command
			// state see the same value as the variable.
			HandlerUtil.updateRadioState(scannerCommand, newScanner);
		} catch (ExecutionException e) {
			Activator.log(Status.WARNING, "Unable to update active scanner", e); //$NON-NLS-1$
		}
		fireSourceChanged(0, ACTIVE_SCANNER_NAME, newScanner);

		// A replacement scanner may not support the stored settings, so each one is re-fitted and
		// published.
		initialiseScannerSettings();
	}

	public void dispose() {
		// Nothing to be done
	}

	/** Positionne les parametrez de scan a un etat pour un scanner precis */
	private void initialiseScannerSettings() {
		ICommandService commandService = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		Command interfaceCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerInterface"); //$NON-NLS-1$
		Command formatCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerFormat"); //$NON-NLS-1$
		Command sourceCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerSource"); //$NON-NLS-1$
		Command colorCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerColor"); //$NON-NLS-1$
		Command dpiCommand = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerDpi"); //$NON-NLS-1$

		Scanner scanner = null;
		// When getScanner finds nothing for the name, or the name is "empty", scanner stays null
		// and the fixed defaults below are used.
		if (!activeScannerName.equals("empty")) { //$NON-NLS-1$
			scanner = ScannerAction.getScanner(activeScannerName);
		}
		if (scanner == null) {
			activeScannerInterface = "interactif"; //$NON-NLS-1$
			activeScannerFormat = "A4"; //$NON-NLS-1$
			activeScannerSource = "FLAT"; //$NON-NLS-1$
			activeScannerColor = "COLOR_RGB"; //$NON-NLS-1$
			activeScannerDpi = "DPI_200"; //$NON-NLS-1$
		} else {
			// Each helper reads and may overwrite only its own field, so the order of these five
			// calls does not change the result.
			initialiseScannerSettingsInterface(scanner);
			initialiseScannerSettingsFormat(scanner);
			initialiseScannerSettingsSource(scanner);
			initialiseScannerSettingsColor(scanner);
			initialiseScannerSettingsDpi(scanner);
		}

		// All five settings get their radio state written and an event fired, even when unchanged;
		// a failed radio update is only logged as a warning and the event still fires.
		try {
			HandlerUtil.updateRadioState(interfaceCommand, activeScannerInterface);
		} catch (ExecutionException e) {
			Activator.log(Status.WARNING, "Unable to update active interface mode", e); //$NON-NLS-1$
		}
		fireSourceChanged(0, ACTIVE_SCANNER_INTERFACE, activeScannerInterface);
		try {
			HandlerUtil.updateRadioState(formatCommand, activeScannerFormat);
		} catch (ExecutionException e) {
			Activator.log(Status.WARNING, "Unable to update active format mode", e); //$NON-NLS-1$
		}
		fireSourceChanged(0, ACTIVE_SCANNER_FORMAT, activeScannerFormat);
		try {
			HandlerUtil.updateRadioState(sourceCommand, activeScannerSource);
		} catch (ExecutionException e) {
			Activator.log(Status.WARNING, "Unable to update active source mode", e); //$NON-NLS-1$
		}
		fireSourceChanged(0, ACTIVE_SCANNER_SOURCE, activeScannerSource);
		try {
			HandlerUtil.updateRadioState(colorCommand, activeScannerColor);
		} catch (ExecutionException e) {
			Activator.log(Status.WARNING, "Unable to update active color mode", e); //$NON-NLS-1$
		}
		fireSourceChanged(0, ACTIVE_SCANNER_COLOR, activeScannerColor);
		try {
			HandlerUtil.updateRadioState(dpiCommand, activeScannerDpi);
		} catch (ExecutionException e) {
			Activator.log(Status.WARNING, "Unable to update active dpi mode", e); //$NON-NLS-1$
		}
		fireSourceChanged(0, ACTIVE_SCANNER_DPI, activeScannerDpi);
	}

	private void initialiseScannerSettingsInterface(Scanner scanner) {
		// SHOW_MODE backs the "interactif" value and HIDE_MODE backs "automatic".
		boolean supportInteractif = scanner.getSupportedScannerInterface().contains(ScannerInterface.SHOW_MODE);
		boolean supportAutomatic = scanner.getSupportedScannerInterface().contains(ScannerInterface.HIDE_MODE);

		// A current choice that the scanner supports is kept as it is.
		if (supportInteractif && "interactif".equals(activeScannerInterface)) {
			return;
		}
		if (supportAutomatic && "automatic".equals(activeScannerInterface)) {
			return;
		}

		// Every branch but one gives "interactif"; only a scanner that supports HIDE_MODE alone
		// switches to "automatic", for example from a stored "interactif".
		if (!supportInteractif && !supportAutomatic) {
			activeScannerInterface = "interactif";
		} else if (supportInteractif && supportAutomatic) {
			// on laisse l'utilisateur est maitre de son choix tant que cela est possible
			activeScannerInterface = "interactif";
		} else if (supportInteractif) {
			activeScannerInterface = "interactif";
		} else if (supportAutomatic) {
			activeScannerInterface = "automatic";
		} else {
			activeScannerInterface = "interactif";
		}
	}
	private void initialiseScannerSettingsFormat(Scanner scanner) {
		ScannerPaperSize activePaperSize = null;
		try {
			// An unknown format name becomes A4 without checking whether this scanner supports A4.
			activePaperSize = ScannerPaperSize.valueOf(activeScannerFormat);
		} catch (IllegalArgumentException iae) {
			// Nothing to do
		}

		if (activePaperSize == null) {
			activeScannerFormat = ScannerPaperSize.A4.toString();
			return;
		}

		List<ScannerPaperSize> list = scanner.getSupportedScannerPaperSize();
		// A scanner that lists no sizes is treated as supporting these five standard sizes.
		// Example: with supported [USLETTER, USLEGAL] and current A4, the result is USLETTER
		// through list.get(0).
		if (list.isEmpty()) {
			list = new ArrayList<ScannerPaperSize>();
			list.add(ScannerPaperSize.MAX);
			list.add(ScannerPaperSize.A4);
			list.add(ScannerPaperSize.A5);
			list.add(ScannerPaperSize.USLETTER);
			list.add(ScannerPaperSize.USLEGAL);
		}

		if (list.contains(activePaperSize)) {
			return;
		}

		if (list.contains(ScannerPaperSize.A4)) {
			activeScannerFormat = ScannerPaperSize.A4.toString();
		} else {
			// The list cannot be empty here, because an empty list was replaced above.
			activeScannerFormat = list.get(0).toString();
		}
	}

	private void initialiseScannerSettingsSource(Scanner scanner) {
		ScannerPaperSource activePaperSource = null;
		try {
			activePaperSource = ScannerPaperSource.valueOf(activeScannerSource);
		} catch (IllegalArgumentException iae) {
			// Nothing to do
		}

		if (activePaperSource == null) {
			activeScannerSource = ScannerPaperSource.FLAT.toString();
			return;
		}

		List<ScannerPaperSource> list = scanner.getSupportedScannerPaperSource();
		// A scanner that lists no sources is treated as flatbed only.
		if (list.isEmpty()) {
			list = new ArrayList<ScannerPaperSource>();
			list.add(ScannerPaperSource.FLAT);
		}

		if (list.contains(activePaperSource)) {
			return;
		}

		// Fallback order is AUTO, then FLAT, then the first listed source. Example: with supported
		// [FLAT] and current AUTO, the result is FLAT.
		if (list.contains(ScannerPaperSource.AUTO)) {
			activeScannerSource = ScannerPaperSource.AUTO.toString();
		} else if (list.contains(ScannerPaperSource.FLAT)) {
			activeScannerSource = ScannerPaperSource.FLAT.toString();
		} else {
			activeScannerSource = list.get(0).toString();
		}
	}

	private void initialiseScannerSettingsColor(Scanner scanner) {
		ScannerPixelType activeColor = null;
		try {
			activeColor = ScannerPixelType.valueOf(activeScannerColor);
		} catch (IllegalArgumentException iae) {
			// Nothing to do
		}

		if (activeColor == null) {
			activeScannerColor = ScannerPixelType.COLOR_RGB.toString();
			return;
		}

		List<ScannerPixelType> list = scanner.getSupportedScannerPixelType();
		if (list.isEmpty()) {
			list = new ArrayList<ScannerPixelType>();
			list.add(ScannerPixelType.COLOR_RGB);
		}

		if (list.contains(activeColor)) {
			return;
		}

		// Fallback order is COLOR_RGB, then GRAY, then the first listed pixel type.
		if (list.contains(ScannerPixelType.COLOR_RGB)) {
			activeScannerColor = ScannerPixelType.COLOR_RGB.toString();
		} else if (list.contains(ScannerPixelType.GRAY)) {
			activeScannerColor = ScannerPixelType.GRAY.toString();
		} else {
			activeScannerColor = list.get(0).toString();
		}
	}

	private void initialiseScannerSettingsDpi(Scanner scanner) {
		ScannerResolution activeDpi = null;
		try {
			activeDpi = ScannerResolution.valueOf(activeScannerDpi);
		} catch (IllegalArgumentException iae) {
			// Nothing to do
		}

		if (activeDpi == null) {
			activeScannerDpi = ScannerResolution.DPI_200.toString();
			return;
		}

		List<ScannerResolution> supportedList = scanner.getSupportedScannerResolution();
		/*
		 * Certaine resolution sont trop grandes pour etre gere en memoire on va donc eliminer les resolution trop haute
		 * que le mode en memoire ne peut pas gerer
		 */
		List<ScannerResolution> list;
		// For TWAIN, resolutions are filtered unless the "app.scan.transfert" preference is "file"
		// and the scanner lists at least one file transfer type. The test is <=, so a value of 300
		// stays and a value of 600 is removed.
		if (scanner instanceof ScannerTwain) {
			IPreferenceStore appPreference = AppPreference.getPreferenceStore();
			if (!"file".equals(appPreference.getString("app.scan.transfert")) //$NON-NLS-1$ //$NON-NLS-2$
					|| scanner.getSupportedScannerTransferFileType().isEmpty()) {
				list = new ArrayList<ScannerResolution>();
				for (ScannerResolution resolution : supportedList) {
					double val = ScannerDataTools.getResolutionValue(resolution);
					if (val <= MAX_MEMORY_RESOLUTION) {
						list.add(resolution);
					}
				}
			} else {
				list = supportedList;
			}
		} else {
			list = supportedList;
		}
		// Used when the scanner reports no resolutions or the filter removed them all; four
		// standard resolutions are then assumed.
		if (list.isEmpty()) {
			list = new ArrayList<ScannerResolution>();
			list.add(ScannerResolution.DPI_100);
			list.add(ScannerResolution.DPI_150);
			list.add(ScannerResolution.DPI_200);
			list.add(ScannerResolution.DPI_300);
		}

		if (list.contains(activeDpi)) {
			return;
		}

		// DPI_200 is preferred, otherwise the first resolution that is left.
		if (list.contains(ScannerResolution.DPI_200)) {
			activeScannerDpi = ScannerResolution.DPI_200.toString();
		} else {
			activeScannerDpi = list.get(0).toString();
		}
	}

	public String[] getProvidedSourceNames() {
		// Must name the same six keys that getCurrentState maps and that the events use.
		return new String[] { ScannerSourceProvider.ACTIVE_SCANNER_NAME, ScannerSourceProvider.ACTIVE_SCANNER_INTERFACE,
				ScannerSourceProvider.ACTIVE_SCANNER_FORMAT, ScannerSourceProvider.ACTIVE_SCANNER_SOURCE,
				ScannerSourceProvider.ACTIVE_SCANNER_COLOR, ScannerSourceProvider.ACTIVE_SCANNER_DPI };
	}

	public Map getCurrentState() {
		// A new map is built on each call from the current field values.
		Map currentState = new HashMap();
		currentState.put(ACTIVE_SCANNER_NAME, activeScannerName);
		currentState.put(ACTIVE_SCANNER_INTERFACE, activeScannerInterface);
		currentState.put(ACTIVE_SCANNER_FORMAT, activeScannerFormat);
		currentState.put(ACTIVE_SCANNER_SOURCE, activeScannerSource);
		currentState.put(ACTIVE_SCANNER_COLOR, activeScannerColor);
		currentState.put(ACTIVE_SCANNER_DPI, activeScannerDpi);
		return currentState;
	}

	/** Remplace le scanner courant. */
	public void setActiveScanner(String scannerName) {
		if (activeScannerName.equals(scannerName)) {
			return;
		}
		// The name is not checked against the detected scanners; initialiseScannerSettings uses
		// the defaults when it cannot find that scanner. Unlike refreshScannerSelection, the
		// scanner command's radio state is not written here.
		activeScannerName = scannerName;
		fireSourceChanged(0, ACTIVE_SCANNER_NAME, activeScannerName);

		initialiseScannerSettings();
	}

	/** Remplace l'interface scanner courant. */
	public void setActiveInterface(String scannerInterface) {
		if (activeScannerInterface.equals(scannerInterface)) {
			return;
		}
		// The value is stored without checking it against the scanner's support and without
		// writing the command's radio state; the other setters below follow the same pattern.
		activeScannerInterface = scannerInterface;
		fireSourceChanged(0, ACTIVE_SCANNER_INTERFACE, activeScannerInterface);
	}

	/** Remplace le format scanner courant. */
	public void setActiveFormat(String scannerFormat) {
		if (activeScannerFormat.equals(scannerFormat)) {
			return;
		}
		activeScannerFormat = scannerFormat;
		fireSourceChanged(0, ACTIVE_SCANNER_FORMAT, activeScannerFormat);
	}

	/** Remplace la source scanner courant. */
	public void setActiveSource(String scannerSource) {
		if (activeScannerSource.equals(scannerSource)) {
			return;
		}
		activeScannerSource = scannerSource;
		fireSourceChanged(0, ACTIVE_SCANNER_SOURCE, activeScannerSource);
	}

	/** Remplace la couleur scanner courant. */
	public void setActiveColor(String scannerColor) {
		if (activeScannerColor.equals(scannerColor)) {
			return;
		}
		activeScannerColor = scannerColor;
		fireSourceChanged(0, ACTIVE_SCANNER_COLOR, activeScannerColor);
	}

	/** Remplace la dpi scanner courant. */
	public void setActiveDpi(String scannerDpi) {
		if (activeScannerDpi.equals(scannerDpi)) {
			return;
		}
		activeScannerDpi = scannerDpi;
		fireSourceChanged(0, ACTIVE_SCANNER_DPI, activeScannerDpi);
	}
}
