/*
 * Shows a resizable title-area dialog with a logo beside a vertical column of buy, register and
 * close buttons, which take the place of the standard button bar. Buy and register each run a
 * workbench command through the handler service and then close the dialog, whether or not the
 * command ran. Close only closes it. createContents sets the shell text, title and message after
 * the widgets exist.
 */
package com.valvalor.scan.app.tab.info.trial;

import com.valvalor.scan.app.tab.info.Activator;
import com.valvalor.scan.app.tab.info.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Display a trial dialog.
 */
public class VersionTrialDialog extends TitleAreaDialog {

	/**
	 * @param parentShell
	 */
	public VersionTrialDialog(Shell parentShell) {
		super(parentShell);
		// Adds RESIZE to the inherited shell style so the user can resize the window.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Left empty so the standard button bar gets no OK or Cancel buttons; the dialog is dismissed
	 * through its own buttons or the window controls.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}

	@Override
	protected Control createContents(Composite parent) {
		// The title and message are set after super.createContents because the title area widgets
		// exist only once it returns.
		Control contents = super.createContents(parent);
		getShell().setText(Messages.VersionTrialDialog_SHELL_TITLE);
		setTitle(Messages.VersionTrialDialog_TITLE);
		setMessage(Messages.VersionTrialDialog_MESSAGE);
		return contents;
	}

	/**
	 * Create the dialog area with the logo and the action buttons. 
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		FormToolkit toolkit = new FormToolkit(composite.getDisplay());
		
		final Form form = toolkit.createForm(composite);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.decorateFormHeading(form);
		
		Composite formBody = form.getBody();
		// Two columns: the logo goes in the left cell and the button column in the right.
		formBody.setLayout(new GridLayout(2, false));

		/* -- Left image */
		Label imageLabel = toolkit.createLabel(formBody, "", SWT.CENTER); //$NON-NLS-1$
		imageLabel.setImage(Activator.getImage("icons/256/ValvaLor-Logo.png")); //$NON-NLS-1$
		imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false));

		/* -- Right buttons */
		Composite btnComposite = toolkit.createComposite(formBody);
		// A vertical FillLayout gives every child, separators and buttons alike, an equal share of
		// the column height.
		btnComposite.setLayout(new FillLayout(SWT.VERTICAL));
		btnComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		/* Separator -- */
		toolkit.createLabel(btnComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
		
		/* Buy -- */
		Button buyBtn = toolkit.createButton(btnComposite, Messages.VersionTrialDialog_BUTTON_BUY, SWT.NONE);
		// Runs the buy command by id. Any exception, including an unknown command, is logged as a
		// warning, and the dialog then closes in either case.
		buyBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IHandlerService handlerService =  PlatformUI.getWorkbench().getService(IHandlerService.class);
				try {
					handlerService.executeCommand("com.valvalor.scan.app.tab.info.command.webBuy",null); //$NON-NLS-1$
				} catch (Exception e1) {
					Activator.log(IStatus.WARNING, "com.valvalor.scan.app.tab.info.command.webBuy command not found", e1); //$NON-NLS-1$
				}
				close();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		/* Separator -- */
		toolkit.createLabel(btnComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL);  //$NON-NLS-1$
		
		/* Register -- */
		Button registerBtn = toolkit.createButton(btnComposite, Messages.VersionTrialDialog_BUTTON_REGISTER, SWT.NONE);
		// Same pattern as buy, but for the register command.
		registerBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IHandlerService handlerService =  PlatformUI.getWorkbench().getService(IHandlerService.class);
				try {
					handlerService.executeCommand("com.valvalor.scan.app.tab.info.command.mainRegister",null); //$NON-NLS-1$
				} catch (Exception e1) {
					Activator.log(IStatus.WARNING, "com.valvalor.scan.app.tab.info.command.mainRegister command not found", e1); //$NON-NLS-1$
				}
				close();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		/* Separator -- */
		toolkit.createLabel(btnComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL);  //$NON-NLS-1$

		/* Close -- */
		Button closeBtn = toolkit.createButton(btnComposite, Messages.VersionTrialDialog_BUTTON_CLOSE, SWT.NONE);
		closeBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		/* Separator -- */
		toolkit.createLabel(btnComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL);  //$NON-NLS-1$
		
		// Makes buy the default button, so pressing Enter selects it.
		getShell().setDefaultButton(buyBtn);
		
		/* -- Separator */
		Label label = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		// Full-width separator under the form, above where the button bar would sit.
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;
	}
}
