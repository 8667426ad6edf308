/*
 * Shows the result of a version check in a resizable title-area dialog with a single OK button. A
 * non-null versionInformation gives a highlighted new-version notice and the message at index 2.
 * It also gives a hyperlink that puts index 0 into its label, opens the address at index 1, then
 * closes the dialog and the workbench. A null array gives only an up-to-date notice. When
 * showToggle is set, a checkbox writes the app.verify.version preference as soon as it changes.
 */
package com.valvalor.scan.app.tab.info.version;

import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.info.Activator;
import com.valvalor.scan.app.tab.info.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Display a box to check or start up for a new on line version.
 */
public class VersionUpdateDialog extends TitleAreaDialog {
	/**
	 * Null, or an array read at indexes 0, 1 and 2, so a non-null array needs at least three
	 * entries; it is not changed after construction.
	 */
	String[] versionInformation;
	/**
	 * Decides whether the checkbox that switches the version check between "none" and "startup" is
	 * shown.
	 */
	boolean showToggle;
	
	/**
	 * @param parentShell
	 * @param versionInformation new version, download url and licence message, or null
	 * @param showToggle
	 */
	public VersionUpdateDialog(Shell parentShell, String[] versionInformation, boolean showToggle) {
		super(parentShell);
		this.versionInformation = versionInformation;
		this.showToggle = showToggle;
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// setDefaultImage is a static JFace Window setting, so it sets the default image for
		// windows created afterwards, not only for this dialog.
		setDefaultImage(Activator.getImage("icons/16/Web_Update.png")); //$NON-NLS-1$
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A single OK button, marked as default, is the only button in the bar.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		getShell().setText(Messages.VersionUpdateDialog_TITLE);
		// The same text is used for both the shell title and the title area.
		setTitle(Messages.VersionUpdateDialog_TITLE);
		setMessage(Messages.VersionUpdateDialog_MESSAGE);
		return contents;
	}

	/**
	 * Create the dialog area with the version information. 
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		final FormToolkit toolkit = new FormToolkit(composite.getDisplay());
		// The toolkit's colours and fonts go with the dialog.
		composite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		
		final Form form = toolkit.createForm(composite);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.decorateFormHeading(form);
		
		Composite formBody = form.getBody();
		// A single column, so labels, link and checkbox stack vertically.
		formBody.setLayout(new GridLayout(1, true));

		/* -- Spacer */
		Label label = toolkit.createLabel(formBody, "", SWT.WRAP | SWT.CENTER); //$NON-NLS-1$
		// This spacer and the one after the branch both grab extra vertical space, so they share
		// it and keep the content between them centred.
		label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,true, 1, 1));
		
		/* --- New Version */
		if(versionInformation!=null) {
			label = toolkit.createLabel(formBody, Messages.VersionUpdateDialog_NEW_VERSION, SWT.WRAP | SWT.CENTER);
			// Uses the forms colour registered under the title key so the notice stands out like a
			// heading.
			label.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE")); //$NON-NLS-1$
			label.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, true,false, 1, 1));
			
			// Index 2 is the licence message shown under the notice.
			label = toolkit.createLabel(formBody, versionInformation[2], SWT.WRAP | SWT.CENTER);
			label.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, true,false, 1, 1));
			
			label = toolkit.createLabel(formBody, "", SWT.WRAP | SWT.CENTER); //$NON-NLS-1$
			// A third expanding spacer, only in this branch, separates the message from the
			// download link.
			label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,true, 1, 1));

			// NLS.bind puts versionInformation[0] into the placeholder of the download message.
			Hyperlink downLoad = toolkit.createHyperlink(formBody, 
					NLS.bind(Messages.VersionUpdateDialog_DOWNLOAD, versionInformation[0]), 
					SWT.WRAP);
			downLoad.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, true,false, 1, 1));
			downLoad.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					try {
						// Opens the address at index 1 with the operating system's associated
						// program. An exception is logged as a warning and does not stop the steps
						// below.
						Program.launch(versionInformation[1]);
					} catch (Exception e1) {
						Activator.log(IStatus.WARNING, "http command not found", e1); //$NON-NLS-1$
					}
					close();
					// After the dialog closes, the whole workbench is closed as well, even when
					// the launch threw.
					PlatformUI.getWorkbench().close();
				}
			});
		/* --- No New Version */
		} else {
			label = toolkit.createLabel(formBody, Messages.VersionUpdateDialog_UPTODATE_VERSION, SWT.WRAP | SWT.CENTER);
			label.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE")); //$NON-NLS-1$
			label.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, true,false, 1, 1));
		}
		
		/* --- Spacer */
		label = toolkit.createLabel(formBody, "", SWT.WRAP | SWT.CENTER); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,true, 1, 1));
		
		/* --- Check */
		if(showToggle) {
			// Starts unchecked. Checking it writes "none" to app.verify.version, and unchecking it
			// writes "startup" back.
			final Button toggleButton = toolkit.createButton(formBody, Messages.VersionUpdateDialog_TOGGLE_MSG, SWT.CHECK | SWT.LEFT);
			toggleButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			toggleButton.setSelection(false);
			toggleButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean toggleState = toggleButton.getSelection();
					IPreferenceStore appPreference = AppPreference.getPreferenceStore();
					if(toggleState) {
						appPreference.setValue("app.verify.version", "none"); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						appPreference.setValue("app.verify.version", "startup"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			});
		}
			
		/* --- Separator */
		Label titleBarSeparator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		// Full-width separator under the form, above the OK button bar.
		titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return composite;
	}
}
