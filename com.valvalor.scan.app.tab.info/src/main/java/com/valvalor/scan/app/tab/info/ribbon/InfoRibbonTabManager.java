/*
 * Builds the info ribbon tab as two groups of three buttons, each bound to a workbench command id.
 * The main group holds preferences, about and register, all joined in one select group. Those
 * buttons are kept in fields so setMainButtonSelected can mark which of their views is showing.
 * The web group holds home, buy and update and keeps no references. createGroups must run before
 * setMainButtonSelected, because that method dereferences the fields createGroupMain fills.
 */
package com.valvalor.scan.app.tab.info.ribbon;

import com.hexapixel.widgets.ribbon.ButtonSelectGroup;
import com.hexapixel.widgets.ribbon.RibbonButton;
import com.hexapixel.widgets.ribbon.RibbonButtonGroup;
import com.hexapixel.widgets.ribbon.RibbonGroup;
import com.hexapixel.widgets.ribbon.RibbonTooltip;
import com.valvalor.generic.ui.ribbon.command.CommandButton;
import com.valvalor.generic.ui.ribbon.tab.HGRibbonTab;
import com.valvalor.generic.ui.ribbon.tab.IRibbonTabManager;
import com.valvalor.scan.app.tab.info.Activator;
import com.valvalor.scan.app.tab.info.Messages;

/**
 * Info Ribbon tab.
 * @see com.valvalor.generic.ui.ribbon.tab.IRibbonTabManager
 */
public class InfoRibbonTabManager implements IRibbonTabManager {

    /**
     * Kept so setMainButtonSelected can redraw the group after it changes a button's selected
     * state.
     */
    private RibbonGroup mainGroup;

    /**
     * This field and the two below stay null until createGroupMain runs; setMainButtonSelected
     * dereferences all three without a null check.
     */
    private RibbonButton preferencesButton;

    private RibbonButton aboutButton;

    private RibbonButton registerButton;

    @Override
    public void createGroups(HGRibbonTab pRibbonTab) {
	createGroupMain(pRibbonTab);
	createGroupWeb(pRibbonTab);
    }

    private void createGroupMain(HGRibbonTab pRibbonTab) {
	/*
	 * -- Main Group
	 */
	RibbonTooltip toolTip;
	RibbonButtonGroup subGroup;
	toolTip = new RibbonTooltip(
		Messages.InfoRibbonTabManager_MainGroup_Name,
		Messages.InfoRibbonTabManager_MainGroup_Description);
	this.mainGroup = new RibbonGroup(pRibbonTab,
		Messages.InfoRibbonTabManager_MainGroup_Name);
	this.mainGroup.setTooltip(toolTip);
	subGroup = new RibbonButtonGroup(this.mainGroup);
	// The inner button group gets a tooltip with null title and text, while each button sets its
	// own named tooltip.
	subGroup.setToolTip(new RibbonTooltip(null, null));

	/* -- Preferences */
	this.preferencesButton = new RibbonButton(subGroup, Activator
		.getImage("icons/16/Main_Preferences.png"), //$NON-NLS-1$
		Messages.InfoRibbonTabManager_MainPreferences_Name,
		0);
	this.preferencesButton
		.setToolTip(new RibbonTooltip(
			Messages.InfoRibbonTabManager_MainPreferences_Name,
			Messages.InfoRibbonTabManager_MainPreferences_Description));
	// Binds the button to the preferences command by id; the about and register buttons below are
	// bound the same way.
	new CommandButton(this.preferencesButton,
		"com.valvalor.scan.app.tab.info.command.mainPreferences"); //$NON-NLS-1$

	/* -- About */
	this.aboutButton = new RibbonButton(subGroup, Activator
		.getImage("icons/16/Main_About.png"), //$NON-NLS-1$
		Messages.InfoRibbonTabManager_MainAbout_Name,
		0);
	this.aboutButton
		.setToolTip(new RibbonTooltip(
			Messages.InfoRibbonTabManager_MainAbout_Name,
			Messages.InfoRibbonTabManager_MainAbout_Description));
	new CommandButton(this.aboutButton,
		"com.valvalor.scan.app.tab.info.command.mainAbout"); //$NON-NLS-1$

	/* -- Register */
	this.registerButton = new RibbonButton(subGroup, Activator
		.getImage("icons/16/Main_Register.png"), //$NON-NLS-1$
		Messages.InfoRibbonTabManager_MainRegister_Name,
		0);
	this.registerButton
		.setToolTip(new RibbonTooltip(
			Messages.InfoRibbonTabManager_MainRegister_Name,
			Messages.InfoRibbonTabManager_MainRegister_Description));
	new CommandButton(this.registerButton,
		"com.valvalor.scan.app.tab.info.command.mainRegister"); //$NON-NLS-1$

	// One shared ButtonSelectGroup holds all three main buttons, so they form a single selection
	// set.
	ButtonSelectGroup selectGroup = new ButtonSelectGroup();
	this.aboutButton.setButtonSelectGroup(selectGroup);
	this.registerButton.setButtonSelectGroup(selectGroup);
	this.preferencesButton.setButtonSelectGroup(selectGroup);
    }

