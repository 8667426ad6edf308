package com.valvalor.scan.app.tab.info.view;

import com.valvalor.generic.ui.ribbon.preference.RibbonPreference;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.tab.info.Activator;
import com.valvalor.scan.app.tab.info.Messages;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Détail des préférences de l'application.
 * 
 */
public class PreferencesDetailsPageGeneral implements IDetailsPage {

	// Nom fichier de paramètre
	private static final String CONFIG_FILE_NAME = "config.ini";

	// Les composants d'édition

	/** Gestionnaire du formulaire. */
	private IManagedForm managedForm;
	/**
	 * Set only once createContents has built the buttons. initData and saveData return early until
	 * then, because the button fields are still null.
	 */
	private boolean contentsLoaded = false;

	private Button exitNoneButton;
	private Button exitAskButton;
	private Button exitAlwaysButton;

	private Button updateStartupButton;

	private Button styleStandardButton;
	private Button styleRibbonButton;
	private Button styleRibbonMenuButton;

	private Button ribbonBlueButton;
	private Button ribbonGrayButton;

	/**
	 * True when config.ini can be read and written. The language buttons exist only then, so every
	 * use of them is guarded by this flag.
	 */
	private boolean editLanguage = false;
	private Button languageEnButton;
	private Button languageFrButton;

	/**
	 * Renvoi le nom de la page.
	 * 
	 * @return le nom
	 */
	public static final String getPageName() {
		return Messages.PreferencesView_PAGE_GENERAL_NAME;
	}

	// ------------------------------------------------------------------------
	// Gestion des composants graphiques
	// ------------------------------------------------------------------------

	/**
	 * Sauvegarde du gestionnaire de formulaire et initialisation..
	 * 
	 * @param aform
	 *            le formulaire associé
	 */
	public void initialize(final IManagedForm aform) {
		// Must run before createContents and saveData, which take the toolkit and the message
		// manager from this form.
		managedForm = aform;
	}

	/**
	 * Enregistre si le panel doit être créé avec les paramètres de settings
	 * modifiables.
	 * 
	 */
	private void initEditLanguageFlag() {
		// Reset first so that a missing location or URL leaves the language section hidden.
		editLanguage = false;

		// Le répertoire de configuration
		final Location configLocation = Platform.getConfigurationLocation();
		if (configLocation == null) {
			return;
		}

		final URL configURL = configLocation.getURL();
		if (configURL == null) {
			return;
		}

		// Same file that writeLanguageSettings rewrites. Both must name config.ini in the
		// configuration location.
		final File configFile = new File(configURL.getFile(), CONFIG_FILE_NAME);

		// canRead and canWrite are false for a missing file, so no config.ini means no language
		// choice.
		editLanguage = configFile.canRead() && configFile.canWrite();
	}

