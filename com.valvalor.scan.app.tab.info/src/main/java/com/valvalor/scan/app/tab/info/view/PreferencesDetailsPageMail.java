/*
 * Builds a form page with one SMTP section of text fields and check boxes, fills it from the mail
 * preference store, and writes it back only when saveData is called. createContents takes its
 * toolkit from the managed form, so initialize must run first. initData and saveData do nothing
 * until createContents has built the widgets. The form's dirty, stale, commit and refresh hooks do
 * no work, so edits reach the store only through saveData.
 */
package com.valvalor.scan.app.tab.info.view;

import com.valvalor.generic.tools.mail.preference.MailPreference;
import com.valvalor.generic.tools.mail.preference.MailPreferenceKey;
import com.valvalor.scan.app.tab.info.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Details page for the mail preferences: the SMTP server that Send uses, in the mail preference
 * store.
 */
public class PreferencesDetailsPageMail implements IDetailsPage {

	/**
	 * Guards initData and saveData, because the widget fields stay null until createContents has
	 * run and reading them earlier would throw.
	 */
	private boolean contentsLoaded = false;
	/**
	 * Set by initialize and read in createContents for the toolkit.
	 */
	private IManagedForm managedForm;

	private Text fromText;
	private Text hostText;
	private Text portText;
	private Button starttlsButton;
	private Button authButton;
	private Text userText;
	private Text passwordText;

	public PreferencesDetailsPageMail() {
	}

	public final static String getPageName() {
		return Messages.PreferencesView_PAGE_MAIL_NAME;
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
		// The page never reports unsaved changes to the form; values are stored only when saveData
		// is called.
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
		// Form input is ignored, because the page shows preference values and not a selected
		// object.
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
		// Never stale, because the values are reloaded through initData and not through refresh.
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
		// One column with no margin, so the bordered container fills the whole details area.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		form.setLayout(gridLayout);

		FormToolkit toolkit = managedForm.getToolkit();

		Composite container = toolkit.createComposite(form, toolkit.getBorderStyle());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);
		toolkit.paintBordersFor(container);

		// Margins of 10 pixels and 15 pixels between cells; the section below grabs the full width
		// through FILL_GRAB.
		TableWrapLayout mainLayout = new TableWrapLayout();
		mainLayout.topMargin = 10;
		mainLayout.leftMargin = 10;
		mainLayout.rightMargin = 10;
		mainLayout.horizontalSpacing = 15;
		mainLayout.verticalSpacing = 15;
		container.setLayout(mainLayout);

		// The section starts expanded, and the twistie lets the user collapse it.
		Section smtpSection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		smtpSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		smtpSection.setText(Messages.PreferencesView_SECTION_SMTP_NAME);
		Composite smtpClient = toolkit.createComposite(smtpSection);
		// Two columns, so each label sits left of its field, while the two check boxes span both
		// columns (2, 1) and take a row each.
		smtpClient.setLayout(new GridLayout(2, false));
		smtpSection.setClient(smtpClient);
		toolkit.paintBordersFor(smtpClient);
		toolkit.createLabel(smtpClient, Messages.PreferencesView_SECTION_SMTP_FROM);
		fromText = toolkit.createText(smtpClient, "", SWT.NONE);
		fromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolkit.createLabel(smtpClient, Messages.PreferencesView_SECTION_SMTP_HOST);
		hostText = toolkit.createText(smtpClient, "", SWT.NONE);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolkit.createLabel(smtpClient, Messages.PreferencesView_SECTION_SMTP_PORT);
		portText = toolkit.createText(smtpClient, "", SWT.NONE);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		starttlsButton = toolkit.createButton(smtpClient, Messages.PreferencesView_SECTION_SMTP_STARTTLS, SWT.CHECK);
		starttlsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		authButton = toolkit.createButton(smtpClient, Messages.PreferencesView_SECTION_SMTP_AUTH, SWT.CHECK);
		authButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolkit.createLabel(smtpClient, Messages.PreferencesView_SECTION_SMTP_USER);
		userText = toolkit.createText(smtpClient, "", SWT.NONE);
		userText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolkit.createLabel(smtpClient, Messages.PreferencesView_SECTION_SMTP_PASSWORD);
		passwordText = toolkit.createText(smtpClient, "", SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Sizes the container to its preferred size once all the widgets are in it.
		container.pack();

		// Set before initData, which returns early while the flag is false.
		contentsLoaded = true;
		initData();
	}

	/**
	 * Reloads the fields from the mail preference store.
	 */
	public void initData() {
		if (!contentsLoaded)
			return;

		// Text fields show the stored strings as they are, and a key with no value shows as empty.
		IPreferenceStore preferences = MailPreference.getPreferenceStore();
		fromText.setText(preferences.getString(MailPreferenceKey.MAIL_SMTP_FROM_KEY));
		hostText.setText(preferences.getString(MailPreferenceKey.MAIL_SMTP_HOST_KEY));
		portText.setText(preferences.getString(MailPreferenceKey.MAIL_SMTP_PORT_KEY));
		// A check box is ticked only when the stored value equals the YES constant, so an empty or
		// unknown value leaves it unticked.
		starttlsButton.setSelection(MailPreferenceKey.MAIL_SMTP_STARTTLS_VALUE_YES.equals(preferences
				.getString(MailPreferenceKey.MAIL_SMTP_STARTTLS_KEY)));
		authButton.setSelection(MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_YES.equals(preferences
				.getString(MailPreferenceKey.MAIL_SMTP_AUTH_KEY)));
		userText.setText(preferences.getString(MailPreferenceKey.MAIL_SMTP_USER_KEY));
		passwordText.setText(preferences.getString(MailPreferenceKey.MAIL_SMTP_PASSWORD_KEY));
	}

	/**
	 * Writes every key from the fields; the text fields are stored trimmed.
	 */
	public void saveData() {
		if (!contentsLoaded)
			return;

		IPreferenceStore preferences = MailPreference.getPreferenceStore();
		// Text fields are trimmed before storing; for example, a port typed as " 25 " is stored as
		// "25".
		preferences.setValue(MailPreferenceKey.MAIL_SMTP_FROM_KEY, fromText.getText().trim());
		preferences.setValue(MailPreferenceKey.MAIL_SMTP_HOST_KEY, hostText.getText().trim());
		preferences.setValue(MailPreferenceKey.MAIL_SMTP_PORT_KEY, portText.getText().trim());
		// Check boxes are stored as the YES or NO constant, the same pair that initData compares
		// against.
		preferences.setValue(MailPreferenceKey.MAIL_SMTP_STARTTLS_KEY, starttlsButton.getSelection()
				? MailPreferenceKey.MAIL_SMTP_STARTTLS_VALUE_YES : MailPreferenceKey.MAIL_SMTP_STARTTLS_VALUE_NO);
		preferences.setValue(MailPreferenceKey.MAIL_SMTP_AUTH_KEY, authButton.getSelection()
				? MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_YES : MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_NO);
		preferences.setValue(MailPreferenceKey.MAIL_SMTP_USER_KEY, userText.getText().trim());
		// The password is stored untrimmed, so leading or trailing spaces stay part of it.
		preferences.setValue(MailPreferenceKey.MAIL_SMTP_PASSWORD_KEY, passwordText.getText());
	}
}
