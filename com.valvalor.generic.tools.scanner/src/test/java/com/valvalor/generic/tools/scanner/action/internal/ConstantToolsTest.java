/*
 * Checks the SANE conversions of ScannerSaneConstantTools in both directions: exact strings to
 * enums, every enum value through a round trip, and values with no match to null.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;

import org.junit.Test;

/**
 * The SANE conversions both ways, on their edges.
 */
public class ConstantToolsTest {

	@Test
	public void saneValuesBothWays() {
		assertEquals(ScannerPixelType.COLOR_RGB, ScannerSaneConstantTools.convertScannerPixelType("Color"));
		// Matching is case-sensitive: lowercase "color" finds no pixel type.
		assertNull(ScannerSaneConstantTools.convertScannerPixelType("color"));
		for (ScannerPixelType type : ScannerPixelType.values()) {
			assertEquals(type, ScannerSaneConstantTools.convertScannerPixelType(
					ScannerSaneConstantTools.convertScannerPixelType(type)));
		}
		for (ScannerResolution resolution : ScannerResolution.values()) {
			assertEquals(resolution, ScannerSaneConstantTools.convertScannerResolution(
					ScannerSaneConstantTools.convertScannerResolution(resolution)));
		}
		// 50 dpi lies below DPI_75, the lowest resolution, so no constant matches.
		assertNull(ScannerSaneConstantTools.convertScannerResolution(50));
		assertEquals(ScannerPaperSource.DUPLEX, ScannerSaneConstantTools.convertScannerSourceType("ADF Duplex"));
		assertNull(ScannerSaneConstantTools.convertScannerSourceType("Automatic Document Feeder"));
		// AUTO converts back to "Flatbed", so this direction is not a strict inverse.
		assertEquals("Flatbed", ScannerSaneConstantTools.convertScannerSourceType(ScannerPaperSource.AUTO));
	}
}