    /**
     * Clears all three main buttons, then gives pState to the button mapped from pViewId. For
     * example, "com.valvalor.scan.app.tab.info.view.about" with true leaves only about selected,
     * while the same id with false leaves all three cleared. For a null or unknown id all stay
     * cleared and the group is not redrawn.
     */
    public void setMainButtonSelected(String pViewId, boolean pState) {
	this.aboutButton.setSelected(false);
	this.registerButton.setSelected(false);
	this.preferencesButton.setSelected(false);
	RibbonButton button = getButton(pViewId);
	if (button == null)
	    return;
	button.setSelected(pState);
	// Runs only when an id matched, so the group repaints with the new state.
	this.mainGroup.redraw();
    }

    /**
     * Matches pViewId against three view ids with exact, case-sensitive equals and returns null
     * for a null or unmatched id.
     */
    private RibbonButton getButton(String pViewId) {
	if (pViewId == null)
	    return null;
	if (pViewId.equals("com.valvalor.scan.app.tab.info.view.about")) //$NON-NLS-1$
	    return this.aboutButton;
	else if (pViewId.equals("com.valvalor.scan.app.tab.info.view.register")) //$NON-NLS-1$
	    return this.registerButton;
	else if (pViewId.equals("com.valvalor.scan.app.tab.info.view.preferences")) //$NON-NLS-1$
	    return this.preferencesButton;
	else
	    return null;
    }

    /**
     * Static because it stores nothing in fields, so nothing can later reach the web buttons or
     * change their state.
     */
    private static void createGroupWeb(HGRibbonTab pRibbonTab) {
	RibbonTooltip toolTip;
	RibbonGroup group;
	RibbonButton button;
	RibbonButtonGroup subGroup;

	/*
	 * -- Web Group
	 */
	toolTip = new RibbonTooltip(
		Messages.InfoRibbonTabManager_WebGroup_Name,
		Messages.InfoRibbonTabManager_WebGroup_Description);
	group = new RibbonGroup(pRibbonTab,
		Messages.InfoRibbonTabManager_WebGroup_Name);
	group.setTooltip(toolTip);
	subGroup = new RibbonButtonGroup(group);
	subGroup.setToolTip(new RibbonTooltip(null, null));

	/* -- Home */
	button = new RibbonButton(subGroup, Activator
		.getImage("icons/16/Web_Home.png"), //$NON-NLS-1$
		Messages.InfoRibbonTabManager_WebHome_Name,
		4);
	button.setToolTip(new RibbonTooltip(
		Messages.InfoRibbonTabManager_WebHome_Name,
		Messages.InfoRibbonTabManager_WebHome_Description));
	// Binds the home button to its command id; buy and update below are bound the same way.
	new CommandButton(button,
		"com.valvalor.scan.app.tab.info.command.webHome"); //$NON-NLS-1$

	/* -- Buy */
	button = new RibbonButton(subGroup, Activator
		.getImage("icons/16/Web_Buy.png"), //$NON-NLS-1$
		Messages.InfoRibbonTabManager_WebBuy_Name,
		4);
	button.setToolTip(new RibbonTooltip(
		Messages.InfoRibbonTabManager_WebBuy_Name,
		Messages.InfoRibbonTabManager_WebBuy_Description));
	new CommandButton(button, "com.valvalor.scan.app.tab.info.command.webBuy"); //$NON-NLS-1$

	/* -- Update */
	button = new RibbonButton(subGroup, Activator
		.getImage("icons/16/Web_Update.png"), //$NON-NLS-1$
		Messages.InfoRibbonTabManager_WebUpdate_Name,
		4);
	button.setToolTip(new RibbonTooltip(
		Messages.InfoRibbonTabManager_WebUpdate_Name,
		Messages.InfoRibbonTabManager_WebUpdate_Description));
	new CommandButton(button,
		"com.valvalor.scan.app.tab.info.command.webUpdate"); //$NON-NLS-1$
    }
}
