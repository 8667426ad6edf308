/*
 * Builds a view made of a heading form that holds the preferences master/details block, with a
 * bottom bar of OK and Cancel buttons. The buttons call okAction and cancelAction, and each of
 * these clears the form messages and then delegates to the block. createPartControl must create
 * the block content and lay out the form before it calls initialise, which selects the first page.
 * When the ribbon tab folder exists, the view also listens to workbench part events, so opening or
 * showing this view marks its main button selected on the info ribbon tab.
 */
package com.valvalor.scan.app.tab.info.view;

import com.valvalor.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import com.valvalor.scan.app.tab.info.Activator;
import com.valvalor.scan.app.tab.info.Messages;
import com.valvalor.scan.app.tab.info.ribbon.InfoRibbonTabManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;

public class PreferencesView extends ViewPart implements IPartListener2 {
	private ScrolledForm form;
	private FormToolkit toolkit;
	private PreferencesMasterBlock preferencesMasterBlock;
	private ManagedForm pagesManagedForm;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Create the form layout.
		parent.setLayout(new FormLayout());

		// Main form heading and menu.
		toolkit = new FormToolkit(parent.getDisplay());
		// The scrolled form is the top region of the parent's FormLayout; its FormData below
		// stretches it from the top edge down to the separator.
		form = toolkit.createScrolledForm(parent);
		form.setText(Messages.PreferencesView_TITLE);
		form.setImage(Activator.getImage("icons/22/Main_Preferences.png")); //$NON-NLS-1$
		toolkit.decorateFormHeading(form.getForm());

		// Fills the heading's menu from the contributions under the given menu id, then updates it
		// so they appear.
		MenuManager menuManager = (MenuManager) form.getForm().getMenuManager();
		IMenuService menuService = getSite().getService(IMenuService.class);
		menuService.populateContributionManager(menuManager, "popup:com.valvalor.scan.app.tab.info.menu.forms"); //$NON-NLS-1$
		menuManager.update(true);

		// Main form content.
		preferencesMasterBlock = new PreferencesMasterBlock();
		// The managed form wraps the scrolled form; the inherited createContent creates the
		// block's sash, master part and details part inside it.
		pagesManagedForm = new ManagedForm(toolkit, form);
		preferencesMasterBlock.createContent(pagesManagedForm);

		// Actions separator composite.
		Composite separatorComposite = toolkit.createCompositeSeparator(parent);