	/**
	 * Méthode pour la création du panel.
	 * 
	 * @param parent
	 *            l'élément parent
	 * 
	 */
	public void createContents(final Composite parent) {

		// Modifiable en fonction de settings
		initEditLanguageFlag();

		// Zero margins let the bordered composite fill the whole parent.
		final GridLayout lg = new GridLayout(1, false);
		lg.marginHeight = 0;
		lg.marginWidth = 0;
		parent.setLayout(lg);

		final FormToolkit toolkit = managedForm.getToolkit();

		final Composite form = toolkit.createComposite(parent, toolkit.getBorderStyle());
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		toolkit.paintBordersFor(form);

		// Définir la disposition
		TableWrapLayout twl = new TableWrapLayout();
		twl.topMargin = 10;
		twl.leftMargin = 10;
		twl.rightMargin = 10;
		twl.horizontalSpacing = 15;
		twl.verticalSpacing = 15;
		form.setLayout(twl);

		// Section pour la sortie
		final Section exit = toolkit.createSection(form, ExpandableComposite.EXPANDED | Section.TWISTIE
				| ExpandableComposite.TITLE_BAR);
		exit.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		exit.setText(Messages.PreferencesView_SECTION_EXIT_NAME);

		final Composite contenaireExit = toolkit.createComposite(exit);
		contenaireExit.setLayout(new GridLayout());
		exit.setClient(contenaireExit);

		// Informations pour exit
		exitNoneButton = toolkit.createButton(contenaireExit, Messages.PreferencesView_SECTION_EXIT_NONE, SWT.RADIO);
		exitAskButton = toolkit.createButton(contenaireExit, Messages.PreferencesView_SECTION_EXIT_ASK, SWT.RADIO);
		exitAlwaysButton = toolkit.createButton(contenaireExit, Messages.PreferencesView_SECTION_EXIT_ALWAYS,
				SWT.RADIO);

		// Section pour la mise à jour
		final Section update = toolkit.createSection(form, ExpandableComposite.EXPANDED | Section.TWISTIE
				| ExpandableComposite.TITLE_BAR);
		update.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		update.setText(Messages.PreferencesView_SECTION_UPDATE_NAME);

		final Composite contenaireUpdate = toolkit.createComposite(update);
		contenaireUpdate.setLayout(new GridLayout());
		update.setClient(contenaireUpdate);

		// Information pour la mise à jour
		updateStartupButton = toolkit.createButton(contenaireUpdate, Messages.PreferencesView_SECTION_UPDATE_STARTUP,
				SWT.CHECK);

		// Section pour le style
		final Section style = toolkit.createSection(form, ExpandableComposite.EXPANDED | Section.TWISTIE
				| ExpandableComposite.TITLE_BAR);
		style.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		style.setText(Messages.PreferencesView_SECTION_STYLE_NAME);

		final Composite contenaireStyle = toolkit.createComposite(style);
		contenaireStyle.setLayout(new GridLayout());
		style.setClient(contenaireStyle);

		// Information pour style
		styleStandardButton = toolkit.createButton(contenaireStyle, Messages.PreferencesView_SECTION_STYLE_STANDARD,
				SWT.RADIO);
		styleRibbonButton = toolkit.createButton(contenaireStyle, Messages.PreferencesView_SECTION_STYLE_RIBBON,
				SWT.RADIO);
		styleRibbonMenuButton = toolkit.createButton(contenaireStyle, Messages.PreferencesView_SECTION_STYLE_RIBBONMENU,
				SWT.RADIO);

		// Section pour la ribbon
		final Section ribbon = toolkit.createSection(form, ExpandableComposite.EXPANDED | Section.TWISTIE
				| ExpandableComposite.TITLE_BAR);
		ribbon.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		ribbon.setText(Messages.PreferencesView_SECTION_RIBBON_NAME);

		final Composite contenaireRibbon = toolkit.createComposite(ribbon);
		contenaireRibbon.setLayout(new GridLayout());
		ribbon.setClient(contenaireRibbon);

		// Information pour la ribbon
		ribbonBlueButton = toolkit.createButton(contenaireRibbon, Messages.PreferencesView_SECTION_RIBBON_BLUE,
				SWT.RADIO);
		ribbonGrayButton = toolkit.createButton(contenaireRibbon, Messages.PreferencesView_SECTION_RIBBON_GRAY,
				SWT.RADIO);

		// Built only when config.ini is editable. Otherwise languageEnButton and languageFrButton
		// stay null.
		if (editLanguage) {
			// Section pour la langue
			final Section language = toolkit.createSection(form, ExpandableComposite.EXPANDED | Section.TWISTIE
					| ExpandableComposite.TITLE_BAR);
			language.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
			language.setText(Messages.PreferencesView_SECTION_LANGUAGE_TITLE);

			final Composite contenaireLanguage = toolkit.createComposite(language);
			contenaireLanguage.setLayout(new GridLayout());
			language.setClient(contenaireLanguage);

			languageEnButton = toolkit.createButton(contenaireLanguage, Messages.PreferencesView_SECTION_LANGUAGE_EN,
					SWT.RADIO);
			languageFrButton = toolkit.createButton(contenaireLanguage, Messages.PreferencesView_SECTION_LANGUAGE_FR,
					SWT.RADIO);
		}

		form.pack();
		// Must be set before initData, which does nothing while it is false.
		contentsLoaded = true;

		initData();
	}

