/*
 * Builds a ScannerTwain model from a TWAIN source by probing its capabilities and converting the
 * reported codes into model enums through ScannerTwainConstantTools. getScanner first checks that
 * the device answers. It then fills in the interface modes and transfer file types. Only when
 * hidden-UI mode is supported does it probe paper sizes, pixel types, resolutions and paper
 * sources; otherwise those are set to empty lists. Each private helper logs a failing capability
 * call with the source's toString and returns whatever it had collected. getScanner is static
 * synchronized, so probes are serialized on the class.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainSource;

import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.model.data.ScannerInterface;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.data.ScannerTransferFileType;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerTwain;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/*
Extract information from scanner and return scanner reference
 */
public class ScannerTwainRef {

	/**
	 * Returns null if disabling indicators or the online query throws; the online result itself is
	 * ignored, only whether it throws matters.
	 */
	public static synchronized Scanner getScanner(TwainSource twainSource) {
		try {
			twainSource.setIndicators(false);
			twainSource.getDeviceOnLine();
		} catch (Exception e) {
			return null;
		}
		// The model's name is the source's toString, the same text used in the warning messages
		// below.
		ScannerTwain scannerTwain = new ScannerTwain(twainSource.toString());
		scannerTwain.setSupportedScannerInterface(getSupportedScannerInterface(twainSource));
		scannerTwain.setSupportedScannerTransferFileType(getSupportedScannerTransferFileType(twainSource));
		// HIDE_MODE is present only when the source reported it is UI controllable, so without it
		// the four detail lists stay empty and those capabilities are never queried.
		if (scannerTwain.getSupportedScannerInterface().contains(ScannerInterface.HIDE_MODE)) {
			scannerTwain.setSupportedScannerPaperSize(getSupportedScannerPaperSize(twainSource));
			scannerTwain.setSupportedScannerPixelType(getSupportedScannerPixelType(twainSource));
			scannerTwain.setSupportedScannerResolution(getSupportedScannerResolution(twainSource));
			scannerTwain.setSupportedScannerPaperSource(getSupportedScannerPaperSource(twainSource));
		} else {
			scannerTwain.setSupportedScannerPaperSize(new ArrayList<ScannerPaperSize>());
			scannerTwain.setSupportedScannerPixelType(new ArrayList<ScannerPixelType>());
			scannerTwain.setSupportedScannerResolution(new ArrayList<ScannerResolution>());
			scannerTwain.setSupportedScannerPaperSource(new ArrayList<ScannerPaperSource>());
		}
		return scannerTwain;
	}

	/**
	 * SHOW_MODE is listed unconditionally and HIDE_MODE is appended only when getUIControllable
	 * returns true; a failed call counts as false.
	 */
	private static List<ScannerInterface> getSupportedScannerInterface(TwainSource twainSource) {
		boolean uiControllable = false;
		try {
			uiControllable = twainSource.getUIControllable();
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getUIControllable> for <" + twainSource.toString() + ">", e);
		}
		List<ScannerInterface> supportedScannerInterface = new ArrayList<ScannerInterface>();
		supportedScannerInterface.add(ScannerInterface.SHOW_MODE);
		if (uiControllable) {
			supportedScannerInterface.add(ScannerInterface.HIDE_MODE);
		}
		return supportedScannerInterface;
	}

	private static List<ScannerTransferFileType> getSupportedScannerTransferFileType(TwainSource twainSource) {
		List<ScannerTransferFileType> supportedScannerTransferFileType = new ArrayList<ScannerTransferFileType>();
		boolean fileTransferSupported = false;
		try {
			// Stops at the first mechanism that isSupportedTransferFile accepts; the loop serves
			// only as a gate for the format query below.
			for (int value : twainSource.getSupportedTransferMech()) {
				if (ScannerTwainConstantTools.isSupportedTransferFile(value)) {
					fileTransferSupported = true;
					break;
				}
			}
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedTransferMech> for <" + twainSource.toString() + ">", e);
		}
		// Without any file transfer mechanism, image file formats are not queried and the list
		// returned is empty.
		if (!fileTransferSupported) {
			return supportedScannerTransferFileType;
		}
		try {
			for (int value : twainSource.getSupportedImageFileFormat()) {
				// Formats that convert to null are skipped, so only codes the model knows appear
				// in the result.
				ScannerTransferFileType scannerTransferFileType = ScannerTwainConstantTools.convertTransferFileType(value);
				if (scannerTransferFileType != null) {
					supportedScannerTransferFileType.add(scannerTransferFileType);
				}
			}
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedImageFileFormat> for <" + twainSource.toString() + ">", e);
		}
		return supportedScannerTransferFileType;
	}

