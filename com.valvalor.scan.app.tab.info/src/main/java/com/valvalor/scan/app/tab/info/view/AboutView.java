/*
 * Builds an about panel in a scrolled form, with the logo in the left column and a column of
 * collapsible sections on the right for version, contact, evaluation notice, licence and installed
 * components. The registration key read at creation decides which sections and links appear: a
 * non-empty key shows the key and its owner, while an empty one adds the evaluation section and
 * the register and buy links. Each hyperlink either runs a workbench command through the site's
 * handler service or launches the contact link, and any failure is logged as a warning. When a
 * ribbon tab folder exists, the view listens to part events on its page so that opening or showing
 * it selects its button on the Info ribbon tab. The listener is removed on close or on dispose.
 */
package com.valvalor.scan.app.tab.info.view;

import com.valvalor.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import com.valvalor.scan.app.properties.register.RegisterManager;
import com.valvalor.scan.app.tab.info.Activator;
import com.valvalor.scan.app.tab.info.Messages;
import com.valvalor.scan.app.tab.info.ribbon.InfoRibbonTabManager;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;

/**
 * Présentation de l'application.
 * 
 */
public class AboutView extends ViewPart implements IPartListener2 {

	/** Formulaire. */
	private ScrolledForm form;

	/** Boîte à outils du formulaire, libérée avec la vue. */
	private FormToolkit toolkit;

	// ------------------------------------------------------------------------
	// Gestion des composants graphiques
	// ------------------------------------------------------------------------

