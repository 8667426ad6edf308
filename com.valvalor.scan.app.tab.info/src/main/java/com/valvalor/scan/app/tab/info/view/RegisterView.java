/*
 * Builds a registration form with key and "to" text fields above a bottom bar of OK and Cancel
 * buttons, laid out like the preferences view. initData runs at creation and on Cancel. It clears
 * both fields and the heading messages, and shows a warning when RegisterManager.getData7 returns
 * a non-empty string. OK re-derives that flag and checks that both fields are filled; when the
 * flag is set and both fields are blank, it asks a yes/no question instead. Only after that does
 * it pass the trimmed values to RegisterManager.validate and put the result message in the form
 * heading.
 */
package com.valvalor.scan.app.tab.info.view;

import com.valvalor.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import com.valvalor.scan.app.properties.register.RegisterManager;
import com.valvalor.scan.app.tab.info.Activator;
import com.valvalor.scan.app.tab.info.Messages;
import com.valvalor.scan.app.tab.info.ribbon.InfoRibbonTabManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.ViewPart;

public class RegisterView extends ViewPart implements IPartListener2 {
	private ScrolledForm form;
	private FormToolkit toolkit;
	/**
	 * Holds the registration key; setFocus puts the focus here.
	 */
	private Text keyText;
	/**
	 * Paired with keyText; okAction passes its trimmed text as the first argument to
	 * RegisterManager.validate.
	 */
	private Text toText;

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
		form = toolkit.createScrolledForm(parent);
		form.setText(Messages.RegisterView_TITLE);
		form.setImage(Activator.getImage("icons/22/Main_Register.png")); //$NON-NLS-1$
		toolkit.decorateFormHeading(form.getForm());

		MenuManager menuManager = (MenuManager) form.getForm().getMenuManager();
		IMenuService menuService = getSite().getService(IMenuService.class);
		menuService.populateContributionManager(menuManager, "popup:com.valvalor.scan.app.tab.info.menu.forms"); //$NON-NLS-1$
		menuManager.update(true);

		// Main form content.
		TableWrapLayout layout = new TableWrapLayout();
		// Two columns pair each label with its text field on one row.
		layout.topMargin = 10;
		layout.leftMargin = 10;
		layout.rightMargin = 10;
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 2;
		layout.horizontalSpacing = 15;
		form.getBody().setLayout(layout);

		Label label = toolkit.createLabel(form.getBody(), Messages.RegisterView_LABEL_KEY);
		// Labels use the toolkit's title colour so they read as field captions.
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		label.setLayoutData(new TableWrapData(128, 32));
		// Starts empty, and initData clears it again on every reset.
		keyText = toolkit.createText(form.getBody(), "", SWT.BORDER); //$NON-NLS-1$
		keyText.setLayoutData(new TableWrapData(256, 32));

		label = toolkit.createLabel(form.getBody(), Messages.RegisterView_LABEL_TO);
		label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		label.setLayoutData(new TableWrapData(128, 32));
		toText = toolkit.createText(form.getBody(), "", SWT.BORDER); //$NON-NLS-1$
		toText.setLayoutData(new TableWrapData(256, 32));

		// Actions separator composite.
		Composite separatorComposite = toolkit.createCompositeSeparator(parent);

		// Actions composite.
		String os = Platform.getOS();
		Composite actionComposite = toolkit.createComposite(parent);
		// On platforms other than win32 and macosx, the action bar takes the system widget
		// background.
		if (!"win32".equals(os) && !"macosx".equals(os)) { //$NON-NLS-1$ //$NON-NLS-2$
			actionComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		GridLayout actionLayout = new GridLayout();
		actionLayout.makeColumnsEqualWidth = false;
		actionLayout.numColumns = 2;
		actionLayout.marginWidth = 15;
		actionLayout.horizontalSpacing = 15;
		actionComposite.setLayout(actionLayout);

		Label emptyLabel = toolkit.createLabel(actionComposite, ""); //$NON-NLS-1$
		// This FILL_BOTH filler grabs the spare width, which pushes the toolbar into the
		// right-hand column.
		emptyLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (!"win32".equals(os) && !"macosx".equals(os)) { //$NON-NLS-1$ //$NON-NLS-2$
			emptyLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}

		ToolBarManager actionBarManager = new ToolBarManager(SWT.FLAT | SWT.WRAP | SWT.RIGHT);

		ToolBar actionBar = actionBarManager.createControl(actionComposite);
		toolkit.adapt(actionBar);

		Action okAction = new Action(Messages.RegisterView_ACTION_OK,
				Activator.getImageDescriptor("icons/16/Action_Ok.png")) { //$NON-NLS-1$
			@Override
			public void run() {
				okAction();
			}
		};
		ActionContributionItem okActionItem = new ActionContributionItem(okAction);
		// Forces the text label to show beside the icon.
		okActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		actionBarManager.add(okActionItem);

		Action cancelAction = new Action(Messages.RegisterView_ACTION_CANCEL,
				Activator.getImageDescriptor("icons/16/Action_Cancel.png")) { //$NON-NLS-1$
			@Override
			public void run() {
				cancelAction();
			}
		};
		ActionContributionItem cancelActionItem = new ActionContributionItem(cancelAction);
		cancelActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		actionBarManager.add(cancelActionItem);

		actionBarManager.update(true);

		// Main form layouting.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// The form ends at the separator's top, so it fills everything above the action bar.
		data.bottom = new FormAttachment(separatorComposite);
		form.setLayoutData(data);

		// Actions separator composite layouting.
		data = new FormData();
		// A one-pixel line pinned directly above the action composite, which is itself pinned to
		// the bottom edge.
		data.height = 1;
		data.bottom = new FormAttachment(actionComposite);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		separatorComposite.setLayoutData(data);

		// Actions composite layouting.
		data = new FormData();
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		actionComposite.setLayoutData(data);

		form.pack();
		form.reflow(true);

		// Add listener.
		if (HGRibbonTabFolder.getInstance() != null) {
			// Registration depends on the ribbon tab folder singleton existing, and dispose
			// removes the listener under the same check.
			getSite().getPage().addPartListener(this);
		}

		// Initialise data.
		initData();
	}

