/*
 * Translates between the TWAIN numeric codes a driver reports and the program's enums and display
 * strings. Paper sizes use two parallel tables: PAPER_SIZES maps a code to an enum and back, and
 * PAPER_SIZE_NAMES names the same codes for display. The other name tables are read only through
 * name, which falls back to the code's digits, so an unexpected driver value still shows. Pixel
 * types, duplex, file transfer and file formats use fixed codes in small switches.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import com.valvalor.generic.tools.scanner.model.data.ScannerDataTools;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.data.ScannerTransferFileType;

/**
 * TWAIN capability codes (ICAP_SUPPORTEDSIZES, ICAP_PIXELTYPE, ICAP_UNITS, ICAP_XFERMECH,
 * ICAP_IMAGEFILEFORMAT, CAP_DUPLEX, CAP_JOBCONTROL) to the program's settings and display strings.
 */
public class ScannerTwainConstantTools {

	/** TWSS_ codes, indexed like the names below; -1 has no TWAIN code. */
	private static final ScannerPaperSize[] PAPER_SIZES = { null, ScannerPaperSize.A4, ScannerPaperSize.JISB5,
			ScannerPaperSize.USLETTER, ScannerPaperSize.USLEGAL, ScannerPaperSize.A5, ScannerPaperSize.ISOB4,
			ScannerPaperSize.ISOB6, null, ScannerPaperSize.USLEDGER, ScannerPaperSize.USEXECUTIVE, ScannerPaperSize.A3,
			ScannerPaperSize.ISOB3, ScannerPaperSize.A6, ScannerPaperSize.C4, ScannerPaperSize.C5, ScannerPaperSize.C6,
			null, null, ScannerPaperSize.A0, ScannerPaperSize.A1, ScannerPaperSize.A2, ScannerPaperSize.A7,
			ScannerPaperSize.A8, ScannerPaperSize.A9, ScannerPaperSize.A10, ScannerPaperSize.ISOB0,
			ScannerPaperSize.ISOB1, ScannerPaperSize.ISOB2, ScannerPaperSize.ISOB5, ScannerPaperSize.ISOB7,
			ScannerPaperSize.ISOB8, ScannerPaperSize.ISOB9, ScannerPaperSize.ISOB10, ScannerPaperSize.JISB0,
			ScannerPaperSize.JISB1, ScannerPaperSize.JISB2, ScannerPaperSize.JISB3, ScannerPaperSize.JISB4,
			ScannerPaperSize.JISB6, ScannerPaperSize.JISB7, ScannerPaperSize.JISB8, ScannerPaperSize.JISB9,
			ScannerPaperSize.JISB10, ScannerPaperSize.C0, ScannerPaperSize.C1, ScannerPaperSize.C2, ScannerPaperSize.C3,
			ScannerPaperSize.C7, ScannerPaperSize.C8, ScannerPaperSize.C9, ScannerPaperSize.C10,
			ScannerPaperSize.USSTATEMENT, ScannerPaperSize.BUSINESSCARD, ScannerPaperSize.MAX };

	/**
	 * Must keep the same length and order as PAPER_SIZES, index for index; both hold 55 entries,
	 * codes 0 to 54. The empty entry at 8 makes name print the code itself.
	 */
	private static final String[] PAPER_SIZE_NAMES = { "NONE", "A4", "JISB5", "USLETTER", "USLEGAL", "A5", "ISOB4",
			"ISOB6", "", "USLEDGER", "USEXECUTIVE", "A3", "ISOB3", "A6", "C4", "C5", "C6", "4A0", "2A0", "A0", "A1", "A2",
			"A7", "A8", "A9", "A10", "ISOB0", "ISOB1", "ISOB2", "ISOB5", "ISOB7", "ISOB8", "ISOB9", "ISOB10", "JISB0",
			"JISB1", "JISB2", "JISB3", "JISB4", "JISB6", "JISB7", "JISB8", "JISB9", "JISB10", "C0", "C1", "C2", "C3", "C7",
			"C8", "C9", "C10", "USSTATEMENT", "BUSINESSCARD", "MAXSIZE" };

	private static final String[] PIXEL_TYPE_NAMES = { "BW", "GRAY", "RGB", "PALETTE", "CMY", "CMYK", "YUV", "YUVK",
			"CIEXYZ" };

	private static final String[] UNITS_NAMES = { "INCHES", "CENTIMETERS", "PICAS", "POINTS", "TWIPS", "PIXELS",
			"MILLIMETERS" };

	/**
	 * Index 3 is empty, so code 3 shows as "3".
	 */
	private static final String[] TRANSFER_MECH_NAMES = { "NATIVE", "FILE", "MEMORY", "", "MEMFILE" };