		// Actions composite.
		String os = Platform.getOS();
		Composite actionComposite = toolkit.createComposite(parent);
		// On platforms other than win32 and macosx, the action bar takes the system widget
		// background instead of the toolkit's form background.
		if (!"win32".equals(os) && !"macosx".equals(os)) { //$NON-NLS-1$ //$NON-NLS-2$
			actionComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		// Uses two columns, a filler label that grabs the spare space and then the toolbar, which
		// pushes the buttons to the right edge.
		GridLayout actionLayout = new GridLayout();
		actionLayout.makeColumnsEqualWidth = false;
		actionLayout.numColumns = 2;
		actionLayout.marginWidth = 15;
		actionLayout.horizontalSpacing = 15;
		actionComposite.setLayout(actionLayout);

		Label emptyLabel = toolkit.createLabel(actionComposite, ""); //$NON-NLS-1$
		// FILL_BOTH includes horizontal grabbing, so this empty label absorbs the extra width.
		emptyLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (!"win32".equals(os) && !"macosx".equals(os)) { //$NON-NLS-1$ //$NON-NLS-2$
			emptyLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}

		// SWT.RIGHT places each item's text to the right of its icon.
		ToolBarManager actionBarManager = new ToolBarManager(SWT.FLAT | SWT.WRAP | SWT.RIGHT);

		ToolBar actionBar = actionBarManager.createControl(actionComposite);
		// Adapting the toolbar gives it the toolkit's colours so it matches the surrounding form.
		toolkit.adapt(actionBar);

		Action okAction = new Action(Messages.PreferencesView_ACTION_OK,
				Activator.getImageDescriptor("icons/16/Action_Ok.png")) { //$NON-NLS-1$
			@Override
			public void run() {
				okAction();
			}
		};
		ActionContributionItem okActionItem = new ActionContributionItem(okAction);
		// Forces the text label to show next to the icon, instead of the icon alone.
		okActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		actionBarManager.add(okActionItem);

		Action cancelAction = new Action(Messages.PreferencesView_ACTION_CANCEL,
				Activator.getImageDescriptor("icons/16/Action_Cancel.png")) { //$NON-NLS-1$
			@Override
			public void run() {
				cancelAction();
			}
		};
		ActionContributionItem cancelActionItem = new ActionContributionItem(cancelAction);
		cancelActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		actionBarManager.add(cancelActionItem);

		// update(true) makes the toolbar create controls for both items that were just added.
		actionBarManager.update(true);

		// Main form layouting.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// Attaching the bottom to the separator puts the form's bottom edge at the separator's
		// top, so the form fills everything above the action bar.
		data.bottom = new FormAttachment(separatorComposite);
		form.setLayoutData(data);

		// Actions separator composite layouting.
		data = new FormData();
		// The separator is a one-pixel line pinned directly above the action composite.
		data.height = 1;
		data.bottom = new FormAttachment(actionComposite);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		separatorComposite.setLayoutData(data);

		// Actions composite layouting.
		data = new FormData();
		// Pins the action composite to the bottom edge at its preferred height, across the full
		// width.
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		actionComposite.setLayoutData(data);

		// pack and reflow size the form and recompute its scrollable content once all layout data
		// is set.
		form.pack();
		form.reflow(true);

		// Add listener.
		if (HGRibbonTabFolder.getInstance() != null) {
			// Registration depends on the ribbon tab folder singleton existing, and dispose checks
			// the same condition before removing.
			getSite().getPage().addPartListener(this);
		}

		// Clear message.
		clearMessage();

		// Initialise the master block.
		preferencesMasterBlock.initialise();
	}

	@Override
	public void dispose() {
		// Remove listener.
		if (HGRibbonTabFolder.getInstance() != null) {
			// Uses the same condition as createPartControl, so removal pairs with registration.
			getSite().getPage().removePartListener(this);
		}
		// Releases the toolkit before the part itself is disposed.
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Acts only on the preferences view's own id; for it, the info ribbon tab's manager sets the
	 * view's main button selection to the given flag.
	 */
	private static void setSelection(IWorkbenchPartReference partRef, boolean selection) {
		String viewPartId = partRef.getId();
		if (!viewPartId.equals("com.valvalor.scan.app.tab.info.view.preferences")) { //$NON-NLS-1$
			return;
		}
		// Relies on the info ribbon tab being present, and casts its manager to
		// InfoRibbonTabManager.
		InfoRibbonTabManager ribbonTabManager = (InfoRibbonTabManager) HGRibbonTabFolder
				.getRibbonTab("com.valvalor.scan.app.tab.info.infoRibbonTab").getRibbonTabManager(); //$NON-NLS-1$
		ribbonTabManager.setMainButtonSelected(viewPartId, selection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		// Showing the view marks its ribbon button selected; every caller in this class passes
		// true.
		setSelection(partRef, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// Opening the view marks the button selected in the same way as showing it does.
		setSelection(partRef, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// DO NOTHING
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		// DO NOTHING
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// Only this view's own closing ends the listening.
		if (partRef.getPart(false) == this) {
			getSite().getPage().removePartListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		// DO NOTHING
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
		// DO NOTHING
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		// DO NOTHING
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		// Focus goes to the managed form, which hands it on to its parts.
		pagesManagedForm.setFocus();
	}

	/**
	 * Clear all messages on the page.
	 */
	private void clearMessage() {
		// Removes every message from the form heading, including any left by an earlier OK or
		// Cancel.
		form.getMessageManager().removeAllMessages();
	}

	/**
	 * Cancel action.
	 */
	void cancelAction() {
		// The heading is emptied before every page's initData runs.
		clearMessage();
		preferencesMasterBlock.cancelAction();
	}

	/**
	 * OK action.
	 */
	void okAction() {
		// The heading is emptied before every page's saveData runs.
		clearMessage();
		preferencesMasterBlock.okAction();
	}
}
