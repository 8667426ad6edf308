/*
 * Supplies the localized texts for the scan tab's handlers, views, dialogs and ribbon groups. Each
 * public static String field is filled once, when the class is first initialized, from a
 * properties bundle whose keys carry the same names as the fields. Callers read the fields
 * directly, for example Messages.MainScanHandler_TASK. Nothing is looked up per call, so a changed
 * locale or edited file takes effect only on the next class load.
 */
package com.valvalor.scan.app.tab.scan;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets initializeMessages find the fields by reflection and assign each one the
 * value stored under the identically named key. A field whose key is absent in every variant of
 * the bundle is given a placeholder "missing message" text instead of staying null, so missing
 * keys show up in the UI rather than as a NullPointerException.
 */
public class Messages extends NLS {
	/**
	 * NLS turns the dots into slashes and appends ".properties", so this resolves to
	 * i18n/messages.properties at the root of the bundle's classpath, not beside this package.
	 * Locale variants such as i18n/messages_fr.properties are tried first. The field is final, so
	 * NLS does not treat it as a message.
	 */
	private static final String BUNDLE_NAME = "i18n.messages"; //$NON-NLS-1$

	/**
	 * Every message field must stay public, static and non-final, because NLS skips any field that
	 * breaks one of these rules and it keeps its null default. Renaming a field means renaming its
	 * key in every properties file, since matching is purely by exact name.
	 */
	public static String MainImportHandler_BEGIN_TASK;
	public static String MainImportHandler_TASK;
	public static String MainImportHandler_WAIT;
	public static String MainPrintHandler_JOB_BEGINTASK;
	public static String MainPrintHandler_JOB_DELETE;
	public static String MainPrintHandler_JOB_NAME;
	public static String MainPrintHandler_JOB_SUBTASK;
	public static String MainPrintHandler_PRINTER_JOB_NAME;
	public static String MainPrintSelectionHandler_JOB_BEGINTASK;
	public static String MainPrintSelectionHandler_JOB_DELETE;
	public static String MainPrintSelectionHandler_JOB_NAME;
	public static String MainPrintSelectionHandler_JOB_SUBTASK;
	public static String MainPrintSelectionHandler_PRINTER_JOB_NAME;
	public static String MainSaveHandler_JOB_BEGINTASK;
	public static String MainSaveHandler_JOB_DELETE;
	public static String MainSaveHandler_JOB_NAME;
	public static String MainSaveHandler_JOB_SUBTASK;
	public static String MainSaveHandler_MSG_MSG;
	public static String MainSaveHandler_MSG_TITLE;
	public static String MainSaveSelectionHandler_JOB_BEGINTASK;
	public static String MainSaveSelectionHandler_JOB_DELETE;
	public static String MainSaveSelectionHandler_JOB_NAME;
	public static String MainSaveSelectionHandler_JOB_SUBTASK;
	public static String MainSaveSelectionHandler_MSG_MSG;
	public static String MainSaveSelectionHandler_MSG_TITLE;
	public static String MainScanHandler_TASK;
	public static String MainScanHandler_WAIT;
	public static String MainScanHandlerCallback_TITLE;
	public static String MainSendHandler_JOB_BEGINTASK;
	public static String MainSendHandler_JOB_DELETE;
	public static String MainSendHandler_JOB_NAME;
	public static String MainSendHandler_JOB_SUBTASK;
	public static String MainSendHandler_MSG_SEND;
	public static String MainSendHandler_MSG_SMTP;
	public static String MainSendHandler_MSG_MSG;
	public static String MainSendHandler_MSG_TITLE;
	public static String PageDetailView_TITLE_EMPTY;
	public static String PageDetailView_TITLE_PAGE;
	/**
	 * Declaration order has no effect on loading, because values are matched by name. New fields
	 * can therefore go anywhere in the list, provided each has a key.
	 */
	public static String PageListGalleryView_JOB_IMPORT_BEGINTASK;
	public static String PageListGalleryView_JOB_IMPORT_NAME;
	public static String PageListGalleryView_JOB_IMPORT_SUBTASK;
	public static String PageListGalleryView_JOB_IMPORT_TASKNAME;
	public static String PageListGalleryView_JOB_MOVE_BEGINTASK;
	public static String PageListGalleryView_JOB_MOVE_NAME;
	public static String PageListGalleryView_JOB_MOVE_SUBTASK;
	public static String PageListGalleryView_THUMBNAIL_TITLE;
	public static String PagesDeleteHandler_JOB_BEGINTASK;
	public static String PagesDeleteHandler_JOB_NAME;
	public static String PagesDeleteHandler_JOB_SUBTASK;
	public static String PagesDownHandler_JOB_BEGINTASK;
	public static String PagesDownHandler_JOB_NAME;
	public static String PagesDownHandler_JOB_SUBTASK;
	public static String PagesRotationLeftHandler_JOB_BEGINTASK;
	public static String PagesRotationLeftHandler_JOB_NAME;
	public static String PagesRotationLeftHandler_JOB_SUBTASK;
	public static String PagesRotationRightHandler_JOB_BEGINTASK;
	public static String PagesRotationRightHandler_JOB_NAME;
	public static String PagesRotationRightHandler_JOB_SUBTASK;
	public static String PagesUpHandler_JOB_BEGINTASK;
	public static String PagesUpHandler_JOB_NAME;
	public static String PagesUpHandler_JOB_SUBTASK;
	public static String ScannerInterfaceContributionItem_AUTOMATIC_MODE;
	public static String ScannerInterfaceContributionItem_INTERACTIF_MODE;
	public static String ScannerNameContributionItem_EMPTY_SCANNER;
	public static String ScanRibbonTabManager_GROUP_SAVE_DESCRIPTION;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_BMP;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_GIF;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_JPG;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_PDF;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_PNG;
	public static String ScanRibbonTabManager_GROUP_SAVE_FORMAT_TIFF;
	public static String ScanRibbonTabManager_GROUP_SAVE_TITLE;
	public static String ScanRibbonTabManager_GROUP_SCANNER_COLOR;
	public static String ScanRibbonTabManager_GROUP_SCANNER_COLOR_COLOR;
	public static String ScanRibbonTabManager_GROUP_SCANNER_COLOR_GRAY;
	public static String ScanRibbonTabManager_GROUP_SCANNER_DESCRIPTION;
	public static String ScanRibbonTabManager_GROUP_SCANNER_DPI;
	public static String ScanRibbonTabManager_GROUP_SCANNER_INTERFACE;
	public static String ScanRibbonTabManager_GROUP_SCANNER_INTERFACE_AUTOMATIC;
	public static String ScanRibbonTabManager_GROUP_SCANNER_INTERFACE_INTERACTIF;
	public static String ScanRibbonTabManager_GROUP_SCANNER_SELECT;
	public static String ScanRibbonTabManager_GROUP_SCANNER_SELECT_EMPTY_SCANNER;
	public static String ScanRibbonTabManager_GROUP_SCANNER_TITLE;
	public static String ScanRibbonTabManager_GROUP_SETTINGS_TITLE;
	public static String ScanRibbonTabManager_GROUP_SETTINGS_DESCRIPTION;
	public static String ScanRibbonTabManager_GROUP_SETTINGS_FORMAT;
	public static String ScanRibbonTabManager_GROUP_SETTINGS_SOURCE;
	/**
	 * The Adjust texts follow the same ClassName_KEY naming as the rest, so a key's prefix shows
	 * which class reads it.
	 */
	public static String AdjustUndoHandler_JOB_BEGINTASK;
	public static String AdjustUndoHandler_JOB_NAME;
	public static String AdjustUndoHandler_JOB_SUBTASK;
	public static String AdjustGrayHandler_JOB_BEGINTASK;
	public static String AdjustGrayHandler_JOB_NAME;
	public static String AdjustGrayHandler_JOB_SUBTASK;
	public static String AdjustDeskewHandler_JOB_BEGINTASK;
	public static String AdjustDeskewHandler_JOB_NAME;
	public static String AdjustDeskewHandler_JOB_SUBTASK;
	public static String AdjustCropDialog_DPI_LABEL;
	public static String AdjustCropDialog_HEIGHT_LABEL;
	public static String AdjustCropDialog_POURCENTAGE_MODE;
	public static String AdjustCropDialog_AUTO_MODE;
	public static String AdjustCropDialog_SHELL;
	public static String AdjustCropDialog_SIZE_MODE;
	public static String AdjustCropDialog_TITLE;
	public static String AdjustCropDialog_UNIT_CM;
	public static String AdjustCropDialog_UNIT_PIXEL;
	public static String AdjustCropDialog_UNIT_POUCE;
	public static String AdjustCropDialog_UNITS_LABEL;
	public static String AdjustCropDialog_WIDTH_LABEL;
	public static String AdjustResizeDialog_DPI_LABEL;
	public static String AdjustResizeDialog_HEIGHT_LABEL;
	public static String AdjustResizeDialog_POURCENTAGE_MODE;
	public static String AdjustResizeDialog_RESOLUTION_MODE;
	public static String AdjustResizeDialog_SHELL;
	public static String AdjustResizeDialog_SIZE_MODE;
	public static String AdjustResizeDialog_TITLE;
	public static String AdjustResizeDialog_UNIT_CM;
	public static String AdjustResizeDialog_UNIT_PIXEL;
	public static String AdjustResizeDialog_UNIT_POUCE;
	public static String AdjustResizeDialog_UNITS_LABEL;
	public static String AdjustResizeDialog_WIDTH_LABEL;
	public static String AdjustSizeHandler_JOB_BEGINTASK;
	public static String AdjustSizeHandler_JOB_NAME;
	public static String AdjustSizeHandler_JOB_SUBTASK;
	public static String AdjustCropHandler_JOB_BEGINTASK;
	public static String AdjustCropHandler_JOB_NAME;
	public static String AdjustCropHandler_JOB_SUBTASK;
	public static String AdjustColorHandler_JOB_BEGINTASK;
	public static String AdjustColorHandler_JOB_NAME;
	public static String AdjustColorHandler_JOB_SUBTASK;
	
	static {
		// Placed in the static initializer so the assignment runs once, before any field is first
		// read. Touching any message therefore loads all of them in one pass.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; the messages are reached only through the static
	 * fields.
	 */
	private Messages() {
	}
}
