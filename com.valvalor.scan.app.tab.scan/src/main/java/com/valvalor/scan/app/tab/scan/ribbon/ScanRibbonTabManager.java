/*
 * Builds the scan tab of a ribbon with three groups (scanner, settings, save), each holding
 * buttons that open command dropdown menus, and keeps the button labels and icons in step with the
 * radio state of matching workbench commands. createGroups builds the groups in order. Each create
 * method builds its buttons, then calls an init method that reads each command's radio State once
 * and registers a listener. Every later state change calls the same update method, which rewrites
 * the button name or image and redraws the group. The button and group fields are shared between
 * the create, init and update steps.
 */
package com.valvalor.scan.app.tab.scan.ribbon;

import com.hexapixel.widgets.ribbon.RibbonButton;
import com.hexapixel.widgets.ribbon.RibbonButtonGroup;
import com.hexapixel.widgets.ribbon.RibbonGroup;
import com.hexapixel.widgets.ribbon.RibbonGroupSeparator;
import com.hexapixel.widgets.ribbon.RibbonTooltip;
import com.valvalor.generic.tools.scanner.model.data.ScannerDataTools;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.ui.ribbon.command.CommandDropdown;
import com.valvalor.generic.ui.ribbon.tab.HGRibbonTab;
import com.valvalor.generic.ui.ribbon.tab.IRibbonTabManager;
import com.valvalor.scan.app.tab.scan.Activator;
import com.valvalor.scan.app.tab.scan.Messages;

