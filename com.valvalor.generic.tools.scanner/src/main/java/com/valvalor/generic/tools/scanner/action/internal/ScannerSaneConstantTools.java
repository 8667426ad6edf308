/*
 * Translates between the scanner model's paper size, pixel type, resolution and paper source enums
 * and the raw option strings and integers named as sane values, and gives paper dimensions in
 * inches. Each method is a stateless static lookup. Methods that parse a raw value return null
 * when it is null or unknown. Methods that turn an enum into a raw value fall back to a fixed
 * default for unlisted constants. For every listed value, converting to the enum and back returns
 * the original string or number.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;

import java.math.BigDecimal;

public class ScannerSaneConstantTools {

	/**
	 * Number of decimal places kept when a millimetre size is divided into inches.
	 */
	private static final int MM_TO_INCH_ROUND = 5;
	/**
	 * Millimetres per inch.
	 */
	private static final BigDecimal MM_TO_INCH = BigDecimal.valueOf(25.4);

	private static double convertMMtoINCH(final double mmValue) {
		BigDecimal bd = BigDecimal.valueOf(mmValue);
		// A scale is required because most sizes divided by 25.4 give a non-terminating decimal,
		// which BigDecimal.divide without a scale rejects with an ArithmeticException. For
		// example, 210 / 25.4 = 8.2677165… rounds half-up to 8.26772.
		bd = bd.divide(MM_TO_INCH, MM_TO_INCH_ROUND, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Returns a new two-element array, {shorter side, longer side}, in inches. Metric sizes are
	 * converted from whole millimetres on every call, while the US sizes are written directly in
	 * inches. A null argument makes the switch throw a NullPointerException.
	 */
	public static double[] getInchPaperSize(final ScannerPaperSize scannerPaperSize) {
		switch (scannerPaperSize) {
		// A business card is 55 × 91 mm, about 2.16535 × 3.58268 inches.
		case BUSINESSCARD:
			return new double[] {convertMMtoINCH(55), convertMMtoINCH(91)};
		case A0:
			return new double[] {convertMMtoINCH(841), convertMMtoINCH(1189)};
		case A1:
			return new double[] {convertMMtoINCH(594), convertMMtoINCH(841)};
		case A2:
			return new double[] {convertMMtoINCH(420), convertMMtoINCH(594)};
		case A3:
			return new double[] {convertMMtoINCH(297), convertMMtoINCH(420)};
		case A4:
			return new double[] {convertMMtoINCH(210), convertMMtoINCH(297)};
		case A5:
			return new double[] {convertMMtoINCH(148), convertMMtoINCH(210)};
		case A6:
			return new double[] {convertMMtoINCH(105), convertMMtoINCH(148)};
		case A7:
			return new double[] {convertMMtoINCH(74), convertMMtoINCH(105)};
		case A8:
			return new double[] {convertMMtoINCH(52), convertMMtoINCH(74)};
		case A9:
			return new double[] {convertMMtoINCH(37), convertMMtoINCH(52)};
		case A10:
			return new double[] {convertMMtoINCH(26), convertMMtoINCH(37)};
		case ISOB0:
			return new double[] {convertMMtoINCH(1000), convertMMtoINCH(1414)};
		case ISOB1:
			return new double[] {convertMMtoINCH(707), convertMMtoINCH(1000)};
		case ISOB2:
			return new double[] {convertMMtoINCH(500), convertMMtoINCH(707)};
		case ISOB3:
			return new double[] {convertMMtoINCH(353), convertMMtoINCH(500)};
		case ISOB4:
			return new double[] {convertMMtoINCH(250), convertMMtoINCH(353)};
		case ISOB5:
			return new double[] {convertMMtoINCH(176), convertMMtoINCH(250)};
		case ISOB6:
			return new double[] {convertMMtoINCH(125), convertMMtoINCH(176)};
		case ISOB7:
			return new double[] {convertMMtoINCH(88), convertMMtoINCH(125)};
		case ISOB8:
			return new double[] {convertMMtoINCH(62), convertMMtoINCH(88)};
		case ISOB9:
			return new double[] {convertMMtoINCH(44), convertMMtoINCH(62)};
		case ISOB10:
			return new double[] {convertMMtoINCH(31), convertMMtoINCH(44)};
		case C0:
			return new double[] {convertMMtoINCH(917), convertMMtoINCH(1296)};
		case C1:
			return new double[] {convertMMtoINCH(648), convertMMtoINCH(917)};
		case C2:
			return new double[] {convertMMtoINCH(458), convertMMtoINCH(648)};
		case C3:
			return new double[] {convertMMtoINCH(324), convertMMtoINCH(458)};
		case C4:
			return new double[] {convertMMtoINCH(229), convertMMtoINCH(324)};
		case C5:
			return new double[] {convertMMtoINCH(162), convertMMtoINCH(229)};
		case C6:
			return new double[] {convertMMtoINCH(114), convertMMtoINCH(162)};
		case C7:
			return new double[] {convertMMtoINCH(81), convertMMtoINCH(114)};
		case C8:
			return new double[] {convertMMtoINCH(57), convertMMtoINCH(81)};
		case C9:
			return new double[] {convertMMtoINCH(40), convertMMtoINCH(57)};
		case C10:
			return new double[] {convertMMtoINCH(28), convertMMtoINCH(40)};
		case JISB0:
			return new double[] {convertMMtoINCH(1030), convertMMtoINCH(1456)};
		case JISB1:
			return new double[] {convertMMtoINCH(728), convertMMtoINCH(1030)};
		case JISB2:
			return new double[] {convertMMtoINCH(515), convertMMtoINCH(728)};
		case JISB3:
			return new double[] {convertMMtoINCH(364), convertMMtoINCH(515)};
		case JISB4:
			return new double[] {convertMMtoINCH(257), convertMMtoINCH(364)};
		case JISB5:
			return new double[] {convertMMtoINCH(182), convertMMtoINCH(257)};
		case JISB6:
			return new double[] {convertMMtoINCH(128), convertMMtoINCH(182)};
		case JISB7:
			return new double[] {convertMMtoINCH(91), convertMMtoINCH(128)};
		case JISB8:
			return new double[] {convertMMtoINCH(64), convertMMtoINCH(91)};
		case JISB9:
			return new double[] {convertMMtoINCH(45), convertMMtoINCH(64)};
		case JISB10:
			return new double[] {convertMMtoINCH(32), convertMMtoINCH(45)};
		// These values are already in inches, so they skip the millimetre conversion and its
		// rounding.
		case USLEDGER:
			return new double[] {11, 17};
		case USLEGAL:
			return new double[] {8.5, 14};
		case USLETTER:
			return new double[] {8.5, 11};
		case USEXECUTIVE:
			return new double[] {7.25, 10.5};
		case USSTATEMENT:
			return new double[] {5.5, 8.5};
		// Any constant without its own case gets 8.3 × 11.7 inches. The A4 case instead gives
		// 8.26772 × 11.69291, so the two differ slightly.
		default:
			return new double[] {8.3, 11.7};
		}
	}

	/**
	 * The match is exact and case-sensitive, so "color" or " Gray" return null, just like a null
	 * or unknown value.
	 */
	public static ScannerPixelType convertScannerPixelType(final String saneValue) {
		if (saneValue == null) {
			return null;
		}

		if ("Color".equals(saneValue)) {
			return ScannerPixelType.COLOR_RGB;
		}
		if ("Gray".equals(saneValue)) {
			return ScannerPixelType.GRAY;
		}
		if ("Lineart".equals(saneValue)) {
			return ScannerPixelType.BLACK_WHITE;
		}
		// TODO : unsupported
		return null;
	}

	/**
	 * Maps each constant to the string that the parsing overload accepts. Constants without a case
	 * become "Color". A null argument throws a NullPointerException.
	 */
	public static String convertScannerPixelType(final ScannerPixelType value) {
		switch (value) {
		case BLACK_WHITE:
			return "Lineart";
		case GRAY:
			return "Gray";
		case COLOR_RGB:
			return "Color";
		default:
			return "Color";
		}
	}

	/**
	 * Only these ten exact dpi values are recognised. Any other number, such as 400, returns null
	 * rather than the nearest resolution.
	 */
	public static ScannerResolution convertScannerResolution(final int saneValue) {
		if (saneValue == 75) {
			return ScannerResolution.DPI_75;
		}
		if (saneValue == 100) {
			return ScannerResolution.DPI_100;
		}
		if (saneValue == 150) {
			return ScannerResolution.DPI_150;
		}
		if (saneValue == 200) {
			return ScannerResolution.DPI_200;
		}
		if (saneValue == 300) {
			return ScannerResolution.DPI_300;
		}
		if (saneValue == 600) {
			return ScannerResolution.DPI_600;
		}
		if (saneValue == 1200) {
			return ScannerResolution.DPI_1200;
		}
		if (saneValue == 2400) {
			return ScannerResolution.DPI_2400;
		}
		if (saneValue == 3600) {
			return ScannerResolution.DPI_3600;
		}
		if (saneValue == 4800) {
			return ScannerResolution.DPI_4800;
		}
		return null;
	}

	/**
	 * Returns the dpi number behind each constant, so the parsing overload maps it back to the
	 * same constant. Constants without a case give 200. A null argument throws a
	 * NullPointerException.
	 */
	public static int convertScannerResolution(final ScannerResolution value) {
		switch (value) {
		case DPI_75:
			return 75;
		case DPI_100:
			return 100;
		case DPI_150:
			return 150;
		case DPI_200:
			return 200;
		case DPI_300:
			return 300;
		case DPI_600:
			return 600;
		case DPI_1200:
			return 1200;
		case DPI_2400:
			return 2400;
		case DPI_3600:
			return 3600;
		case DPI_4800:
			return 4800;
		default:
			return 200;
		}
	}

	/**
	 * Case-sensitive exact match. The duplex value must be "ADF Duplex", with its single space, or
	 * the result is null.
	 */
	public static ScannerPaperSource convertScannerSourceType(final String saneValue) {
		if (saneValue == null) {
			return null;
		}

		if ("Flatbed".equals(saneValue)) {
			return ScannerPaperSource.FLAT;
		}
		if ("ADF".equals(saneValue)) {
			return ScannerPaperSource.FEEDER;
		}
		if ("ADF Duplex".equals(saneValue)) {
			return ScannerPaperSource.DUPLEX;
		}

		return null;
	}

	/**
	 * Constants without a case fall back to "Flatbed". A null argument throws a
	 * NullPointerException.
	 */
	public static String convertScannerSourceType(final ScannerPaperSource value) {
		switch (value) {
		case FLAT:
			return "Flatbed";
		case FEEDER:
			return "ADF";
		case DUPLEX:
			return "ADF Duplex";
		default:
			return "Flatbed";
		}
	}

}
