/*
 * Holds the translated texts of the scanner tools as public static fields. The static block runs
 * when the class first loads and has NLS fill every field from the bundle at once, so the first
 * read of any field loads them all. ScannerAction, ScannerDataTools and ScannerCapabilityDialog
 * read the fields directly; nothing here builds or caches strings itself.
 */
package com.valvalor.generic.tools.scanner;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills these fields from i18n.messages when the class loads; each field name must match a key
 * in that bundle.
 */
public class Messages extends NLS {
	/**
	 * Base name resolved through the class loader of Messages, so the texts live in
	 * i18n/messages.properties with its locale variants beside it; moving or renaming that file
	 * affects every field.
	 */
	private static final String BUNDLE_NAME = "i18n.messages";
	/**
	 * The fields stay public, static and non-final because NLS assigns them by reflection, and it
	 * cannot fill a final field. This one is shown when a scan names an unknown scanner and when
	 * capabilities cannot be read.
	 */
	public static String ScannerAction_SCANNER_OFFLINE;
	public static String ScannerSerializer_ERROR_READ;
	public static String ScannerSerializer_ERROR_WRITE;
	public static String ScannerSerializer_TITLE;
	public static String ScannerTwainCapability_PAPER_DUPLEX;
	public static String ScannerTwainCapability_PAPER_FIRST_SIDE;
	public static String ScannerTwainCapability_SOURCE_AUTO;
	public static String ScannerTwainCapability_SOURCE_FEEDER;
	public static String ScannerTwainCapability_SOURCE_FLAT;
	public static String SearchScannerPageProtocol_ENABLE_SANE;
	public static String SearchScannerPageProtocol_ENABLE_TWAIN;
	public static String SearchScannerPageProtocol_MSG_CONNECTED;
	public static String SearchScannerPageProtocol_MSG_SANE_DOWNLOAD_MAC;
	public static String SearchScannerPageProtocol_MSG_SANE_DRIVER_LINUX;
	public static String SearchScannerPageProtocol_MSG_SANE_DRIVER_MAC;
	public static String SearchScannerPageProtocol_MSG_SANE_LINK_MAC;
	public static String SearchScannerPageProtocol_MSG_TWAIN_DRIVER;
	public static String SearchScannerPageProtocol_TITLE;
	public static String SearchScannerPageResult_MSG_COMPLETE;
	public static String SearchScannerPageResult_MSG_SEARCH;
	public static String SearchScannerWizard_TITLE;
	public static String ScannerDataTools_SIZE_MAX;
	public static String ScannerDataTools_SIZE_BUSINESSCARD;
	public static String ScannerDataTools_SIZE_USLEDGER;
	public static String ScannerDataTools_SIZE_USLEGAL;
	public static String ScannerDataTools_SIZE_USLETTER;
	public static String ScannerDataTools_SIZE_USEXECUTIVE;
	public static String ScannerDataTools_SIZE_USSTATEMENT;
	public static String ScannerDataTools_SOURCE_FLAT;
	public static String ScannerDataTools_SOURCE_FEEDER;
	public static String ScannerDataTools_SOURCE_DUPLEX;
	public static String ScannerDataTools_SOURCE_AUTO;
	public static String ScannerDataTools_COLOR_BLACK_WHITE;
	public static String ScannerDataTools_COLOR_GRAY;
	public static String ScannerDataTools_COLOR_RGB;
	/**
	 * A pattern, not a plain label: getResolutionLabel binds the dpi number into its {0}
	 * placeholder, so for DPI_300 the text must contain {0} to show 300.
	 */
	public static String ScannerDataTools_RESOLUTION;
	/**
	 * The ScannerCapabilityDialog texts from here down are the dialog title, the scanner label and
	 * the names the dialog writes before a colon and each value.
	 */
	public static String ScannerCapabilityDialog_TITLE;
	public static String ScannerCapabilityDialog_SCANNER;
	public static String ScannerCapabilityDialog_SUPPORTED_SIZES;
	public static String ScannerCapabilityDialog_DEFAULT_SIZE;
	public static String ScannerCapabilityDialog_SUPPORTED_PIXEL_TYPES;
	public static String ScannerCapabilityDialog_DEFAULT_PIXEL_TYPE;
	public static String ScannerCapabilityDialog_SUPPORTED_UNITS;
	public static String ScannerCapabilityDialog_UNITS;
	public static String ScannerCapabilityDialog_SUPPORTED_RESOLUTIONS;
	public static String ScannerCapabilityDialog_DEFAULT_RESOLUTION;
	public static String ScannerCapabilityDialog_SUPPORTED_TRANSFERS;
	public static String ScannerCapabilityDialog_DEFAULT_TRANSFER;
	public static String ScannerCapabilityDialog_SUPPORTED_FILE_FORMATS;
	public static String ScannerCapabilityDialog_SUPPORTED_SOURCES;
	public static String ScannerCapabilityDialog_SUPPORTED_DUPLEX;
	public static String ScannerCapabilityDialog_SUPPORTED_JOB_CONTROL;
	public static String ScannerCapabilityDialog_SUPPORTED_OPTIMIZATION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because everything is reached through the static fields and no instance is needed.
	 */
	private Messages() {
	}
}