	private static final String[] FILE_FORMAT_NAMES = { "TIFF", "PICT", "BMP", "XBM", "JFIF", "FPX", "TIFFMULTI", "PNG",
			"SPIFF", "EXIF", "PDF", "JP2", "", "JPX", "DEJAVU", "PDFA", "PDFA2" };

	private static final String[] JOB_CONTROL_NAMES = { "NONE", "JSIC", "JSIS", "JSXC", "JSXS" };

	/**
	 * A code outside the table, or one whose entry is empty, comes back as its digits: for paper
	 * sizes, 3 gives USLETTER, 8 gives "8", and 60 or -1 give "60" or "-1".
	 */
	private static String name(String[] names, int value) {
		return value >= 0 && value < names.length && !names[value].isEmpty() ? names[value] : Integer.toString(value);
	}

	/** @return the TWSS_ code, or -1 for a size TWAIN does not name. */
	public static int convertScannerPaperSize(ScannerPaperSize value) {
		// Linear search by identity, first match wins; a null argument matches the null at index 0
		// and yields 0.
		for (int i = 0; i < PAPER_SIZES.length; i++) {
			if (PAPER_SIZES[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/** @return the size, or null for a code the program has no size for. */
	public static ScannerPaperSize convertScannerPaperSize(int value) {
		// Codes 0, 8, 17 and 18 hold null in the table, so they return null just as codes out of
		// range do.
		return value >= 0 && value < PAPER_SIZES.length ? PAPER_SIZES[value] : null;
	}

	/** TWPT_BW 0, TWPT_GRAY 1, TWPT_RGB 2. */
	public static int convertScannerPixelType(ScannerPixelType value) {
		// A null argument throws NullPointerException from the switch; COLOR_RGB, like any
		// unlisted value, gives 2.
		switch (value) {
		case BLACK_WHITE:
			return 0;
		case GRAY:
			return 1;
		default:
			return 2;
		}
	}

	public static ScannerPixelType convertScannerPixelType(int value) {
		switch (value) {
		case 0:
			return ScannerPixelType.BLACK_WHITE;
		case 1:
			return ScannerPixelType.GRAY;
		case 2:
			return ScannerPixelType.COLOR_RGB;
		// Any other code, such as 3 for PALETTE, has no setting and gives null.
		default:
			return null;
		}
	}

	public static double convertScannerResolution(ScannerResolution value) {
		return ScannerDataTools.getResolutionValue(value);
	}

	/** @return the resolution of exactly that many dpi, or null. */
	public static ScannerResolution convertScannerResolution(double value) {
		for (ScannerResolution resolution : ScannerResolution.values()) {
			// Exact double comparison works because every value is parsed from whole digits in an
			// enum name: 300.0 finds DPI_300, 299.9 finds nothing.
			if (convertScannerResolution(resolution) == value) {
				return resolution;
			}
		}
		return null;
	}

	public static double[] getInchPaperSize(ScannerPaperSize scannerPaperSize) {
		// Delegates to the SANE tools, so both drivers get the same inch dimensions for a size.
		return ScannerSaneConstantTools.getInchPaperSize(scannerPaperSize);
	}

	public static String getScannerPaperSizeString(int value) {
		return name(PAPER_SIZE_NAMES, value);
	}

	public static String getPixelTypeString(int value) {
		return name(PIXEL_TYPE_NAMES, value);
	}

	public static String getUnitsString(int value) {
		return name(UNITS_NAMES, value);
	}

	public static String getTransferMechString(int value) {
		return name(TRANSFER_MECH_NAMES, value);
	}

	public static String getTransferFileTypeString(int value) {
		return name(FILE_FORMAT_NAMES, value);
	}

	public static String getJobControl(int value) {
		return name(JOB_CONTROL_NAMES, value);
	}

	/** TWDX_1PASSDUPLEX 1 and TWDX_2PASSDUPLEX 2. */
	public static boolean isSupportedDuplex(int value) {
		// Code 0, no duplex, and any other value count as unsupported.
		return value == 1 || value == 2;
	}

	/** TWSX_FILE 1. */
	public static boolean isSupportedTransferFile(int value) {
		return value == 1;
	}

	/** TWFF_BMP 2, TWFF_JFIF 4, TWFF_PNG 7, TWFF_SPIFF 8, as ScannerTwainAction writes them. */
	public static ScannerTransferFileType convertTransferFileType(int value) {
		// Any other code, such as 0 for TIFF, yields null.
		switch (value) {
		case 2:
			return ScannerTransferFileType.BMP;
		case 4:
			return ScannerTransferFileType.JPG_WRAPPER;
		case 7:
			return ScannerTransferFileType.PNG;
		case 8:
			return ScannerTransferFileType.JPG_STANDARD;
		default:
			return null;
		}
	}
}
