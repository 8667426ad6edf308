/*
 * Builds a details page with three collapsible sections, PDF, TIFF and JPG, each holding a
 * compression drop-down and a quality drop-down, and maps their selections to and from string
 * values in the app preference store. initialize must run before createContents, because
 * createContents takes its toolkit from the managed form. createContents then sets contentsLoaded
 * and calls initData; until that point initData and saveData return at once. Compression entries
 * use positions 0 to 7 and quality entries use position i for i*5 percent, and the list builders,
 * the init methods and the get methods all depend on these positions. The form-part callbacks keep
 * no state, so values reach the store only through saveData.
 */
package com.valvalor.scan.app.tab.info.view;

import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.info.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class PreferencesDetailsPageSave implements IDetailsPage {

	/**
	 * Guards initData and saveData, because the combo fields stay null until createContents has
	 * built them.
	 */
	private boolean contentsLoaded = false;
	/**
	 * Set by initialize. createContents dereferences it, so calling createContents first throws a
	 * NullPointerException.
	 */
	private IManagedForm managedForm;
	
	Combo pdfCompressionCombo;
	Combo pdfQualityCombo;
	Combo tiffCompressionCombo;
	Combo tiffQualityCombo;
	private Combo jpgCompressionCombo;
	private Combo jpgQualityCombo;

	public PreferencesDetailsPageSave() {
	}

	public final static String getPageName() {
		return Messages.PreferencesView_PAGE_SAVE_NAME;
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
	 * @see org.eclipse.ui.forms.IPartSelectionListener#selectionChanged(org.eclipse.ui.forms.IFormPart, org.eclipse.jface.viewers.ISelection)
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

		final Section pdfSection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		pdfSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		pdfSection.setText(Messages.PreferencesView_SECTION_SAVE_PDF_NAME);
		Composite sectionPDFClient = toolkit.createComposite(pdfSection);
		sectionPDFClient.setLayout(new GridLayout(2, false));
		pdfSection.setClient(sectionPDFClient);

		toolkit.createLabel(sectionPDFClient, Messages.PreferencesView_SECTION_SAVE_COMPRESSION);
		// READ_ONLY limits the user to the listed entries, so a selection index always refers to a
		// position in the fixed compression list.
		pdfCompressionCombo = new Combo(sectionPDFClient, SWT.DROP_DOWN | SWT.READ_ONLY);
		pdfCompressionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createCompressionList(pdfCompressionCombo);

		toolkit.createLabel(sectionPDFClient, Messages.PreferencesView_SECTION_SAVE_QUALITY);
		pdfQualityCombo = new Combo(sectionPDFClient, SWT.DROP_DOWN | SWT.READ_ONLY);
		pdfQualityCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createQualityList(pdfQualityCombo);

		final Section tiffSection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		tiffSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		tiffSection.setText(Messages.PreferencesView_SECTION_SAVE_TIFF_NAME);
		Composite sectionTIFFClient = toolkit.createComposite(tiffSection);
		sectionTIFFClient.setLayout(new GridLayout(2, false));
		tiffSection.setClient(sectionTIFFClient);

		toolkit.createLabel(sectionTIFFClient, Messages.PreferencesView_SECTION_SAVE_COMPRESSION);
		tiffCompressionCombo = new Combo(sectionTIFFClient, SWT.DROP_DOWN | SWT.READ_ONLY);
		tiffCompressionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createCompressionList(tiffCompressionCombo);

		toolkit.createLabel(sectionTIFFClient, Messages.PreferencesView_SECTION_SAVE_QUALITY);
		tiffQualityCombo = new Combo(sectionTIFFClient, SWT.DROP_DOWN | SWT.READ_ONLY);
		tiffQualityCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createQualityList(tiffQualityCombo);

		final Section jpgSection = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
		jpgSection.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		jpgSection.setText(Messages.PreferencesView_SECTION_SAVE_JPG_NAME);
		Composite sectionJPGClient = toolkit.createComposite(jpgSection);
		sectionJPGClient.setLayout(new GridLayout(2, false));
		jpgSection.setClient(sectionJPGClient);

		toolkit.createLabel(sectionJPGClient, Messages.PreferencesView_SECTION_SAVE_COMPRESSION);
		jpgCompressionCombo = new Combo(sectionJPGClient, SWT.DROP_DOWN | SWT.READ_ONLY);
		// JPG compression is a single disabled, preselected entry. saveData writes no compression
		// key for JPG, only its quality.
		jpgCompressionCombo.setEnabled(false);
		jpgCompressionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		jpgCompressionCombo.add("JPEG");
		jpgCompressionCombo.select(0);

		toolkit.createLabel(sectionJPGClient, Messages.PreferencesView_SECTION_SAVE_QUALITY);
		jpgQualityCombo = new Combo(sectionJPGClient, SWT.DROP_DOWN | SWT.READ_ONLY);
		jpgQualityCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createQualityList(jpgQualityCombo);

		// Only positions 3 and 4 (JPEG, JPEG2000) keep the quality choice. For example, picking
		// LZW at position 5 resets quality to position 0 and disables it, so saveData then stores
		// "default".
		pdfCompressionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = pdfCompressionCombo.getSelectionIndex();

				// quality only applies to JPEG & JPEG2000
				if (selectionIndex != 3 && selectionIndex != 4) {
					initQuality(pdfQualityCombo, "default");
				}

				pdfQualityCombo.setEnabled(selectionIndex == 3 || selectionIndex == 4);
			}
		});

		tiffCompressionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = tiffCompressionCombo.getSelectionIndex();

				// quality only applies to JPEG & JPEG2000
				if (selectionIndex != 3 && selectionIndex != 4) {
					initQuality(tiffQualityCombo, "default");
				}

				tiffQualityCombo.setEnabled(selectionIndex == 3 || selectionIndex == 4);
			}
		});

		container.pack();

		// The flag must be set before initData, because initData returns early while it is false.
		contentsLoaded = true;
		initData();
	}

	/**
	 * The order of entries must match the positions in initCompression and getCompression and the
	 * literal 3 and 4 in the listeners and initData. The first two labels are localized text,
	 * while the stored values are "default" and "None".
	 */
	private static void createCompressionList(Combo combo) {
		combo.add(Messages.PreferencesView_SECTION_SAVE_DEFAULT);
		combo.add(Messages.PreferencesView_SECTION_SAVE_NONE);
		combo.add("Group4");
		combo.add("JPEG");
		combo.add("JPEG2000");
		combo.add("LZW");
		combo.add("RLE");
		combo.add("Zip");
	}

	/**
	 * Any value not listed, including an empty string from an unset key, selects position 0.
	 */
	private static void initCompression(Combo combo, String value) {
		// Compression
		if ("default".equals(value))
			combo.select(0);

		else if ("None".equals(value))
			combo.select(1);

		else if ("Group4".equals(value))
			combo.select(2);

		else if ("JPEG".equals(value))
			combo.select(3);

		else if ("JPEG2000".equals(value))
			combo.select(4);

		else if ("LZW".equals(value))
			combo.select(5);

		else if ("RLE".equals(value))
			combo.select(6);

		else if ("Zip".equals(value))
			combo.select(7);
		else
			combo.select(0);
	}

	/**
	 * Reverse of initCompression. Position -1 (nothing selected) or any position outside 0 to 7
	 * yields "default".
	 */
	private static String getCompression(Combo combo) {
		String value = null;

		int selectIndex = combo.getSelectionIndex();
		switch (selectIndex) {
		case 0:
			value = "default";
			break;
		case 1:
			value = "None";
			break;
		case 2:
			value = "Group4";
			break;
		case 3:
			value = "JPEG";
			break;
		case 4:
			value = "JPEG2000";
			break;
		case 5:
			value = "LZW";
			break;
		case 6:
			value = "RLE";
			break;
		case 7:
			value = "Zip";
			break;
		default:
			value = "default";
		}

		return value;
	}

	/**
	 * Produces 21 entries: position 0 is default, and positions 1 to 20 hold 5 % to 100 %, so
	 * position i means i*5 percent.
	 */
	private static void createQualityList(Combo combo) {
		combo.add(Messages.PreferencesView_SECTION_SAVE_DEFAULT);
		for (int i = 5; i <= 100; i += 5) {
			combo.add(i + " %");
		}
	}

	/**
	 * A numeric value is divided by 5 to find its position: "75" gives 15 ("75 %"), and "72"
	 * rounds down to 14 ("70 %"). Text that does not parse, such as an empty string, raises
	 * NumberFormatException and falls back to position 0. SWT ignores an out-of-range position, so
	 * "500" (position 100) leaves the current selection unchanged.
	 */
	static void initQuality(Combo combo, String value) {
		if ("default".equals(value)) {
			combo.select(0);
		} else {
			try {
				combo.select(Integer.parseInt(value) / 5);
			} catch (Exception e) {
				combo.select(0);
			}
		}
	}

	/**
	 * Inverse of initQuality: position 15 gives "75", and position 0 or -1 gives "default".
	 */
	private static String getQuality(Combo combo) {
		int selectIndex = combo.getSelectionIndex();
		if (selectIndex <= 0) {
			return "default";
		} else {
			return Integer.toString(selectIndex * 5);
		}
	}

	/**
	 * Reads five keys: compression and quality for PDF and TIFF, and quality alone for JPG.
	 */
	public void initData() {
		if (!contentsLoaded)
			return;

		IPreferenceStore preferences = AppPreference.getPreferenceStore();
		String pdfCompression = preferences.getString("app.save.pdf.compression");
		String pdfQuality = preferences.getString("app.save.pdf.quality");
		initCompression(pdfCompressionCombo, pdfCompression);
		initQuality(pdfQualityCombo, pdfQuality);

		// Applies the same enabling rule as the listener after compression has been selected.
		// Unlike the listener, it does not reset quality, so a stored quality can stay selected
		// while disabled.
		pdfQualityCombo.setEnabled(pdfCompressionCombo.getSelectionIndex() == 3 || pdfCompressionCombo.getSelectionIndex() == 4);

		String tiffCompression = preferences.getString("app.save.tiff.compression");
		String tiffQuality = preferences.getString("app.save.tiff.quality");
		initCompression(tiffCompressionCombo, tiffCompression);
		initQuality(tiffQualityCombo, tiffQuality);

		tiffQualityCombo.setEnabled(tiffCompressionCombo.getSelectionIndex() == 3 || tiffCompressionCombo.getSelectionIndex() == 4);

		String jpgQuality = preferences.getString("app.save.jpg.quality");
		initQuality(jpgQualityCombo, jpgQuality);
	}

	/**
	 * Writes all five keys on every call. Quality is taken even from a disabled combo, and that
	 * value is "default" only if the listener has reset it.
	 */
	public void saveData() {
		if (!contentsLoaded)
			return;

		IPreferenceStore preferences = AppPreference.getPreferenceStore();
		preferences.setValue("app.save.pdf.compression", getCompression(pdfCompressionCombo));
		preferences.setValue("app.save.pdf.quality", getQuality(pdfQualityCombo));
		preferences.setValue("app.save.tiff.compression", getCompression(tiffCompressionCombo));
		preferences.setValue("app.save.tiff.quality", getQuality(tiffQualityCombo));
		preferences.setValue("app.save.jpg.quality", getQuality(jpgQualityCombo));
	}
}
