/*
 * First wizard page, used to choose which scanner protocols to search with. On systems other than
 * macOS it shows only explanatory text and creates no check boxes, so the page always counts as
 * complete and leaves the wizard's protocol flags untouched. On macOS it builds a TWAIN group and
 * a SANE group, each with a check box seeded from the wizard's flags, plus a link that launches
 * the SANE download target. Whenever a box is toggled, the completion check runs again and copies
 * both selections into the wizard, which the result page reads when it starts searching.
 */
package com.valvalor.generic.tools.scanner.wizard;

import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class SearchScannerPageProtocol extends WizardPage {

	/**
	 * Both check boxes are created only on macOS; elsewhere they stay null, and isPageComplete
	 * relies on that.
	 */
	private Button twainEnableButton;

	private Button saneEnableButton;

	// **********************************************************************

	public SearchScannerPageProtocol() {
		super("Protocol");

		setTitle(Messages.SearchScannerPageProtocol_TITLE);
	}

	// **********************************************************************

	@Override
	public void createControl(Composite parent) {
		String os = Platform.getOS();
		Composite composite = new Composite(parent, SWT.NONE);
		// One column of equal width, with 10 pixels between rows.
		GridLayout layout = new GridLayout(1, true);
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		// Windows gets TWAIN text only, with no choice to make.
		if (Platform.OS_WIN32.equals(os)) {
			Label drivers = new Label(composite, SWT.NONE);
			drivers.setText(Messages.SearchScannerPageProtocol_MSG_TWAIN_DRIVER);

			Label protocol = new Label(composite, SWT.NONE);
			protocol.setText(Messages.SearchScannerPageProtocol_MSG_CONNECTED);

		} else if (Platform.OS_MACOSX.equals(os)) {
			// A vertical FillLayout stacks the check box and its text lines at equal height inside
			// each group, with 5-pixel margins.
			FillLayout twainLayout = new FillLayout(SWT.VERTICAL);

			twainLayout.marginHeight = 5;
			twainLayout.marginWidth = 5;
			Group twainGroup = new Group(composite, SWT.NONE);
			twainGroup.setLayout(twainLayout);
			twainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			twainEnableButton = new Button(twainGroup, SWT.CHECK);
			twainEnableButton.setText(Messages.SearchScannerPageProtocol_ENABLE_TWAIN);

			Label infoTwain = new Label(twainGroup, SWT.NONE);
			// An empty label acts as a blank row between the check box and the driver text.
			infoTwain.setText("");

			Label driversTwain = new Label(twainGroup, SWT.NONE);
			driversTwain.setText(Messages.SearchScannerPageProtocol_MSG_TWAIN_DRIVER);

			FillLayout saneLayout = new FillLayout(SWT.VERTICAL);
			saneLayout.marginHeight = 5;
			saneLayout.marginWidth = 5;
			Group saneGroup = new Group(composite, SWT.NONE);
			saneGroup.setLayout(saneLayout);
			saneGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			saneEnableButton = new Button(saneGroup, SWT.CHECK);
			saneEnableButton.setText(Messages.SearchScannerPageProtocol_ENABLE_SANE);

			Label linkInfo = new Label(saneGroup, SWT.NONE);
			linkInfo.setText("");

			Label saneInfo = new Label(saneGroup, SWT.NONE);
			saneInfo.setText(Messages.SearchScannerPageProtocol_MSG_SANE_DRIVER_MAC);

			// The toolkit is needed only to create the forms Hyperlink, whose background is then
			// matched to the group's.
			FormToolkit toolkit = new FormToolkit(parent.getDisplay());

			Hyperlink link = toolkit.createHyperlink(saneGroup,
					Messages.SearchScannerPageProtocol_MSG_SANE_LINK_MAC, SWT.NONE);
			link.setBackground(saneGroup.getBackground());
			link.addHyperlinkListener(new HyperlinkAdapter() {

				@Override
				public void linkActivated(HyperlinkEvent e) {
					// Program.launch hands the message text to the system's associated program;
					// any exception is logged as a warning rather than breaking the page.
					try {
						Program.launch(Messages.SearchScannerPageProtocol_MSG_SANE_DOWNLOAD_MAC);
					} catch (Exception ex) {
						Activator.log(IStatus.WARNING, "link command not found", ex);
					}
				}

			});

			Label protocol = new Label(composite, SWT.NONE);
			protocol.setText("");

			Label connected = new Label(composite, SWT.NONE);
			connected.setText(Messages.SearchScannerPageProtocol_MSG_CONNECTED);

			// The cast requires that this page already belongs to a SearchScannerWizard before
			// createControl runs; the boxes start from that wizard's current flags.
			SearchScannerWizard searchScannerWizard = (SearchScannerWizard) getWizard();

			twainEnableButton.setSelection(searchScannerWizard.isEnableTwainProtocol());
			saneEnableButton.setSelection(searchScannerWizard.isEnableSaneProtocol());

			twainEnableButton.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {
					// Re-running isPageComplete both recomputes completion and pushes the current
					// selections into the wizard.
					setPageComplete(isPageComplete());
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			saneEnableButton.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {
					setPageComplete(isPageComplete());
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		} else {
			// All other systems get SANE text only.
			Label saneLabel = new Label(composite, SWT.NONE);
			saneLabel.setText(Messages.SearchScannerPageProtocol_MSG_SANE_DRIVER_LINUX);

			Label protocol = new Label(composite, SWT.NONE);
			protocol.setText(Messages.SearchScannerPageProtocol_MSG_CONNECTED);
		}

		setControl(composite);
	}

	// **********************************************************************

	public boolean isPageComplete() {
		// With no boxes there is no choice to validate, so the page is complete; this is the case
		// on every system except macOS.
		if (twainEnableButton == null && saneEnableButton == null)
			return true;
		// Example: with both boxes cleared this returns false and keeps Next disabled, and the
		// wizard keeps its previous flags because the writes below are skipped.
		if (!twainEnableButton.getSelection() && !saneEnableButton.getSelection())
			return false;
		SearchScannerWizard searchScannerWizard = (SearchScannerWizard) getWizard();
		// The completion check has a side effect: with TWAIN ticked and SANE cleared, for
		// instance, the wizard flags become true and false.
		searchScannerWizard.setEnableTwainProtocol(twainEnableButton.getSelection());
		searchScannerWizard.setEnableSaneProtocol(saneEnableButton.getSelection());

		return true;
	}
}