import org.eclipse.core.commands.IStateListener;
import org.eclipse.core.commands.State;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class ScanRibbonTabManager implements IRibbonTabManager
{

	/**
	 * Button scanner name
	 */
	private RibbonButton scannerNameButton = null;
	/**
	 * Button scanner interface
	 */
	private RibbonButton scannerInterfaceButton = null;
	/**
	 * Button scanner format
	 */
	private RibbonButton scannerFormatButton = null;
	/**
	 * Button scanner source
	 */
	private RibbonButton scannerSourceButton = null;
	/**
	 * Button scanner color
	 */
	private RibbonButton scannerColorButton = null;
	/**
	 * Button scanner resolution
	 */
	private RibbonButton scannerDpiButton = null;
	/**
	 * Button save format
	 */
	private RibbonButton saveFormatButton = null;

	/**
	 * The scanner group
	 */
	private RibbonGroup scannerGroup;
	/**
	 * The setting group
	 */
	private RibbonGroup settingGroup;
	/**
	 * The save group
	 */
	private RibbonGroup saveGroup;

	/*
	 * (non-Javadoc)
	 * @see com.valvalor.generic.ui.ribbon.tab.IRibbonTabManager#createGroups(com.valvalor.generic.ui.ribbon.tab.HGRibbonTab)
	 */
	public void createGroups(HGRibbonTab ribbonTab)
	{
		// The order matters: the scanner group's first update runs while settingGroup is still
		// null, which is why the scanner update methods check settingGroup before redrawing it.
		createGroupScanner(ribbonTab);
		createGroupSetting(ribbonTab);
		createGroupSave(ribbonTab);
	}

	// ------------------------------------------------------
	// Scanner group

	/**
	 * Create group scanner selection
	 */
	private void createGroupScanner(HGRibbonTab ribbonTab)
	{
		// The group tooltip reuses the title message as its heading, and the description message
		// becomes its body.
		RibbonTooltip toolTip = new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SCANNER_TITLE, Messages.ScanRibbonTabManager_GROUP_SCANNER_DESCRIPTION);
		scannerGroup = new RibbonGroup(ribbonTab, Messages.ScanRibbonTabManager_GROUP_SCANNER_TITLE);
		scannerGroup.setTooltip(toolTip);

		// The buttons go into a button sub-group, which gets its own tooltip object with null
		// title and text.
		RibbonButtonGroup subGroup = new RibbonButtonGroup(scannerGroup);
		subGroup.setToolTip(new RibbonTooltip(null, null));

		// ---------------- name of the scanner ----------------
		scannerNameButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Name.png"), "12345678901234567890123456789012",
				1);
		// The button is built with a 32-character initial label, the same length as the cap that
		// updateGroupScannerNameButton applies to scanner names; initGroupScannerValue overwrites
		// this label straight away.
		scannerNameButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SCANNER_TITLE,
				Messages.ScanRibbonTabManager_GROUP_SCANNER_SELECT));
		// Binds the button to a dropdown whose menu is contributed under the "menu:" location
		// built from the same id; the button itself needs no further wiring here.
		new CommandDropdown(scannerNameButton, "com.valvalor.scan.app.tab.scan.command.ScannerName.Dropdown",
				"menu:com.valvalor.scan.app.tab.scan.command.ScannerName.Dropdown", false);

		// ---------------- interface of the scanner ----------------
		scannerInterfaceButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Interface_Interactif.png"),
				Activator.getImage("icons/16/Scanner_Interface_Disable.png"), "12345678901234567890123456789012", 1);
		// This button is built with both an enabled and a disabled image, unlike the name button,
		// and updateGroupScannerInterfaceButton resets both when the interface changes.
		scannerInterfaceButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SCANNER_TITLE,
				Messages.ScanRibbonTabManager_GROUP_SCANNER_INTERFACE));
		new CommandDropdown(scannerInterfaceButton, "com.valvalor.scan.app.tab.scan.command.ScannerInterface.Dropdown",
				"menu:com.valvalor.scan.app.tab.scan.command.ScannerInterface.Dropdown", false);

		// Must run after both buttons are assigned, because the update methods it calls
		// dereference scannerNameButton and scannerInterfaceButton.
		initGroupScannerValue();
	}

	/**
	 * Init information of the ribbon from the command state
	 */
	private void initGroupScannerValue()
	{
		// Command states live on commands registered with the workbench command service, so the
		// ribbon reads them there instead of keeping its own copy.
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);

		// Update scanner name info
		State scannerNameState = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerName").getState("org.eclipse.ui.commands.radioState");
		// Applies the current value once before listening, so the button reflects the state at
		// creation time and not only after the first change.
		updateGroupScannerNameButton(scannerNameState);
		// Each change to the radio state re-runs the same update with the new state; the old value
		// is not used.
		scannerNameState.addListener(new IStateListener()
		{
			public void handleStateChange(State state, Object oldValue)
			{
				updateGroupScannerNameButton(state);
			}
		});

		// Update scanner interface info
		State scannerInterfaceState = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerInterface").getState("org.eclipse.ui.commands.radioState");
		updateGroupScannerInterfaceButton(scannerInterfaceState);
		scannerInterfaceState.addListener(new IStateListener()
		{
			public void handleStateChange(State state, Object oldValue)
			{
				updateGroupScannerInterfaceButton(state);
			}
		});
	}

	/**
	 * Shows the selected scanner on the name button: the value "empty" gives a localized
	 * no-scanner label; any other value is cast to String and cut to at most 32 characters, so a
	 * 40-character name shows only its first 32.
	 */
	void updateGroupScannerNameButton(State state)
	{
		if ("empty".equals(state.getValue()))
			scannerNameButton.setName(Messages.ScanRibbonTabManager_GROUP_SCANNER_SELECT_EMPTY_SCANNER);
		else
		{
			String scannerName = (String) state.getValue();
			// A null value skips the cut and is passed to setName unchanged.
			if (scannerName != null && scannerName.length() > 32)
				scannerName = scannerName.substring(0, 32);
			scannerNameButton.setName(scannerName);
		}
		// The scanner group is redrawn for the new label; the settings group is redrawn too, but
		// only once it exists.
		scannerGroup.redraw();
		if (settingGroup != null)
			settingGroup.redraw();
	}

	/**
	 * Only the values "interactif" and "automatic" change the button; for any other value the name
	 * and icons stay as they were, and both groups are still redrawn.
	 */
	void updateGroupScannerInterfaceButton(State state)
	{
		if ("interactif".equals(state.getValue()))
		{
			scannerInterfaceButton.setName(Messages.ScanRibbonTabManager_GROUP_SCANNER_INTERFACE_INTERACTIF);
			scannerInterfaceButton.setImage(Activator.getImage("icons/16/Scanner_Interface_Interactif.png"));
			scannerInterfaceButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Interface_Disable.png"));
		}
		else if ("automatic".equals(state.getValue()))
		{
			scannerInterfaceButton.setName(Messages.ScanRibbonTabManager_GROUP_SCANNER_INTERFACE_AUTOMATIC);
			scannerInterfaceButton.setImage(Activator.getImage("icons/16/Scanner_Interface_Automatic.png"));
			scannerInterfaceButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Interface_Disable.png"));
		}
		scannerGroup.redraw();
		if (settingGroup != null)
			settingGroup.redraw();
	}

	// ------------------------------------------------------
	// Settings group

	/**
	 * Create group scanner settings
	 */
	private void createGroupSetting(HGRibbonTab ribbonTab)
	{
		// Same layout as the scanner group: a titled group with tooltip, then a sub-group of
		// dropdown buttons.
		RibbonTooltip toolTip = new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE,
				Messages.ScanRibbonTabManager_GROUP_SETTINGS_DESCRIPTION);
		settingGroup = new RibbonGroup(ribbonTab, Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE);
		settingGroup.setTooltip(toolTip);

		RibbonButtonGroup subGroup = new RibbonButtonGroup(settingGroup);
		subGroup.setToolTip(new RibbonTooltip(null, null));

		// ---------------- format of the paper ----------------
		scannerFormatButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Format.png"),
				Activator.getImage("icons/16/Scanner_Format_Disable.png"), "12345678901234567890123456789012", 1);
		// Paper format button; its label is replaced by updateGroupScannerFormatButton with the
		// label for the current paper size.
		scannerFormatButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE,
				Messages.ScanRibbonTabManager_GROUP_SETTINGS_FORMAT));
		new CommandDropdown(scannerFormatButton, "com.valvalor.scan.app.tab.scan.command.ScannerFormat.Dropdown",
				"menu:com.valvalor.scan.app.tab.scan.command.ScannerFormat.Dropdown", false);

		// ---------------- source of the paper ----------------
		scannerSourceButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Source.png"),
				Activator.getImage("icons/16/Scanner_Source_Disable.png"), "12345678901234567890123456789012", 1);
		scannerSourceButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE,
				Messages.ScanRibbonTabManager_GROUP_SETTINGS_SOURCE));
		new CommandDropdown(scannerSourceButton, "com.valvalor.scan.app.tab.scan.command.ScannerSource.Dropdown",
				"menu:com.valvalor.scan.app.tab.scan.command.ScannerSource.Dropdown", false);

		// -------------------------------------------------
		new RibbonGroupSeparator(settingGroup);

		// A second sub-group after the separator splits the settings into two columns, with format
		// and source on one side and colour and resolution on the other; the variable is reused
		// for it.
		subGroup = new RibbonButtonGroup(settingGroup);
		subGroup.setToolTip(new RibbonTooltip(null, null));

		// ---------------- color of the paper ----------------
		scannerColorButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Color_Color.png"),
				Activator.getImage("icons/16/Scanner_Color_Disable.png"), "1234567890123456789012345", 1);
		// Colour and resolution buttons start with a 25-character label, shorter than the 32 used
		// for the other settings buttons.
		scannerColorButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE,
				Messages.ScanRibbonTabManager_GROUP_SCANNER_COLOR));
		new CommandDropdown(scannerColorButton, "com.valvalor.scan.app.tab.scan.command.ScannerColor.Dropdown",
				"menu:com.valvalor.scan.app.tab.scan.command.ScannerColor.Dropdown", false);

		// ---------------- resolution of the paper ----------------
		scannerDpiButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Scanner_Dpi.png"),
				Activator.getImage("icons/16/Scanner_Dpi_Disable.png"), "1234567890123456789012345", 1);
		scannerDpiButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SETTINGS_TITLE,
				Messages.ScanRibbonTabManager_GROUP_SCANNER_DPI));
		new CommandDropdown(scannerDpiButton, "com.valvalor.scan.app.tab.scan.command.ScannerDpi.Dropdown",
				"menu:com.valvalor.scan.app.tab.scan.command.ScannerDpi.Dropdown", false);

		// Called last so that all four settings buttons and settingGroup exist before any update
		// method touches them.
		initGroupSettingValue();
	}

	/**
	 * Init information of the ribbon from the command state
	 */
	private void initGroupSettingValue()
	{
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);

		// Update scanner format info
		State scannerFormatState = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerFormat").getState("org.eclipse.ui.commands.radioState");
		// Same pattern as the scanner group: show the current value now, then follow every change
		// through the listener.
		updateGroupScannerFormatButton(scannerFormatState);
		scannerFormatState.addListener(new IStateListener()
		{
			public void handleStateChange(State state, Object oldValue)
			{
				updateGroupScannerFormatButton(state);
			}
		});

		// Update scanner source info
		State scannerSourceState = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerSource").getState("org.eclipse.ui.commands.radioState");
		updateGroupScannerSourceButton(scannerSourceState);
		scannerSourceState.addListener(new IStateListener()
		{
			public void handleStateChange(State state, Object oldValue)
			{
				updateGroupScannerSourceButton(state);
			}
		});

		// Update scanner color info
		State scannerColorState = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerColor").getState("org.eclipse.ui.commands.radioState");
		updateGroupScannerColorButton(scannerColorState);
		scannerColorState.addListener(new IStateListener()
		{
			public void handleStateChange(State state, Object oldValue)
			{
				updateGroupScannerColorButton(state);
			}
		});

		// Update scanner dpi info
		State scannerDpiState = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.ScannerDpi").getState("org.eclipse.ui.commands.radioState");
		updateGroupScannerDpiButton(scannerDpiState);
		scannerDpiState.addListener(new IStateListener()
		{
			public void handleStateChange(State state, Object oldValue)
			{
				updateGroupScannerDpiButton(state);
			}
		});
	}

	/**
	 * The state holds the paper size constant's name as a String; valueOf turns it back into a
	 * ScannerPaperSize, and ScannerDataTools supplies the label shown on the button.
	 */
	void updateGroupScannerFormatButton(State state)
	{
		String selection = (String) state.getValue();
		// With no selection the label is left as it is and only the group is redrawn.
		if (selection == null)
		{
			settingGroup.redraw();
			return;
		}
		ScannerPaperSize value = ScannerPaperSize.valueOf(selection);
		if (value != null)
			scannerFormatButton.setName(ScannerDataTools.getPaperSizeLabel(value));
		settingGroup.redraw();
	}

	/**
	 * Same steps as the format update, but for the paper source and its label.
	 */
	void updateGroupScannerSourceButton(State state)
	{
		String selection = (String) state.getValue();
		if (selection == null)
		{
			settingGroup.redraw();
			return;
		}
		ScannerPaperSource value = ScannerPaperSource.valueOf(selection);
		if (value != null)
			scannerSourceButton.setName(ScannerDataTools.getPaperSourceLabel(value));
		settingGroup.redraw();
	}

	/**
	 * Unlike the other settings, the colour mode also changes the button icon, so each mode gets
	 * its own branch.
	 */
	void updateGroupScannerColorButton(State state)
	{
		String selection = (String) state.getValue();
		if (selection == null)
		{
			settingGroup.redraw();
			return;
		}
		// ScannerPixelType is an enum here, since the switch below names its constants, so
		// selection must be the exact name of one of its constants.
		ScannerPixelType value = ScannerPixelType.valueOf(selection);
		if (value == null)
		{
			settingGroup.redraw();
			return;
		}
		// BLACK_WHITE, GRAY and COLOR_RGB each set the label from ScannerDataTools and their own
		// icon; all three share the same disabled image. Any other constant keeps the current name
		// and icons.
		switch (value)
		{
			case BLACK_WHITE:
				scannerColorButton.setName(ScannerDataTools.getColorLabel(value));
				scannerColorButton.setImage(Activator.getImage("icons/16/Scanner_Color_NB.png"));
				scannerColorButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Color_Disable.png"));
				break;
			case GRAY:
				scannerColorButton.setName(ScannerDataTools.getColorLabel(value));
				scannerColorButton.setImage(Activator.getImage("icons/16/Scanner_Color_Gray.png"));
				scannerColorButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Color_Disable.png"));
				break;
			case COLOR_RGB:
				scannerColorButton.setName(ScannerDataTools.getColorLabel(value));
				scannerColorButton.setImage(Activator.getImage("icons/16/Scanner_Color_Color.png"));
				scannerColorButton.setDisabledImage(Activator.getImage("icons/16/Scanner_Color_Disable.png"));
				break;
			default:
				break;
		}
		settingGroup.redraw();
	}

	/**
	 * Same steps as the format update, but for the resolution and its label.
	 */
	void updateGroupScannerDpiButton(State state)
	{
		String selection = (String) state.getValue();
		if (selection == null)
		{
			settingGroup.redraw();
			return;
		}
		ScannerResolution value = ScannerResolution.valueOf(selection);
		if (value != null)
			scannerDpiButton.setName(ScannerDataTools.getResolutionLabel(value));
		settingGroup.redraw();
	}

	// ------------------------------------------------------
	// Save group

	/**
	 * Create group save in specific format
	 */
	private void createGroupSave(HGRibbonTab ribbonTab)
	{
		// The save group has one button and no separator; its tooltip is built the same way as in
		// the other groups.
		RibbonTooltip toolTip = new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SAVE_TITLE,
				Messages.ScanRibbonTabManager_GROUP_SAVE_DESCRIPTION);
		saveGroup = new RibbonGroup(ribbonTab, Messages.ScanRibbonTabManager_GROUP_SAVE_TITLE);
		saveGroup.setTooltip(toolTip);

		RibbonButtonGroup subGroup = new RibbonButtonGroup(saveGroup);
		subGroup.setToolTip(new RibbonTooltip(null, null));

		// ---------------- format to save the paper ----------------
		saveFormatButton = new RibbonButton(subGroup, Activator.getImage("icons/16/Mimetypes_Pdf.png"), "12345678901234567890123", 1);
		// The button starts with the PDF icon and a 23-character label until
		// updateGroupSaveFormatButton applies the current state.
		saveFormatButton.setToolTip(new RibbonTooltip(Messages.ScanRibbonTabManager_GROUP_SAVE_TITLE, Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT));
		new CommandDropdown(saveFormatButton, "com.valvalor.scan.app.tab.scan.command.SaveFormat.Dropdown",
				"menu:com.valvalor.scan.app.tab.scan.command.SaveFormat.Dropdown", false);

		// Called after saveFormatButton and saveGroup are assigned, which
		// updateGroupSaveFormatButton needs.
		initGroupSaveValue();
	}

	/**
	 * Init information of the ribbon from the command state
	 */
	private void initGroupSaveValue()
	{
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);

		// Update scanner save format info
		State saveFormatState = commandService.getCommand("com.valvalor.scan.app.tab.scan.command.SaveFormat").getState("org.eclipse.ui.commands.radioState");
		// Shows the current save format at once, then tracks later changes through the listener.
		updateGroupSaveFormatButton(saveFormatState);
		saveFormatState.addListener(new IStateListener()
		{
			public void handleStateChange(State state, Object oldValue)
			{
				updateGroupSaveFormatButton(state);
			}
		});
	}

	/**
	 * Maps the lowercase format value to its localized name and mime-type icon. Six values are
	 * recognised: "pdf", "tiff", "png", "jpg", "gif" and "bmp". Any other value, null included,
	 * leaves the button unchanged.
	 */
	void updateGroupSaveFormatButton(State state)
	{
		// Only the enabled image changes here; the button was created with a single image, so
		// there is no disabled image to reset.
		if ("pdf".equals(state.getValue()))
		{
			saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_PDF);
			saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Pdf.png"));
		}
		else if ("tiff".equals(state.getValue()))
		{
			saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_TIFF);
			saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Tif.png"));
		}
		else if ("png".equals(state.getValue()))
		{
			saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_PNG);
			saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Png.png"));
		}
		else if ("jpg".equals(state.getValue()))
		{
			saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_JPG);
			saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Jpg.png"));
		}
		else if ("gif".equals(state.getValue()))
		{
			saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_GIF);
			saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Gif.png"));
		}
		else if ("bmp".equals(state.getValue()))
		{
			saveFormatButton.setName(Messages.ScanRibbonTabManager_GROUP_SAVE_FORMAT_BMP);
			saveFormatButton.setImage(Activator.getImage("icons/16/Mimetypes_Bmp.png"));
		}
		// Redraws only the save group, because this button lives in saveGroup alone.
		saveGroup.redraw();
	}

}
