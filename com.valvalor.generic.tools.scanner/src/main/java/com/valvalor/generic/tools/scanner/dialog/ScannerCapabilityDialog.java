/*
 * Lists the saved scanners in a read-only combo and, on each selection, opens that scanner through
 * a SANE or TWAIN capability object and writes what it reports as lines of text. At most one
 * capability is open at a time: showCapability closes the previous one before opening the next,
 * and close releases the last before the shell goes away. The scanner list is taken once, when the
 * dialog area is built.
 */
package com.valvalor.generic.tools.scanner.dialog;

import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.Messages;
import com.valvalor.generic.tools.scanner.action.IScannerCapability;
import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.action.internal.ScannerSaneCapability;
import com.valvalor.generic.tools.scanner.action.internal.ScannerTwainCapability;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSane;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerTwain;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows what a found scanner, chosen in the dialog, reports of its capabilities. The scanner is
 * closed when another is chosen and when the dialog closes.
 */
public class ScannerCapabilityDialog extends Dialog {

	private Combo scannerCombo;
	private Text capabilityText;
	/**
	 * Index-aligned with the combo items, since both are filled in the same loop; the selection
	 * index picks the scanner.
	 */
	private Scanner[] scanners;
	/**
	 * The scanner currently open for reading, or null when none is.
	 */
	private IScannerCapability capability;

	public ScannerCapabilityDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ScannerCapabilityDialog_TITLE);
		// Starting size only; the RESIZE style set in the constructor lets the user change it.
		shell.setSize(600, 500);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button, marked as default; the dialog offers no cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Two columns: label and combo share the first row, and the text area spans both below.
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText(Messages.ScannerCapabilityDialog_SCANNER);
		scannerCombo = new Combo(composite, SWT.READ_ONLY);
		scannerCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A snapshot: a later reload in ScannerAction does not show here until the dialog is
		// reopened.
		scanners = ScannerAction.getScanners();
		for (Scanner scanner : scanners) {
			scannerCombo.add(scanner.getName());
		}
		capabilityText = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		capabilityText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		scannerCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				showCapability(scanners[scannerCombo.getSelectionIndex()]);
			}
		});
		return composite;
	}

	private void showCapability(Scanner scanner) {
		// Releases the previous scanner first, so a new choice never leaves two open.
		closeScanner();
		StringBuilder text = new StringBuilder();
		try {
			if (scanner instanceof ScannerSane) {
				capability = new ScannerSaneCapability((ScannerSane) scanner);
			} else if (scanner instanceof ScannerTwain) {
				capability = new ScannerTwainCapability((ScannerTwain) scanner);
			}
			// A scanner of neither type leaves capability null, since closeScanner just cleared
			// it, and the text area is emptied.
			if (capability != null) {
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_SIZES, Arrays.toString(capability.getSupportedSizes()));
				line(text, Messages.ScannerCapabilityDialog_DEFAULT_SIZE, capability.getDefaultSupportedSize());
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_PIXEL_TYPES, Arrays.toString(capability.getSupportedPixelType()));
				line(text, Messages.ScannerCapabilityDialog_DEFAULT_PIXEL_TYPE, capability.getDefaultPixelType());
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_UNITS, Arrays.toString(capability.getSupportedUnits()));
				line(text, Messages.ScannerCapabilityDialog_UNITS, capability.getUnits());
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_RESOLUTIONS, Arrays.toString(capability.getSupportedResolution()));
				line(text, Messages.ScannerCapabilityDialog_DEFAULT_RESOLUTION, Double.toString(capability.getDefaultResolution()));
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_TRANSFERS, Arrays.toString(capability.getSupportedTransferMech()));
				line(text, Messages.ScannerCapabilityDialog_DEFAULT_TRANSFER, capability.getDefaultTransferMech());
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_FILE_FORMATS, Arrays.toString(capability.getSupportedImageFileFormat()));
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_SOURCES, Arrays.toString(capability.getSupportedSource()));
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_DUPLEX, Arrays.toString(capability.getSupportedDuplex()));
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_JOB_CONTROL, Arrays.toString(capability.getSupportedJobControl()));
				line(text, Messages.ScannerCapabilityDialog_SUPPORTED_OPTIMIZATION, Arrays.toString(capability.getSupportedOptimization()));
			}
		} catch (Exception e) {
			// Catches failures from opening the scanner or from any getter; lines already written
			// stay, followed by the offline message. If a getter failed, capability stays set and
			// is closed on the next selection or on close.
			Activator.log(IStatus.WARNING, "Unable to read the capabilities of <" + scanner + ">", e);
			text.append(Messages.ScannerAction_SCANNER_OFFLINE);
		}
		capabilityText.setText(text.toString());
	}

	private static void line(StringBuilder text, String name, String value) {
		// Writes name, colon and value on one line; a null value appears as "null", as
		// Arrays.toString also gives for a null array.
		text.append(name).append(": ").append(value).append('\n');
	}

	private void closeScanner() {
		if (capability != null) {
			capability.closeScanner();
			capability = null;
		}
	}

	public boolean close() {
		// Runs for OK and for closing the window, so the scanner is released before the shell is
		// disposed.
		closeScanner();
		return super.close();
	}
}