	/**
	 * Renseigne les données.
	 */
	public void initData() {

		// Vérifier le contenu
		if (!contentsLoaded) {
			return;
		}

		// Les préférences de composants
		final IPreferenceStore preferences = AppPreference.getPreferenceStore();
		final IPreferenceStore preferencesRibbon = RibbonPreference.getPreferenceStore();

		// Les valeurs
		String value;

		// fermeture
		value = preferences.getString("app.exit");
		// Each radio group is cleared first, so an unknown or empty stored value leaves no button
		// in it selected.
		exitNoneButton.setSelection(false);
		exitAskButton.setSelection(false);
		exitAlwaysButton.setSelection(false);
		if ("ask.none".equals(value)) {
			exitNoneButton.setSelection(true);
		} else if ("ask.documents".equals(value)) {
			exitAskButton.setSelection(true);
		} else if ("ask.always".equals(value)) {
			exitAlwaysButton.setSelection(true);
		}

		// Mise à jour
		value = preferences.getString("app.verify.version");
		// Unlike the radio groups, an unknown value leaves the checkbox as it was.
		if ("startup".equals(value)) {
			updateStartupButton.setSelection(true);
		} else if ("none".equals(value)) {
			updateStartupButton.setSelection(false);
		}

		// Style
		value = preferences.getString("app.style");
		styleStandardButton.setSelection(false);
		styleRibbonButton.setSelection(false);
		styleRibbonMenuButton.setSelection(false);
		if ("standard".equals(value)) {
			styleStandardButton.setSelection(true);
		} else if ("ribbon".equals(value)) {
			styleRibbonButton.setSelection(true);
		} else if ("ribbon.menu".equals(value)) {
			styleRibbonMenuButton.setSelection(true);
		}

		// Ribbon render
		value = preferencesRibbon.getString("ribbon.color");
		ribbonBlueButton.setSelection(false);
		ribbonGrayButton.setSelection(false);
		if ("blue".equals(value)) {
			ribbonBlueButton.setSelection(true);
		} else if ("gray".equals(value)) {
			ribbonGrayButton.setSelection(true);
		}

		if (editLanguage) {
			// Langue
			value = Platform.getNL();
			languageEnButton.setSelection(false);
			languageFrButton.setSelection(false);
			// Any locale starting with fr shows French, e.g. fr_FR or fr_CA. Everything else, e.g.
			// en_US or de_DE, shows English.
			if (value.startsWith("fr")) {
				languageFrButton.setSelection(true);
			} else {
				languageEnButton.setSelection(true);
			}
		}
	}

	// ------------------------------------------------------------------------
	// Gestion de la persistance
	// ------------------------------------------------------------------------

	/**
	 * Sauvegarde l'état du panel.
	 * 
	 */
	public void saveData() {

		// Vérifier le contenu
		if (!contentsLoaded) {
			return;
		}

		// Les préférences de composants
		final IPreferenceStore preferences = AppPreference.getPreferenceStore();
		final IPreferenceStore preferencesRibbon = RibbonPreference.getPreferenceStore();

		// Gestion des modifications pour renvoyer un message.
		// Pour ribbon et language cela peut nécessite une reouverture de
		// l'application.
		String oldStyle = preferences.getString("app.style");
		// Old values are read before any setValue, so the change check below compares against what
		// was stored.
		String oldColor = preferencesRibbon.getString("ribbon.color");

		String oldLanguage = "";
		// Reduced to the two codes the buttons use: fr_CA gives fr, de_DE gives en.
		if (Platform.getNL().startsWith("fr")) {
			oldLanguage = "fr";
		} else {
			oldLanguage = "en";
		}

		// fermeture
		if (exitNoneButton.getSelection()) {
			// If no radio in a group is selected, the stored value stays unchanged.
			preferences.setValue("app.exit", "ask.none");
		} else if (exitAskButton.getSelection()) {
			preferences.setValue("app.exit", "ask.documents");
		} else if (exitAlwaysButton.getSelection()) {
			preferences.setValue("app.exit", "ask.always");
		}

		// Mise à jour
		if (updateStartupButton.getSelection()) {
			// The checkbox always writes a value, so an unknown stored value becomes startup or
			// none on save.
			preferences.setValue("app.verify.version", "startup");
		} else {
			preferences.setValue("app.verify.version", "none");
		}

		// Style
		if (styleStandardButton.getSelection()) {
			preferences.setValue("app.style", "standard");
		} else if (styleRibbonButton.getSelection()) {
			preferences.setValue("app.style", "ribbon");
		} else if (styleRibbonMenuButton.getSelection()) {
			preferences.setValue("app.style", "ribbon.menu");
		}

		// Ribbon render
		if (ribbonBlueButton.getSelection()) {
			preferencesRibbon.setValue("ribbon.color", "blue");
		} else if (ribbonGrayButton.getSelection()) {
			preferencesRibbon.setValue("ribbon.color", "gray");
		}

		// Defaults to the current language, so nothing is written when the section is hidden or
		// neither language button is selected.
		String newLanguage = oldLanguage;
		if (editLanguage) {
			// Langue.
			if (languageFrButton.getSelection()) {
				newLanguage = "fr";
			} else if (languageEnButton.getSelection()) {
				newLanguage = "en";
			}
		}

		// config.ini is rewritten only on an actual language change.
		if (!newLanguage.equals(oldLanguage)) {

			// Modifier le setting
			writeLanguageSettings(newLanguage);
		}

		// Gestion des modifications pour renvoyer un message.
		// Pour ribbon et language cela peut nécessite une reouverture de
		// l'application.
		String newStyle = preferences.getString("app.style");
		String newColor = preferencesRibbon.getString("ribbon.color");

		// A change of style, ribbon colour or language takes effect after reopening the
		// application, so the reboot message is shown instead of the saved one.
		if (!oldStyle.equals(newStyle) || !oldColor.equals(newColor) || !oldLanguage.equals(newLanguage)) {
			managedForm.getMessageManager().addMessage("reboot", Messages.PreferencesView_MSG_CLOSE, null,
					IMessageProvider.WARNING);
		} else {
			managedForm.getMessageManager().addMessage("saved", Messages.PreferencesView_MSG_SAVED, null,
					IMessageProvider.INFORMATION);
		}
	}