	@Override
	public void dispose() {
		// Remove listener.
		if (HGRibbonTabFolder.getInstance() != null) {
			getSite().getPage().removePartListener(this);
		}
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Acts only on the register view's id; for it, the info ribbon tab's manager sets the main
	 * button selection.
	 */
	private static void setSelection(IWorkbenchPartReference partRef, boolean selection) {
		String viewPartId = partRef.getId();
		if (!viewPartId.equals("com.valvalor.scan.app.tab.info.view.register")) { //$NON-NLS-1$
			return;
		}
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
		// Showing or opening this view marks its ribbon button selected; no caller in this class
		// passes false.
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
		// Focus starts in the key field whenever the view is focused.
		keyText.setFocus();
	}

	/**
	 * Initialise data.
	 */
	private void initData() {
		// An empty string from getData7 means no warning; any other value adds the register
		// warning.
		String registerKeyValue = RegisterManager.getData7();
		// Clears the messages before adding, so the warning appears at most once however often
		// Cancel is pressed.
		form.getMessageManager().removeAllMessages();
		if (!registerKeyValue.isEmpty()) {
			form.getMessageManager().addMessage("warning-register", //$NON-NLS-1$
					Messages.RegisterView_MSG_WARNING_REGISTER, null, IMessageProvider.WARNING);
		}
		// Both fields are reset whether or not the warning is shown.
		keyText.setText(""); //$NON-NLS-1$
		toText.setText(""); //$NON-NLS-1$
	}

	/**
	 * Cancel action.
	 */
	void cancelAction() {
		// Cancel only resets the form and never calls RegisterManager.validate.
		initData();
	}

	/**
	 * Check whether data is complete or not.
	 * 
	 * @param exist
	 *            <code>true</code> if the user registered; otherwise,
	 *            <code>false</code>
	 * @return <code>true</code> if data is complete; otherwise,
	 *         <code>false</code>
	 */
	private boolean validateComplete(boolean exist) {
		// Trimming makes whitespace-only input count as empty.
		boolean keyEmpty = keyText.getText().trim().isEmpty();
		boolean toEmpty = toText.getText().trim().isEmpty();
		// Returns true when both fields hold text, without asking anything.
		if (!keyEmpty && !toEmpty) {
			return (true);
		} else if (exist && keyEmpty && toEmpty) {
			return (MessageDialog.openQuestion(getSite().getShell(), Messages.RegisterView_APP_NAME,
					Messages.RegisterView_ASK_CLEAR));
		}
		// Reached when at least one field is blank and the dialog case did not apply. Each blank
		// field gets an error attached to its own control, so reusing the key "error-empty" still
		// produces separate messages.
		if (keyEmpty) {
			form.getMessageManager().addMessage("error-empty", Messages.RegisterView_MSG_ERROR_EMPTY, null, //$NON-NLS-1$
					IMessageProvider.ERROR, keyText);
		}
		if (toEmpty) {
			form.getMessageManager().addMessage("error-empty", Messages.RegisterView_MSG_ERROR_EMPTY, null, //$NON-NLS-1$
					IMessageProvider.ERROR, toText);
		}
		// For example, with the flag clear, key "ABC" and to "  ", only toEmpty is true, one error
		// is attached to toText, and the method returns false.
		return (false);
	}

	/**
	 * OK action.
	 */
	void okAction() {
		// Recomputed at click time rather than kept from the last initData.
		boolean exist = !RegisterManager.getData7().isEmpty();
		// Rebuilds the heading, removing old errors and re-adding the warning if the flag is set,
		// before validation adds any new errors.
		form.getMessageManager().removeAllMessages();
		if (exist) {
			form.getMessageManager().addMessage("warning-register", //$NON-NLS-1$
					Messages.RegisterView_MSG_WARNING_REGISTER, null, IMessageProvider.WARNING);
		}

		// When the check fails, the errors or the dialog answer stop the action, and nothing is
		// passed to RegisterManager.
		if (!validateComplete(exist)) {
			return;
		}
		// Both values are trimmed, and validate receives the "to" value first and the key second.
		String to = toText.getText().trim();
		String key = keyText.getText().trim();
		boolean state = RegisterManager.validate(to, key);
		if (state) {
			// On success, all messages, including the register warning, are replaced by the
			// key-register message at WARNING level.
			form.getMessageManager().removeAllMessages();
			form.getMessageManager().addMessage("key-register", Messages.RegisterView_MSG_KEY_REGISTER, null, //$NON-NLS-1$
					IMessageProvider.WARNING);
		} else {
			// On failure, the error is added alongside any register warning already shown, and the
			// fields keep their text.
			form.getMessageManager().addMessage("failed-register", Messages.RegisterView_MSG_FAILED_REGISTER, null, //$NON-NLS-1$
					IMessageProvider.ERROR);
		}
	}
}
