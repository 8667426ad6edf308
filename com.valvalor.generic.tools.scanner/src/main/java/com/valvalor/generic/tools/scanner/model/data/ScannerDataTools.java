/*
 * Turns the scanner setting enums into display labels, from Messages or from enum names, and a
 * resolution into its dpi number.
 */
package com.valvalor.generic.tools.scanner.model.data;

import com.valvalor.generic.tools.scanner.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Display labels and values of the scanner settings.
 */
public class ScannerDataTools {

	/**
	 * A4 reads "A4", ISOB5 "ISO B5", JISB5 "JIS B5"; the US sizes and the special sizes come from
	 * the messages.
	 */
	public static String getPaperSizeLabel(ScannerPaperSize paperSize) {
		switch (paperSize) {
		case MAX:
			return Messages.ScannerDataTools_SIZE_MAX;
		case BUSINESSCARD:
			return Messages.ScannerDataTools_SIZE_BUSINESSCARD;
		case USLEDGER:
			return Messages.ScannerDataTools_SIZE_USLEDGER;
		case USLEGAL:
			return Messages.ScannerDataTools_SIZE_USLEGAL;
		case USLETTER:
			return Messages.ScannerDataTools_SIZE_USLETTER;
		case USEXECUTIVE:
			return Messages.ScannerDataTools_SIZE_USEXECUTIVE;
		case USSTATEMENT:
			return Messages.ScannerDataTools_SIZE_USSTATEMENT;
		default:
			// Other sizes use their enum name with a space after a leading ISO or JIS: ISOB10
			// becomes "ISO B10", while C4 or A3 stay as they are.
			return paperSize.name().replaceFirst("^(ISO|JIS)B", "$1 B");
		}
	}

	public static String getPaperSourceLabel(ScannerPaperSource paperSource) {
		switch (paperSource) {
		case FEEDER:
			return Messages.ScannerDataTools_SOURCE_FEEDER;
		case DUPLEX:
			return Messages.ScannerDataTools_SOURCE_DUPLEX;
		case AUTO:
			return Messages.ScannerDataTools_SOURCE_AUTO;
		default:
			// FLAT and any other source get the flatbed label.
			return Messages.ScannerDataTools_SOURCE_FLAT;
		}
	}

	public static String getColorLabel(ScannerPixelType pixelType) {
		switch (pixelType) {
		case BLACK_WHITE:
			return Messages.ScannerDataTools_COLOR_BLACK_WHITE;
		case GRAY:
			return Messages.ScannerDataTools_COLOR_GRAY;
		default:
			return Messages.ScannerDataTools_COLOR_RGB;
		}
	}

	public static String getResolutionLabel(ScannerResolution resolution) {
		// The dpi is cut to an int before binding, so DPI_300 fills the pattern with "300", not
		// "300.0".
		return NLS.bind(Messages.ScannerDataTools_RESOLUTION, Integer.toString((int) getResolutionValue(resolution)));
	}

	/**
	 * DPI_300 gives 300.
	 */
	public static double getResolutionValue(ScannerResolution resolution) {
		// Every constant name must be DPI_ followed by digits only, or parseDouble throws
		// NumberFormatException.
		return Double.parseDouble(resolution.name().substring("DPI_".length()));
	}
}