	/**
	 * Modification du fichier settings, pour la localisation.
	 * 
	 * @param localizationValue
	 *            La nouvelle valeur
	 * 
	 */
	private static void writeLanguageSettings(String localizationValue) {
		try {

			// Constantes des chemins
			final String configFileName = "config.ini";

			// With no configuration location or URL, return without changing anything.
			final Location configLocation = Platform.getConfigurationLocation();
			if (configLocation == null) {
				return;
			}

			final URL configURL = configLocation.getURL();
			if (configURL == null) {
				return;
			}

			// configURL.getFile() is the directory path; config.ini sits inside it.
			final File configFile = new File(configURL.getFile(), configFileName);

			System.out.println(configFile.getAbsolutePath());

			FileReader fileReader = new FileReader(configFile);
			final Properties properties = new Properties();

			try {
				// The reader is closed before the writer opens. FileWriter truncates the file on
				// open, so loading must finish first.
				properties.load(fileReader);
			} finally {
				fileReader.close();
			}

			// Modifier la propriété
			properties.setProperty("osgi.nl", localizationValue);

			FileWriter fileWriter = new FileWriter(configFile);
			try {
				// store rewrites the whole file from the loaded properties under a Modify language
				// header. Other keys keep their values, but the file's comments and key order are
				// not kept.
				properties.store(fileWriter, "Modify language");
			} finally {
				fileWriter.close();
			}
		} catch (IOException exception) {
			// Failures are logged, not rethrown, so saveData still reaches its message.
			Activator.log(IStatus.ERROR, "An error occurred while setting preferences.", exception);
		} catch (Exception exception) {
			Activator.log(IStatus.ERROR, "An error occurred while setting preferences.", exception);
		}
	}

	/**
	 * Gestion du focus, sans action particulière.
	 * 
	 */
	public void setFocus() {
	}

	/**
	 * Gére la sélection dans d'autre panel.
	 * 
	 * @param part
	 *            le panel concerné
	 * @param selection
	 *            objets sélectionnées
	 */
	public void selectionChanged(final IFormPart part, final ISelection selection) {
		// nothing to do...
	}

	/**
	 * L'objet est modifié.
	 * 
	 * @return le caractère modifié
	 */
	public boolean isDirty() {
		// cette page n'est jamais modifiée
		return false;
	}

	/**
	 * Gestionnaire de commit.
	 * 
	 * @param onSave
	 *            flag onSave
	 */
	public void commit(boolean onSave) {
		// empty method
	}

	/**
	 * Placer les données du formulaire.
	 * 
	 * @param input
	 *            les données
	 * @return vrai s'il c'est passé sans erreur, faux sinon
	 */
	public boolean setFormInput(Object input) {
		// Form input is ignored; all data comes from the preference stores.
		return false;
	}

	/**
	 * Test la fraicheur des données contenu.
	 * 
	 * @return vrai s'il c'est passé sans erreur, faux sinon
	 */
	public boolean isStale() {
		// Never stale: refresh does nothing, and data is reloaded only through initData.
		return false;
	}

	/**
	 * Libération des ressources associées au gestionnaire.
	 * 
	 */
	public void dispose() {
		// nothing to do
	}

	/**
	 * Rafraichissement du panel.
	 * 
	 */
	public void refresh() {
		// nothing to do
	}
}
