package com.valvalor.generic.tools.scanner.action.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.data.ScannerTransferFileType;

import org.junit.Test;

/**
 * The TWAIN and SANE conversions both ways, on their edges.
 */
public class ConstantToolsTest {

	@Test
	public void twainPaperSizesBothWays() {
		assertEquals(1, ScannerTwainConstantTools.convertScannerPaperSize(ScannerPaperSize.A4));
		assertEquals(54, ScannerTwainConstantTools.convertScannerPaperSize(ScannerPaperSize.MAX));
		for (ScannerPaperSize size : ScannerPaperSize.values()) {
			assertEquals(size, ScannerTwainConstantTools.convertScannerPaperSize(
					ScannerTwainConstantTools.convertScannerPaperSize(size)));
		}
		assertNull(ScannerTwainConstantTools.convertScannerPaperSize(0));
		assertNull(ScannerTwainConstantTools.convertScannerPaperSize(17));
		assertNull(ScannerTwainConstantTools.convertScannerPaperSize(55));
		assertEquals("MAXSIZE", ScannerTwainConstantTools.getScannerPaperSizeString(54));
		assertEquals("55", ScannerTwainConstantTools.getScannerPaperSizeString(55));
		assertArrayEquals(ScannerSaneConstantTools.getInchPaperSize(ScannerPaperSize.A5),
				ScannerTwainConstantTools.getInchPaperSize(ScannerPaperSize.A5), 0);
	}

	@Test
	public void twainPixelTypesAndResolutionsBothWays() {
		for (ScannerPixelType type : ScannerPixelType.values()) {
			assertEquals(type, ScannerTwainConstantTools.convertScannerPixelType(
					ScannerTwainConstantTools.convertScannerPixelType(type)));
		}
		assertEquals(0, ScannerTwainConstantTools.convertScannerPixelType(ScannerPixelType.BLACK_WHITE));
		assertNull(ScannerTwainConstantTools.convertScannerPixelType(3));
		assertEquals("CMYK", ScannerTwainConstantTools.getPixelTypeString(5));

		assertEquals(4800.0, ScannerTwainConstantTools.convertScannerResolution(ScannerResolution.DPI_4800), 0);
		assertEquals(ScannerResolution.DPI_75, ScannerTwainConstantTools.convertScannerResolution(75.0));
		assertNull(ScannerTwainConstantTools.convertScannerResolution(76.0));
	}

	@Test
	public void twainTransfersDuplexAndJobControl() {
		assertTrue(ScannerTwainConstantTools.isSupportedTransferFile(1));
		assertFalse(ScannerTwainConstantTools.isSupportedTransferFile(2));
		assertEquals("MEMORY", ScannerTwainConstantTools.getTransferMechString(2));
		assertEquals(ScannerTransferFileType.PNG, ScannerTwainConstantTools.convertTransferFileType(7));
		assertEquals(ScannerTransferFileType.JPG_STANDARD, ScannerTwainConstantTools.convertTransferFileType(8));
		assertEquals(ScannerTransferFileType.JPG_WRAPPER, ScannerTwainConstantTools.convertTransferFileType(4));
		assertEquals(ScannerTransferFileType.BMP, ScannerTwainConstantTools.convertTransferFileType(2));
		assertNull(ScannerTwainConstantTools.convertTransferFileType(0));
		assertEquals("JFIF", ScannerTwainConstantTools.getTransferFileTypeString(4));
		assertFalse(ScannerTwainConstantTools.isSupportedDuplex(0));
		assertTrue(ScannerTwainConstantTools.isSupportedDuplex(2));
		assertFalse(ScannerTwainConstantTools.isSupportedDuplex(3));
		assertEquals("JSXS", ScannerTwainConstantTools.getJobControl(4));
		assertEquals("INCHES", ScannerTwainConstantTools.getUnitsString(0));
	}

	@Test
	public void saneValuesBothWays() {
		assertEquals(ScannerPixelType.COLOR_RGB, ScannerSaneConstantTools.convertScannerPixelType("Color"));
		assertNull(ScannerSaneConstantTools.convertScannerPixelType("color"));
		for (ScannerPixelType type : ScannerPixelType.values()) {
			assertEquals(type, ScannerSaneConstantTools.convertScannerPixelType(
					ScannerSaneConstantTools.convertScannerPixelType(type)));
		}
		for (ScannerResolution resolution : ScannerResolution.values()) {
			assertEquals(resolution, ScannerSaneConstantTools.convertScannerResolution(
					ScannerSaneConstantTools.convertScannerResolution(resolution)));
		}
		assertNull(ScannerSaneConstantTools.convertScannerResolution(50));
		assertEquals(ScannerPaperSource.DUPLEX, ScannerSaneConstantTools.convertScannerSourceType("ADF Duplex"));
		assertNull(ScannerSaneConstantTools.convertScannerSourceType("Automatic Document Feeder"));
		assertEquals("Flatbed", ScannerSaneConstantTools.convertScannerSourceType(ScannerPaperSource.AUTO));
	}
}