	/**
	 * Création du panel.
	 * 
	 * @param parent
	 *            Elément parent
	 * 
	 */
	@Override
	public void createPartControl(final Composite parent) {

		// Numéro du registre
		String registerKeyValue = RegisterManager.getData7();
		String registerToValue = RegisterManager.getData4();
		// An empty key means an unregistered copy; this single flag drives both the optional
		// evaluation section and the content of the licence section below.
		boolean registerVersion = !registerKeyValue.isEmpty();

		// Tronc comun
		toolkit = new FormToolkit(parent.getDisplay());
		// The toolkit is kept in a field so that dispose can release what it allocated; every
		// widget below is created through it so they share the form look.
		form = toolkit.createScrolledForm(parent);
		form.setText(Messages.AboutView_NAME);
		form.setImage(Activator.getImage("icons/22/Main_About.png"));
		// Gives the form title its heading decoration, which is why the image and text are set on
		// the form just before.
		toolkit.decorateFormHeading(form.getForm());

		// Création du menu contextuel du formulaire
		final MenuManager manager = (MenuManager) form.getForm().getMenuManager();
		final IMenuService menuService = this.getSite().getService(IMenuService.class);
		// Fills the form's context menu with the contributions declared under this popup location;
		// update(true) then rebuilds the menu items so they actually appear.
		menuService.populateContributionManager(manager, "popup:com.valvalor.scan.app.tab.info.menu.forms");
		manager.update(true);

		// Définir la disposition
		TableWrapLayout twl = new TableWrapLayout();
		twl.topMargin = 10;
		twl.makeColumnsEqualWidth = false;
		// Two unequal columns: the logo label takes the first cell at its natural size, and the
		// information composite takes the second, grabbing the remaining width through FILL_GRAB.
		twl.numColumns = 2;
		twl.horizontalSpacing = 15;
		form.getBody().setLayout(twl);

		// Image du Logo
		final Label logo = toolkit.createLabel(form.getBody(), "");
		logo.setImage(Activator.getImage("icons/256/ValvaLor-Logo.png"));
		logo.setLayoutData(new TableWrapData());

		// Section pour les informations de version
		GridLayout informationsVersionGridLayout = new GridLayout();
		informationsVersionGridLayout.verticalSpacing = 15;
		Composite informationsComposite = toolkit.createComposite(form.getBody());
		informationsComposite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		informationsComposite.setLayout(informationsVersionGridLayout);

		// Every section here uses the same style: initially expanded, collapsible through a
		// twistie, with a title bar. Its content composite is created as the section's child and
		// then handed to setClient.
		Section version = toolkit.createSection(informationsComposite, ExpandableComposite.EXPANDED | Section.TWISTIE
				| ExpandableComposite.TITLE_BAR);
		version.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The literal fills the placeholder of the localized title, and the build string is bound
		// the same way further down.
		version.setText(NLS.bind(Messages.AboutView_SECTION_VERSION_NAME, "12"));

		Composite contenaireVersion = toolkit.createComposite(version);
		contenaireVersion.setLayout(new GridLayout());
		version.setClient(contenaireVersion);

		// Informations sur la version
		toolkit.createLabel(contenaireVersion, Messages.AboutView_SECTION_VERSION_COPYRIGHT);
		toolkit.createLabel(contenaireVersion, NLS.bind(Messages.AboutView_SECTION_VERSION_BUILD, "2012.0.0.0"));
		toolkit.createLabel(contenaireVersion, Messages.AboutView_SECTION_VERSION_RIGHT);
		Hyperlink linkWebHome = toolkit.createHyperlink(contenaireVersion, Messages.AboutView_SECTION_VERSION_WEBHOME,
				SWT.NONE);
		linkWebHome.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(final HyperlinkEvent e) {
				// The handler service is fetched from the view site at click time. executeCommand
				// throws when the command is undefined, disabled or has no handler, so every
				// exception is caught and logged and the click never propagates an error.
				final IHandlerService service = getSite().getService(IHandlerService.class);
				try {
					service.executeCommand("com.valvalor.scan.app.tab.info.command.webHome", null);
				} catch (final Exception ex) {
					Activator.log(Status.WARNING, "com.valvalor.scan.app.tab.info.command.webHome command not found",
							ex);
				}
			}
		});

		// Section pour les informations de contact
		final Section contact = toolkit.createSection(informationsComposite, ExpandableComposite.EXPANDED
				| Section.TWISTIE | ExpandableComposite.TITLE_BAR);
		contact.setLayoutData(new GridData(GridData.FILL_BOTH));
		contact.setText(Messages.AboutView_SECTION_CONTACT_NAME);

		final Composite contenaireContact = toolkit.createComposite(contact);
		contenaireContact.setLayout(new GridLayout());
		contact.setClient(contenaireContact);

		// Informations pour contact
		Hyperlink linkContact = toolkit.createHyperlink(contenaireContact,
				Messages.AboutView_SECTION_CONTACT_EMAIL, SWT.NONE);
		linkContact.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(final HyperlinkEvent e) {
				try {
					// Hands the contact link text to the desktop's associated program; a launch
					// failure is only logged.
					Program.launch(Messages.AboutView_SECTION_CONTACT_EMAIL_LINK);
				} catch (final Exception ex) {
					Activator.log(Status.WARNING, "mailto command not found", ex);
				}
			}
		});

		// Section pour les informations de la version d'évaluation
		if (!registerVersion) {
			final Section trial = toolkit.createSection(informationsComposite, ExpandableComposite.EXPANDED
					| Section.TWISTIE | ExpandableComposite.TITLE_BAR);
			trial.setLayoutData(new GridData(GridData.FILL_BOTH));
			trial.setText(Messages.AboutView_SECTION_TRIAL_NAME);

			final Composite contenaireTrial = toolkit.createComposite(trial);
			contenaireTrial.setLayout(new GridLayout());
			trial.setClient(contenaireTrial);
			// Informations pour trial
			toolkit.createLabel(contenaireTrial, Messages.AboutView_SECTION_TRIAL_LABEL1);
		}

		// Section pour les informations des licences
		final Section contrat = toolkit.createSection(informationsComposite, ExpandableComposite.EXPANDED
				| Section.TWISTIE | ExpandableComposite.TITLE_BAR);
		contrat.setLayoutData(new GridData(GridData.FILL_BOTH));
		contrat.setText(Messages.AboutView_SECTION_REGISTER_NAME);

		Composite contenaireContrat = toolkit.createComposite(contrat);
		contenaireContrat.setLayout(new GridLayout());
		contrat.setClient(contenaireContrat);

		// Registered copies show the key and the registered owner bound into their messages.
		// Otherwise, a wrapping notice and two links are shown: one to the register command and
		// one to the buy command.
		if (registerVersion) {
			// Informations pour version enregistre
			toolkit.createLabel(contenaireContrat, NLS.bind(Messages.AboutView_SECTION_REGISTER_KEY, registerKeyValue));
			toolkit.createLabel(contenaireContrat, NLS.bind(Messages.AboutView_SECTION_REGISTER_TO, registerToValue));
		} else {
			// Informations pour version d'évaluation
			toolkit.createLabel(contenaireContrat, Messages.AboutView_SECTION_REGISTER_REMOVE_LIMIT_MSG, SWT.WRAP);
			Hyperlink linkRegister = toolkit.createHyperlink(contenaireContrat,
					Messages.AboutView_SECTION_REGISTER_REGISTERLINK, SWT.NONE);
			linkRegister.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(final HyperlinkEvent e) {
					final IHandlerService service = getSite().getService(IHandlerService.class);
					try {
						service.executeCommand("com.valvalor.scan.app.tab.info.command.mainRegister", null);
					} catch (final Exception ex) {
						Activator.log(Status.WARNING,
								"com.valvalor.scan.app.tab.info.command.mainRegister command not found", ex);
					}
				}
			});
			Hyperlink linkBuy = toolkit.createHyperlink(contenaireContrat,
					Messages.AboutView_SECTION_REGISTER_BUYLINK, SWT.NONE);
			linkBuy.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(final HyperlinkEvent e) {
					final IHandlerService service = getSite().getService(IHandlerService.class);
					try {
						service.executeCommand("com.valvalor.scan.app.tab.info.command.webBuy", null);
					} catch (final Exception ex) {
						Activator.log(Status.WARNING, "com.valvalor.scan.app.tab.info.command.webBuy command not found",
								ex);
					}
				}
			});
		}

		// Section pour les composants installés
		final Section aide = toolkit.createSection(informationsComposite, ExpandableComposite.EXPANDED
				| Section.TWISTIE | ExpandableComposite.TITLE_BAR);
		aide.setLayoutData(new GridData(GridData.FILL_BOTH));
		aide.setText(Messages.AboutView_SECTION_COMPONANT_NAME);

		final Composite contenaireAide = toolkit.createComposite(aide);
		contenaireAide.setLayout(new GridLayout());
		aide.setClient(contenaireAide);

		final Hyperlink linkAide = toolkit.createHyperlink(contenaireAide,
				Messages.AboutView_SECTION_COMPONANT_LINK, SWT.NONE);
		linkAide.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(final HyperlinkEvent e) {
				final IHandlerService service = getSite().getService(IHandlerService.class);
				try {
					// This is the standard Eclipse command that opens the installation details
					// dialog.
					service.executeCommand("org.eclipse.ui.help.installationDialog", null);
				} catch (final Exception ex) {
					Activator.log(Status.WARNING, "org.eclipse.ui.help.installationDialog command not found", ex);
				}
			}
		});

		// Pour la barre ribbon
		if (HGRibbonTabFolder.getInstance() != null) {
			// Part events are only needed to sync the ribbon, so the listener is added only when
			// the ribbon singleton exists.
			this.getSite().getPage().addPartListener(this);
		}
	}

	// Méthode de raz

	/**
	 * Libére les ressources de la vue.
	 * 
	 */
	@Override
	public void dispose() {

		// La vue n'est plus active
		if (HGRibbonTabFolder.getInstance() != null) {
			// This repeats the registration condition in createPartControl, so removal is only
			// attempted when the listener was added; partClosed may already have removed it.
			this.getSite().getPage().removePartListener(this);
		}
		// Releases the resources the toolkit allocated for this form before the view part itself
		// is disposed.
		toolkit.dispose();
		super.dispose();
	}

	// ------------------------------------------------------------------------
	// Méthode de connexion avec la barre ribbon
	// ------------------------------------------------------------------------

	/**
	 * Modifie la sélection de la barre ribbon.
	 * 
	 * @param part
	 *            la vue active
	 * @param select
	 *            le boolean à positionner
	 */
	private static void setSelection(final IWorkbenchPartReference part, final boolean select) {

		String viewId = part.getId();

		// The listener hears events for every part on the page. Only the part with this view's id
		// goes on to the ribbon, and all others return here. The method is static and uses no
		// instance state.
		if (!viewId.equals("com.valvalor.scan.app.tab.info.view.about")) {
			return;
		}

		// Retrouver le gestionnaire de l'onglet Info
		final InfoRibbonTabManager ribbonTabManager = (InfoRibbonTabManager) HGRibbonTabFolder
				.getRibbonTab("com.valvalor.scan.app.tab.info.infoRibbonTab").getRibbonTabManager();

		// Rendre actif
		ribbonTabManager.setMainButtonSelected(viewId, select);
	}

	// ------------------------------------------------------------------------
	// Méthodes de d'activation de la vue
	// ------------------------------------------------------------------------

	/**
	 * Passe la vue à l'état actif.
	 */
	@Override
	public void setFocus() {
		// Focus goes to the scrolled form, which is the only top-level control this view creates.
		this.form.setFocus();
	}

	/**
	 * Only partOpened and partVisible act on events; every other callback in this class except
	 * partClosed is empty.
	 */
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	/**
	 * The listener is removed when this view itself closes; other parts closing leave it.
	 */
	@Override
	public void partClosed(IWorkbenchPartReference partRef) {

		// Suppression de l'écoute du changement d'activation de la vue
		if (partRef.getPart(false) == this) {
			// getPart(false) does not restore a part that was never created, and the identity
			// check against this keeps the listener when other parts close.
			this.getSite().getPage().removePartListener(this);
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// On opening, the Info tab's main button for this view is set selected.
		AboutView.setSelection(partRef, true);
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		// Called when this view becomes visible again, for example when its tab is brought back in
		// a stack, so the ribbon button is selected again.
		AboutView.setSelection(partRef, true);
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}
}