	private static List<ScannerPaperSize> getSupportedScannerPaperSize(TwainSource twainSource) {
		List<ScannerPaperSize> supportedScannerPaperSize = new ArrayList<ScannerPaperSize>();
		try {
			for (int value : twainSource.getSupportedSupportedSizes()) {
				// Paper size codes without a model counterpart are dropped in the same way as file
				// formats.
				ScannerPaperSize scannerPaperSize = ScannerTwainConstantTools.convertScannerPaperSize(value);
				if (scannerPaperSize != null) {
					supportedScannerPaperSize.add(scannerPaperSize);
				}
			}
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedSupportedSizes> for <" + twainSource.toString() + ">", e);
		}
		return supportedScannerPaperSize;
	}

	private static List<ScannerPixelType> getSupportedScannerPixelType(TwainSource twainSource) {
		List<ScannerPixelType> supportedScannerPixelType = new ArrayList<ScannerPixelType>();
		try {
			for (int value : twainSource.getSupportedPixelType()) {
				ScannerPixelType scannerPixelType = ScannerTwainConstantTools.convertScannerPixelType(value);
				if (scannerPixelType != null) {
					supportedScannerPixelType.add(scannerPixelType);
				}
			}
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedPixelType> for <" + twainSource.toString() + ">", e);
		}
		return supportedScannerPixelType;
	}

	private static List<ScannerResolution> getSupportedScannerResolution(TwainSource twainSource) {
		List<ScannerResolution> supportedScannerResolution = new ArrayList<ScannerResolution>();
		try {
			// Only the X resolution list is consulted; values that convert to null are dropped.
			for (double value : twainSource.getSupportedXResolution()) {
				ScannerResolution scannerResolution = ScannerTwainConstantTools.convertScannerResolution(value);
				if (scannerResolution != null) {
					supportedScannerResolution.add(scannerResolution);
				}
			}
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedXResolution> for <" + twainSource.toString() + ">", e);
		}
		return supportedScannerResolution;
	}

	/**
	 * Applies the same flatbed, auto and feeder decision as
	 * ScannerTwainCapability.getSupportedSource, with DUPLEX added on top.
	 */
	private static List<ScannerPaperSource> getSupportedScannerPaperSource(TwainSource twainSource) {
		boolean autofeed = false;
		try {
			autofeed = twainSource.getAutoFeed();
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getAutoFeed> for <" + twainSource.toString() + ">", e);
		}
		boolean feederEnabled = false;
		try {
			feederEnabled = twainSource.getFeederEnabled();
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getFeederEnabled> for <" + twainSource.toString() + ">", e);
		}
		boolean feederLoaded = false;
		try {
			feederLoaded = twainSource.getFeederLoaded();
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getFeederLoaded> for <" + twainSource.toString() + ">", e);
		}
		boolean paperDetectable = false;
		try {
			paperDetectable = twainSource.getPaperDetectable();
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getPaperDetectable> for <" + twainSource.toString() + ">", e);
		}
		boolean duplex = false;
		try {
			// Unlike the other probes here, only TwainException is caught, so any other exception
			// from getDuplex propagates out of getScanner.
			int duplexValue = twainSource.getDuplex();
			duplex = ScannerTwainConstantTools.isSupportedDuplex(duplexValue);
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getDuplex> for <" + twainSource.toString() + ">", e);
		}
		List<ScannerPaperSource> supportedScannerPaperSource = new ArrayList<ScannerPaperSource>();
		if (!autofeed && !feederEnabled && !feederLoaded && !paperDetectable) {
			// flatbed only
			supportedScannerPaperSource.add(ScannerPaperSource.FLAT);
		} else {
			if (feederLoaded || paperDetectable) {
				supportedScannerPaperSource.add(ScannerPaperSource.AUTO);
			}
			if (!feederLoaded || autofeed || feederEnabled || paperDetectable) {
				supportedScannerPaperSource.add(ScannerPaperSource.FEEDER);
				supportedScannerPaperSource.add(ScannerPaperSource.FLAT);
			}
			// DUPLEX is added only in the feeder branch; with all four feeder flags false, a
			// duplex-capable source still yields just FLAT.
			if (duplex) {
				supportedScannerPaperSource.add(ScannerPaperSource.DUPLEX);
			}
		}
		return supportedScannerPaperSource;
	}

}
