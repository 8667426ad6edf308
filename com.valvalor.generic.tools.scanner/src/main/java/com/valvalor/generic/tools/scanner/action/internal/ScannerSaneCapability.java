/*
 * Reports what a SANE scanner supports by reading its "mode", "resolution" and "source" options
 * from a device handle opened in the constructor. The constructor closes the handle and rethrows
 * if the device cannot be opened or its option descriptors cannot be read. Queries without a
 * counterpart here return an empty array or "???" and never touch the device. The option readers
 * fall back to an empty result, "???" or 0 when the option is missing, has an unexpected type, or
 * throws, and they log only in the exception case. After closeScanner nulls the handle, a reader's
 * call on it throws NullPointerException, which is caught and logged, and the fallback is
 * returned.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.action.IScannerCapability;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSane;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

import uk.co.mmscomputing.device.sane.SaneDevice;
import uk.co.mmscomputing.device.sane.SaneManager;
import uk.co.mmscomputing.device.sane.option.Descriptor;
import uk.co.mmscomputing.device.sane.option.IntList;
import uk.co.mmscomputing.device.sane.option.StringList;

public class ScannerSaneCapability implements IScannerCapability {

	private ScannerSane scanner;
	private SaneDevice saneDevice;

	/**
	 * If getDevice throws, saneDevice is still null and closing is skipped. If getDevice returns
	 * null, the descriptor read throws NullPointerException, and that exception is rethrown as
	 * well.
	 */
	public ScannerSaneCapability(ScannerSane scanner) throws Exception {

		this.scanner = scanner;

		try {
			saneDevice = SaneManager.getDevice(scanner.getName());

			// Test connexion
			saneDevice.getOptionDescriptors();
		} catch (Exception e) {
			if (saneDevice != null) {
				saneDevice.close();
			}
			throw e;
		}
	}

	/**
	 * A second call does nothing more, because the handle is already null.
	 */
	public synchronized void closeScanner() {
		if (saneDevice != null) {
			saneDevice.close();
		}
		saneDevice = null;
	}

	public synchronized String[] getSupportedSizes() {
		// silent unknow
		return new String[] {};
	}

	public String getDefaultSupportedSize() {
		// silent unknow
		return "???"; //$NON-NLS-1$
	}

	/**
	 * Returns the mode option's allowed strings exactly as the device reports them. An option that
	 * is not a StringList, or that has no list, gives an empty array.
	 */
	public synchronized String[] getSupportedPixelType() {
		List<String> supportedPixelType = new ArrayList<String>();
		try {
			Descriptor option = saneDevice.getOption("mode");
			if (option == null || !(option instanceof StringList)) {
				return supportedPixelType.toArray(new String[0]);
			}

			StringList optionStringList = (StringList) option;
			String supportedPixelKey[] = optionStringList.list;
			if (supportedPixelKey == null) {
				return supportedPixelType.toArray(new String[0]);
			}

			for (String value : supportedPixelKey) {
				supportedPixelType.add(value);
			}
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedPixelType> for <" + scanner.getName() + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return supportedPixelType.toArray(new String[0]);
	}

	public synchronized String getDefaultPixelType() {
		try {
			Descriptor option = saneDevice.getOption("mode");
			if (option == null || !(option instanceof StringList)) {
				return "???"; //$NON-NLS-1$
			}

			// This is the option's current value on the device, which may already have been
			// changed from its power-on value.
			return ((StringList) option).getStringValue();
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getDefaultPixelType> for <" + scanner.getName() + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return "???"; //$NON-NLS-1$
	};

	public synchronized String[] getSupportedUnits() {
		// silent unknow
		return new String[] {};
	}

	public synchronized String getUnits() {
		// silent unknow
		return "???"; //$NON-NLS-1$
	}

	/**
	 * Only a resolution option described as an IntList is read; any other description yields an
	 * empty array. Each int is widened to double, so 300 becomes 300.0.
	 */
	public synchronized double[] getSupportedResolution() {
		try {
			Descriptor option = saneDevice.getOption("resolution");
			if (option == null || !(option instanceof IntList)) {
				return new double[] {};
			}

			IntList optionIntList = (IntList) option;
			int supportedResolution[] = optionIntList.list;
			if (supportedResolution == null) {
				return new double[] {};
			}

			final int size = supportedResolution.length;
			double list[] = new double[size];
			for (int i = 0; i < size; i++) {
				list[i] = supportedResolution[i];
			}

			return list;
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedResolution> for <" + scanner.getName() + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return new double[] {};
	}

	public synchronized double getDefaultResolution() {
		try {
			Descriptor option = saneDevice.getOption("resolution");
			if (option == null || !(option instanceof IntList)) {
				return 0;
			}

			// Reads word 0 of the option through getWordValue. The method returns 0 instead when
			// the option is missing, is not an IntList, or throws.
			return ((IntList) option).getWordValue(0);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getDefaultResolution> for <" + scanner.getName() + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return 0;
	}

	public synchronized String[] getSupportedTransferMech() {
		// silent unknow
		return new String[] {};
	};

	public synchronized String getDefaultTransferMech() {
		// silent unknow
		return "???"; //$NON-NLS-1$
	}

	public synchronized String[] getSupportedImageFileFormat() {
		// silent unknow
		return new String[] {};
	}

	/**
	 * These are the device's own source names, not converted to ScannerPaperSource values. A
	 * non-StringList option or a null list gives an empty array.
	 */
	public synchronized String[] getSupportedSource() {
		List<String> supportedSource = new ArrayList<String>();

		try {
			Descriptor option = saneDevice.getOption("source");
			if (option == null || !(option instanceof StringList)) {
				return supportedSource.toArray(new String[0]);
			}

			StringList optionStringList = (StringList) option;
			String supportedSourceKey[] = optionStringList.list;
			if (supportedSourceKey == null) {
				return supportedSource.toArray(new String[0]);
			}

			for (String value : supportedSourceKey) {
				supportedSource.add(value);
			}
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to get capability <getSupportedSource> for <" + scanner.getName() + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return supportedSource.toArray(new String[0]);
	}

	public synchronized String[] getSupportedDuplex() {
		// silent unknow
		return new String[] {};
	}

	public synchronized String[] getSupportedJobControl() {
		// silent unknow
		return new String[] {};
	}

	public synchronized String[] getSupportedOptimization() {
		// silent unknow
		return new String[] {};
	}
}
