/*
 * Builds a scan settings page with a link that opens a scanner capability dialog, TWAIN and SANE
 * check boxes on Mac OS X only, and two advanced check boxes. Protocol choices are stored as
 * "yes"/"no" in the scanner preference store, while the indicator and transfer choices are stored
 * as "show"/"hide" and "file"/"memory" in the app preference store. As on the save page,
 * initialize must come first, and createContents sets contentsLoaded and then calls initData. When
 * saveData finds that a protocol value has changed, it requests a new scanner search and replaces
 * the form's "saved" message with a restart warning.
 */
package com.valvalor.scan.app.tab.info.view;

import com.valvalor.generic.tools.scanner.dialog.ScannerCapabilityDialog;
import com.valvalor.generic.tools.scanner.preference.ScannerPreference;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.info.Messages;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class PreferencesDetailsPageScan implements IDetailsPage {

	/**
	 * Keeps initData and saveData from touching buttons before createContents has made them.
	 */
	private boolean contentsLoaded = false;
	private IManagedForm managedForm;

	/**
	 * The TWAIN and SANE buttons are only created on macosx and stay null elsewhere, so every use
	 * sits behind the same Platform.getOS check.
	 */
	Button twainEnableButton;
	Button saneEnableButton;
	private Button indicatorShowButton;
	private Button transfertFileButton;

	public PreferencesDetailsPageScan() {
	}

	public final static String getPageName() {
		return Messages.PreferencesView_PAGE_SCAN_NAME;
	}

	public void initialize(IManagedForm form) {
		managedForm = form;
	}

	/**
	 * @see org.eclipse.ui.forms.IPart#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see org.eclipse.ui.forms.IDetailsPart#isDirty()
	 */
	public boolean isDirty() {
		return false;
	}

	/**
	 * @see org.eclipse.ui.forms.IDetailsPart#commit(boolean)
	 */
	public void commit(boolean onSave) {
		// nothing to save when leaving the page
	}

	/**
	 * @see org.eclipse.ui.forms.IPart#setFocus()
	 */
	public void setFocus() {
	}

	/**
	 * @see org.eclipse.ui.forms.IDetailsPage#setFormInput(java.lang.Object)
	 */
	public boolean setFormInput(Object input) {
		return false;
	}

	/**
	 * @see org.eclipse.ui.forms.IPartSelectionListener#selectionChanged(org.eclipse.ui.forms.IFormPart,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {
	}

	/**
	 * @see org.eclipse.ui.forms.IDetailsPart#isStale()
	 */
	public boolean isStale() {
		return false;
	}

	/**
	 * @see org.eclipse.ui.forms.IDetailsPart#refresh()
	 */
	public void refresh() {
	}

	/**
	 * Creates the Section part contents.
	 * 
	 * @param form
	 *            the parent composite
	 */
	public void createContents(Composite form) {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		form.setLayout(gridLayout);

		FormToolkit toolkit = managedForm.getToolkit();

		Composite container = toolkit.createComposite(form, toolkit.getBorderStyle());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);
		toolkit.paintBordersFor(container);

		TableWrapLayout mainLayout = new TableWrapLayout();
		mainLayout.topMargin = 10;
		mainLayout.leftMargin = 10;
		mainLayout.rightMargin = 10;
		mainLayout.horizontalSpacing = 15;
		mainLayout.verticalSpacing = 15;
		container.setLayout(mainLayout);

		final Section scannerCapabilitySection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		scannerCapabilitySection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		scannerCapabilitySection.setText(Messages.PreferencesView_SECTION_CAPABILITY_NAME);
		Composite sectionCapabilityClient = toolkit.createComposite(scannerCapabilitySection);
		sectionCapabilityClient.setLayout(new GridLayout());
		scannerCapabilitySection.setClient(sectionCapabilityClient);

		Hyperlink installationDetail = toolkit.createHyperlink(sectionCapabilityClient, Messages.PreferencesView_SECTION_CAPABILITY_SHOW, SWT.NULL);
		installationDetail.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// The dialog is parented to whichever shell is active when the link is clicked.
				ScannerCapabilityDialog dialog = new ScannerCapabilityDialog(Display.getDefault().getActiveShell());
				dialog.open();
			}
		});

		// protocol choice is only offered on Mac OS X
		if("macosx".equals(Platform.getOS())){
			Section protocolSection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
			protocolSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
			protocolSection.setText(Messages.PreferencesView_SECTION_PROTOCOL_NAME);
			Composite sectionProtocolClient = toolkit.createComposite(protocolSection);
			sectionProtocolClient.setLayout(new GridLayout());
			protocolSection.setClient(sectionProtocolClient);
	
			twainEnableButton = toolkit.createButton(sectionProtocolClient, Messages.PreferencesView_SECTION_TWAIN_ENABLE, SWT.CHECK);
			saneEnableButton = toolkit.createButton(sectionProtocolClient, Messages.PreferencesView_SECTION_SANE_ENABLE, SWT.CHECK);
		}

		Section advancedSection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		advancedSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		advancedSection.setText(Messages.PreferencesView_SECTION_ADVANCED_NAME);
		Composite sectionAdvancedClient = toolkit.createComposite(advancedSection);
		sectionAdvancedClient.setLayout(new GridLayout());
		advancedSection.setClient(sectionAdvancedClient);

		indicatorShowButton = toolkit.createButton(sectionAdvancedClient, Messages.PreferencesView_SECTION_ADVANCED_INDICATOR_SHOW, SWT.CHECK);
		transfertFileButton = toolkit.createButton(sectionAdvancedClient, Messages.PreferencesView_SECTION_ADVANCED_TRANSFERT_FILE, SWT.CHECK);

		container.pack();

		contentsLoaded = true;
		initData();
	}

	public void initData() {
		if (!contentsLoaded)
			return;

		IPreferenceStore scannerPreference = ScannerPreference.getPreferenceStore();
		IPreferenceStore preferences = AppPreference.getPreferenceStore();

		// This check must match the one in createContents, because the protocol buttons exist only
		// when it is true.
		if("macosx".equals(Platform.getOS())){
			String twainEnable = scannerPreference.getString("twain.enable");
			// Any value other than "yes", including an empty or missing key, clears the box.
			if ("yes".equals(twainEnable)) {
				twainEnableButton.setSelection(true);
			} else {
				twainEnableButton.setSelection(false);
			}
	
			String sanedEnable = scannerPreference.getString("saned.enable");
			if ("yes".equals(sanedEnable)) {
				saneEnableButton.setSelection(true);
			} else {
				saneEnableButton.setSelection(false);
			}
		}
		
		// A value that is neither "show" nor "hide" leaves the box in its current state, which is
		// unchecked for a newly created check box. A later saveData then writes "hide".
		String indicatorMode = preferences.getString("app.scan.indicator");
		if ("show".equals(indicatorMode)) {
			indicatorShowButton.setSelection(true);
		} else if ("hide".equals(indicatorMode)) {
			indicatorShowButton.setSelection(false);
		}

		// The same pattern applies here: an unknown value leaves the box as it is, and saving an
		// unchecked box writes "memory".
		String transfertFile = preferences.getString("app.scan.transfert");
		if ("file".equals(transfertFile)) {
			transfertFileButton.setSelection(true);
		} else if ("memory".equals(transfertFile)) {
			transfertFileButton.setSelection(false);
		}
	}

	public void saveData() {
		if (!contentsLoaded)
			return;

		IPreferenceStore scannerPreference = ScannerPreference.getPreferenceStore();
		IPreferenceStore preferences = AppPreference.getPreferenceStore();

		// Takes the old protocol values before any write, so the comparison below can detect a
		// change. Off Mac OS X nothing is rewritten, so the comparison never fires.
		String twainEnable = scannerPreference.getString("twain.enable");
		String sanedEnable = scannerPreference.getString("saned.enable");

		if("macosx".equals(Platform.getOS())){
			
			if (twainEnableButton.getSelection()) {
				scannerPreference.setValue("twain.enable", "yes");
			} else {
				scannerPreference.setValue("twain.enable", "no");
			}
	
			if (saneEnableButton.getSelection()) {
				scannerPreference.setValue("saned.enable", "yes");
			} else {
				scannerPreference.setValue("saned.enable", "no");
			}
		}
		
		// Both advanced keys are written on every save, even when unchanged.
		if (indicatorShowButton.getSelection()) {
			preferences.setValue("app.scan.indicator", "show");
		} else {
			preferences.setValue("app.scan.indicator", "hide");
		}

		if (transfertFileButton.getSelection()) {
			preferences.setValue("app.scan.transfert", "file");
		} else {
			preferences.setValue("app.scan.transfert", "memory");
		}

		// a protocol change requires a new scanner search and a restart
		if (!twainEnable.equals(scannerPreference.getString("twain.enable")) || !sanedEnable.equals(scannerPreference.getString("saned.enable"))) {

			// Sets a flag in the scanner store asking for a fresh scanner search.
			scannerPreference.setValue("scanner.search", "yes");

			// Drops the "saved" message so that only the restart warning under the "reboot" key
			// remains on the form.
			managedForm.getMessageManager().removeMessage("saved");
			managedForm.getMessageManager().addMessage("reboot", Messages.PreferencesView_MSG_CLOSE, null, IMessageProvider.WARNING);
		}

	}
}
