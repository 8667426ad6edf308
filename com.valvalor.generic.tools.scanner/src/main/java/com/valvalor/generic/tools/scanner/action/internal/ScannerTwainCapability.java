/*
 * Wraps an already opened TWAIN source for one scanner and answers capability queries by turning
 * the numeric codes the source reports into display strings through ScannerTwainConstantTools. The
 * constructor gets the source from ScannerTwainAction.getTwainSource_OpenState. If no source comes
 * back, it closes the Morena session and throws, so a constructed instance holds a source. Every
 * query and closeScanner is synchronized on the instance, so they never interleave. A
 * TwainException during a query is logged with the scanner name, and a fallback is returned
 * instead: an empty array, "???" or 0. closeScanner clears the source the queries read, so it has
 * to be the last call on an instance.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import SK.gnome.morena.Morena;
import SK.gnome.morena.MorenaException;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainSource;

import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.Messages;
import com.valvalor.generic.tools.scanner.action.IScannerCapability;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerTwain;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ScannerTwainCapability implements IScannerCapability {

	/**
	 * Used only for its name in warning messages and in the constructor's failure message.
	 */
	private ScannerTwain scanner = null;
	/**
	 * Set once by the constructor and cleared by closeScanner; every capability query reads it.
	 */
	private TwainSource twainSource = null;

	/**
	 * Throws a plain Exception naming the scanner when no open source can be obtained; no instance
	 * exists in that case.
	 */
	public ScannerTwainCapability(ScannerTwain scanner) throws Exception {
		this.scanner = scanner;
		twainSource = ScannerTwainAction.getTwainSource_OpenState(scanner);
		if (twainSource == null) {
			try {
				// A failure to close is only logged, so the "Unable to load scanner" exception
				// below stays the one the caller sees.
				Morena.close();
			} catch (MorenaException e) {
				Activator.log(IStatus.WARNING, "Unable to close scanners", e);
			} catch (RuntimeException e) {
				Activator.log(IStatus.WARNING, "Unable to close scanners", e);
			} catch (Exception e) {
				Activator.log(IStatus.WARNING, "Unable to close scanners", e);
			}
			throw new Exception("Unable to load scanner <" + scanner + ">");
		}
	}

	@Override
	public synchronized void closeScanner() {
		// The source is dropped before Morena.close, so the instance lets go of it even when
		// closing fails.
		twainSource = null;
		try {
			// Close errors of any kind are logged as warnings and not rethrown, so closeScanner
			// itself does not throw.
			Morena.close();
		} catch (MorenaException e) {
			Activator.log(IStatus.WARNING, "Unable to close scanners", e);
		} catch (RuntimeException e) {
				Activator.log(IStatus.WARNING, "Unable to close scanners", e);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to close scanners", e);
		}
	}

	@Override
	public synchronized String[] getSupportedSizes() {
		// Codes are mapped to strings in the order the source lists them; on a TwainException the
		// strings collected so far are returned, so callers get an array, possibly empty, rather
		// than an exception.
		List<String> supportedSizes = new ArrayList<String>();
		try {
			for (int value : twainSource.getSupportedSupportedSizes()) {
				supportedSizes.add(ScannerTwainConstantTools.getScannerPaperSizeString(value));
			}
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING,
					"Unable to get capability <getSupportedSupportedSizes> for <" + scanner.getName() + ">", e);
		}
		return supportedSizes.toArray(new String[0]);
	}

	@Override
	public synchronized String getDefaultSupportedSize() {
		try {
			// The single default code is mapped through the same paper size table as the supported
			// list.
			return ScannerTwainConstantTools.getScannerPaperSizeString(twainSource.getDefaultSupportedSizes());
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING,
					"Unable to get capability <getDefaultSupportedSizes> for <" + scanner.getName() + ">", e);
		}
		// Reached only after a TwainException; "???" stands in for an unreadable default.
		return "???";
	}

	@Override
	public synchronized String[] getSupportedPixelType() {
		List<String> supportedPixelType = new ArrayList<String>();
		try {
			for (int value : twainSource.getSupportedPixelType()) {
				supportedPixelType.add(ScannerTwainConstantTools.getPixelTypeString(value));
			}
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING,
					"Unable to get capability <getSupportedPixelType> for <" + scanner.getName() + ">", e);
		}
		return supportedPixelType.toArray(new String[0]);
	}

	@Override
	public synchronized String getDefaultPixelType() {
		try {
			// Reached only on success; a failure falls through to the "???" below.
			return ScannerTwainConstantTools.getPixelTypeString(twainSource.getDefaultPixelType());
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING,
					"Unable to get capability <getDefaultPixelType> for <" + scanner.getName() + ">", e);
		}
		return "???";
	}

	@Override
	public synchronized String[] getSupportedUnits() {
		List<String> supportedUnits = new ArrayList<String>();
		try {
			for (int value : twainSource.getSupportedUnits()) {
				// Unit codes go through getUnitsString, the same mapping used by getUnits, so the
				// current value matches an entry of this list.
				supportedUnits.add(ScannerTwainConstantTools.getUnitsString(value));
			}
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedUnits> for <" + scanner.getName() + ">", e);
		}
		return supportedUnits.toArray(new String[0]);
	}

	@Override
	public synchronized String getUnits() {
		try {
			return ScannerTwainConstantTools.getUnitsString(twainSource.getUnits());
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getUnits> for <" + scanner.getName() + ">", e);
		}
		return "???";
	}

	@Override
	public synchronized double[] getSupportedResolution() {
		try {
			// Only the X resolution is queried, and the array from the source is returned as it
			// comes, without conversion to strings.
			return twainSource.getSupportedXResolution();
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedXResolution> for <" + scanner.getName() + ">",
					e);
		}
		return new double[0];
	}

	@Override
	public synchronized double getDefaultResolution() {
		try {
			return twainSource.getDefaultXResolution();
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getDefaultXResolution> for <" + scanner.getName() + ">",
					e);
		}
		// 0 is returned when the default resolution cannot be read.
		return 0D;
	}

	@Override
	public synchronized String[] getSupportedTransferMech() {
		List<String> supportedTransfers = new ArrayList<String>();
		try {
			// Each transfer mechanism code is mapped to its display string in source order.
			for (int value : twainSource.getSupportedTransferMech()) {
				supportedTransfers.add(ScannerTwainConstantTools.getTransferMechString(value));
			}
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING,
					"Unable to get capability <getSupportedTransferMech> for <" + scanner.getName() + ">", e);
		}
		return supportedTransfers.toArray(new String[0]);
	}

	@Override
	public synchronized String getDefaultTransferMech() {
		try {
			return ScannerTwainConstantTools.getTransferMechString(twainSource.getDefaultTransferMech());
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING,
					"Unable to get capability <getDefaultTransferMech> for <" + scanner.getName() + ">", e);
		}
		return "???";
	}

	@Override
	public synchronized String[] getSupportedImageFileFormat() {
		List<String> supportedImageFiles = new ArrayList<String>();
		try {
			for (int value : twainSource.getSupportedImageFileFormat()) {
				// Image file format codes are mapped with the transfer file type table.
				supportedImageFiles.add(ScannerTwainConstantTools.getTransferFileTypeString(value));
			}
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING,
					"Unable to get capability <getSupportedImageFileFormat> for <" + scanner.getName() + ">", e);
		}
		return supportedImageFiles.toArray(new String[0]);
	}

	@Override
	public synchronized String[] getSupportedSource() {
		// Each of the four feeder flags is read in its own try block, so one unreadable capability
		// leaves only that flag false and the others are still used.
		boolean autofeed = false;
		try {
			autofeed = twainSource.getAutoFeed();
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getAutoFeed> for <" + scanner.getName() + ">", e);
		}
		boolean feederEnabled = false;
		try {
			feederEnabled = twainSource.getFeederEnabled();
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getFeederEnabled> for <" + scanner.getName() + ">", e);
		}
		boolean feederLoaded = false;
		try {
			feederLoaded = twainSource.getFeederLoaded();
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getFeederLoaded> for <" + scanner.getName() + ">", e);
		}
		boolean paperDetectable = false;
		try {
			paperDetectable = twainSource.getPaperDetectable();
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getPaperDetectable> for <" + scanner.getName() + ">", e);
		}
		List<String> supportedSource = new ArrayList<String>();
		// With all four flags false, the result is just the flatbed entry.
		if (!autofeed && !feederEnabled && !feederLoaded && !paperDetectable) {
			// flatbed only
			supportedSource.add(Messages.ScannerTwainCapability_SOURCE_FLAT);
		} else {
			// Auto is offered when the feeder is loaded or paper can be detected; e.g.
			// feederLoaded alone gives only AUTO, because the next condition is false.
			if (feederLoaded || paperDetectable) {
				supportedSource.add(Messages.ScannerTwainCapability_SOURCE_AUTO);
			}
			// Feeder and flatbed are added together; e.g. autofeed alone gives FEEDER, FLAT, and
			// paperDetectable alone gives AUTO, FEEDER, FLAT.
			if (!feederLoaded || autofeed || feederEnabled || paperDetectable) {
				supportedSource.add(Messages.ScannerTwainCapability_SOURCE_FEEDER);
				supportedSource.add(Messages.ScannerTwainCapability_SOURCE_FLAT);
			}
		}
		return supportedSource.toArray(new String[0]);
	}

	@Override
	public synchronized String[] getSupportedDuplex() {
		List<String> supportedDuplex = new ArrayList<String>();
		// First side is listed unconditionally, so even an unreadable duplex value leaves a
		// one-element result.
		supportedDuplex.add(Messages.ScannerTwainCapability_PAPER_FIRST_SIDE);
			try {
				int duplex = twainSource.getDuplex();
				// Duplex is offered only when the code the source reports passes
				// isSupportedDuplex.
				if (ScannerTwainConstantTools.isSupportedDuplex(duplex)) {
					supportedDuplex.add(Messages.ScannerTwainCapability_PAPER_DUPLEX);
				}
			} catch (TwainException e) {
				Activator.log(IStatus.WARNING, "Unable to get capability <getDuplex> for <" + scanner.getName() + ">", e);
			}
		return supportedDuplex.toArray(new String[0]);
	}

	@Override
	public synchronized String[] getSupportedJobControl() {
		List<String> supportedJobControl = new ArrayList<String>();
		try {
			for (int value : twainSource.getSupportedJobControl()) {
				// Each job control code is mapped through getJobControl in source order.
				supportedJobControl.add(ScannerTwainConstantTools.getJobControl(value));
			}
		} catch (TwainException e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedJobControl> for <" + scanner.getName() + ">", e);
		}
		return supportedJobControl.toArray(new String[0]);
	}

	@Override
	public synchronized String[] getSupportedOptimization() {
		List<String> supportedOptimization = new ArrayList<String>();
		// Does not query the source; the result is an empty array.
		return supportedOptimization.toArray(new String[0]);
	}
}
