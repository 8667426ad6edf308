/*
 * Builds a form page with three sections: save options as check boxes, and the preview zoom and
 * the temporary page format as radio groups. Each section maps to a string key in the app
 * preference store. The strings it writes ("yes"/"no", "page"/"height"/"width", "png"/"jpg") are
 * the same ones AppPreferenceInitializer uses as defaults. initialize must run before
 * createContents, and initData and saveData do nothing until the widgets exist.
 */
package com.valvalor.scan.app.tab.info.view;

import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.info.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Details page for the page preferences: what happens after a save, the zoom of the page detail
 * and the format of the page files, all in the app preference store.
 */
public class PreferencesDetailsPagePages implements IDetailsPage {

	/**
	 * Guards initData and saveData, because the button fields stay null until createContents has
	 * run.
	 */
	private boolean contentsLoaded = false;
	/**
	 * Set by initialize and read in createContents for the toolkit.
	 */
	private IManagedForm managedForm;

	private Button saveDeleteButton;
	private Button saveOpenButton;
	private Button zoomPageButton;
	private Button zoomHeightButton;
	private Button zoomWidthButton;
	private Button formatPngButton;
	private Button formatJpgButton;

	public PreferencesDetailsPagePages() {
	}

	public final static String getPageName() {
		return Messages.PreferencesView_PAGE_PAGES_NAME;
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

		TableWrapLayout mainLayout = new TableWrapLayout();
		mainLayout.topMargin = 10;
		mainLayout.leftMargin = 10;
		mainLayout.rightMargin = 10;
		mainLayout.horizontalSpacing = 15;
		mainLayout.verticalSpacing = 15;
		container.setLayout(mainLayout);

		Section saveSection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		saveSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		saveSection.setText(Messages.PreferencesView_SECTION_SAVE_NAME);
		Composite saveClient = toolkit.createComposite(saveSection);
		// One column, so the options stack one per row.
		saveClient.setLayout(new GridLayout(1, false));
		saveSection.setClient(saveClient);
		saveDeleteButton = toolkit.createButton(saveClient, Messages.PreferencesView_SECTION_SAVE_DELETE, SWT.CHECK);
		saveOpenButton = toolkit.createButton(saveClient, Messages.PreferencesView_SECTION_SAVE_OPEN, SWT.CHECK);

		Section zoomSection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		zoomSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		zoomSection.setText(Messages.PreferencesView_SECTION_PREVIEWZOOM_NAME);
		Composite zoomClient = toolkit.createComposite(zoomSection);
		zoomClient.setLayout(new GridLayout(1, false));
		zoomSection.setClient(zoomClient);
		// Radio buttons in the same composite act as one group, and each section has its own
		// client composite, so the zoom and format choices are independent.
		zoomPageButton = toolkit.createButton(zoomClient, Messages.PreferencesView_SECTION_PREVIEWZOOM_PAGE, SWT.RADIO);
		zoomHeightButton = toolkit.createButton(zoomClient, Messages.PreferencesView_SECTION_PREVIEWZOOM_HEIGHT, SWT.RADIO);
		zoomWidthButton = toolkit.createButton(zoomClient, Messages.PreferencesView_SECTION_PREVIEWZOOM_WIDTH, SWT.RADIO);

		Section formatSection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		formatSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		formatSection.setText(Messages.PreferencesView_SECTION_TEMPFORMAT_NAME);
		Composite formatClient = toolkit.createComposite(formatSection);
		formatClient.setLayout(new GridLayout(1, false));
		formatSection.setClient(formatClient);
		formatPngButton = toolkit.createButton(formatClient, Messages.PreferencesView_SECTION_TEMPFORMAT_PNG, SWT.RADIO);
		formatJpgButton = toolkit.createButton(formatClient, Messages.PreferencesView_SECTION_TEMPFORMAT_JPG, SWT.RADIO);

		// Sizes the container to its preferred size once all three sections are in it.
		container.pack();

		// Set before initData, which returns early while the flag is false.
		contentsLoaded = true;
		initData();
	}

	/**
	 * Reloads the buttons from the store; an unknown value leaves its radio group empty.
	 */
	public void initData() {
		if (!contentsLoaded)
			return;

		IPreferenceStore preferences = AppPreference.getPreferenceStore();
		// A check box is ticked only for the exact value "yes"; the default "no" for delete and
		// "yes" for open give unticked and ticked.
		saveDeleteButton.setSelection("yes".equals(preferences.getString("app.save.delete")));
		saveOpenButton.setSelection("yes".equals(preferences.getString("app.save.open")));

		// Each radio button is matched to one value; for example, "height" ticks only the height
		// button, and any other string ticks none.
		String zoom = preferences.getString("app.preview.zoom");
		zoomPageButton.setSelection("page".equals(zoom));
		zoomHeightButton.setSelection("height".equals(zoom));
		zoomWidthButton.setSelection("width".equals(zoom));

		String format = preferences.getString("app.pages.temp.format");
		formatPngButton.setSelection("png".equals(format));
		formatJpgButton.setSelection("jpg".equals(format));
	}

	/**
	 * Writes the keys from the buttons; a radio group with no selection leaves its key as it was.
	 */
	public void saveData() {
		if (!contentsLoaded)
			return;

		IPreferenceStore preferences = AppPreference.getPreferenceStore();
		// Check boxes are always written back as "yes" or "no".
		preferences.setValue("app.save.delete", saveDeleteButton.getSelection() ? "yes" : "no");
		preferences.setValue("app.save.open", saveOpenButton.getSelection() ? "yes" : "no");

		// The first ticked button wins; when none is ticked, the zoom key keeps its old value.
		if (zoomPageButton.getSelection()) {
			preferences.setValue("app.preview.zoom", "page");
		} else if (zoomHeightButton.getSelection()) {
			preferences.setValue("app.preview.zoom", "height");
		} else if (zoomWidthButton.getSelection()) {
			preferences.setValue("app.preview.zoom", "width");
		}

		// The same rule holds for the format: with neither button ticked, "app.pages.temp.format"
		// is left unchanged.
		if (formatPngButton.getSelection()) {
			preferences.setValue("app.pages.temp.format", "png");
		} else if (formatJpgButton.getSelection()) {
			preferences.setValue("app.pages.temp.format", "jpg");
		}
	}
}
