/*
 * Runs a scan through a SANE device. scan opens the device named by the scanner and checks that it
 * responds by reading its option descriptors. It then applies source, mode and resolution from
 * automatic settings and pulls pages in a loop. Each page is written to a temp file in savingPath,
 * reduced to the requested paper size with ImageMagick when it is too large, and handed to the
 * callback, which decides whether to go on. The device is cancelled after the page loop and closed
 * when scan ends. Exceptions and out-of-memory errors during the scan are only logged, and only a
 * device that cannot be prepared reaches the callback, as a fatal message.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import com.valvalor.generic.tools.image.action.ImageMagickUtils;
import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.Messages;
import com.valvalor.generic.tools.scanner.action.IScannerCallback;
import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSane;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettings;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettingsAutomatic;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettingsInteractif;

import java.awt.image.BufferedImage;
import java.io.File;

import org.eclipse.core.runtime.IStatus;

import uk.co.mmscomputing.device.sane.SaneDevice;
import uk.co.mmscomputing.device.sane.SaneManager;
import uk.co.mmscomputing.device.sane.SaneNoDocumentsException;

public class ScannerSaneAction extends ScannerAction {
	/**
	 * Every failure case (a null scanner, an exception from the lookup, or no device found) logs a
	 * warning and returns null, so callers need only one null check.
	 */
	private static SaneDevice getSaneSource(ScannerSane scanner) {
		if (scanner == null) {
			Activator.log(IStatus.WARNING, "Unable to load unknow scanner "); //$NON-NLS-1$
			return null;
		}

		String scannerName = scanner.getName();

		// Get scanner
		SaneDevice saneSource = null;

		try {
			saneSource = SaneManager.getDevice(scannerName);
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to load scanner <" + scanner + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		if (saneSource == null) {
			Activator.log(IStatus.WARNING, "Unable to load scanner <" + scanner + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		return saneSource;
	}

	/**
	 * Reading the option descriptors serves as a connection test. When that test fails, or when
	 * the settings are interactive, the handle opened by getSaneSource is closed before null is
	 * returned, so it is not left open. Settings of any other type get the device back
	 * unconfigured.
	 */
	private static SaneDevice initSaneSource(ScannerSane scanner, ScannerSettings setting) {

		SaneDevice saneSource = getSaneSource(scanner);

		if (saneSource == null) {
			return null;
		}

		// Test connexion
		try {
			saneSource.getOptionDescriptors();
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Scanner <" + scanner + "> is not available", e); //$NON-NLS-1$ //$NON-NLS-2$
			saneSource.close();
			return null;
		}

		if (setting instanceof ScannerSettingsInteractif) {
			Activator.log(IStatus.WARNING,
					"Interactive mode for scanner <" + scanner + "> is not available"); //$NON-NLS-1$//$NON-NLS-2$
			saneSource.close();
			return null;
		}

		if (setting instanceof ScannerSettingsAutomatic) {
			initSaneSource_Automatic(saneSource, scanner, (ScannerSettingsAutomatic) setting);
		}

		return saneSource;
	}

	/**
	 * Each option is applied on its own. A null setting leaves the device's current value, and a
	 * rejected value is only logged, so the scan goes on with whatever the device kept.
	 */
	private static void initSaneSource_Automatic(SaneDevice saneSource, ScannerSane scanner, ScannerSettingsAutomatic setting) {
		ScannerPaperSource scannerPaperSource = setting.getPaperSource();
		if (scannerPaperSource != null) {
			String paperSourceValue = ScannerSaneConstantTools.convertScannerSourceType(scannerPaperSource);
			try {
				saneSource.setOption("source", paperSourceValue);
			} catch (Exception e) {
				Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		ScannerPixelType scannerPixelType = setting.getPixelType();
		if (scannerPixelType != null) {
			String pixelTypeValue = ScannerSaneConstantTools.convertScannerPixelType(scannerPixelType);
			try {
				saneSource.setOption("mode", pixelTypeValue);
			} catch (Exception e) {
				Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		ScannerResolution scannerResolution = setting.getResolution();
		if (scannerResolution != null) {
			double resolution = ScannerSaneConstantTools.convertScannerResolution(scannerResolution);
			try {
				saneSource.setOption("resolution", resolution); //$NON-NLS-1$
			} catch (Exception e) {
				Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		return;
	}

	/**
	 * The callback gets fatalMessage only when the device cannot be opened or prepared. Any
	 * failure after that is only logged, so the callback may have received some pages and then
	 * simply nothing more.
	 */
	public static void scan(ScannerSane scanner, ScannerSettings setting, File savingPath, boolean tempFile, IScannerCallback callback) {

		// Init Handle
		SaneDevice saneSource = initSaneSource(scanner, setting);

		if (saneSource == null) {
			callback.fatalMessage(Messages.ScannerAction_SCANNER_OFFLINE);
			return;
		}

		// Scan
		try {
			scanMemory(saneSource, setting, savingPath, tempFile, callback);
		} catch (OutOfMemoryError e) {
			Activator.log(IStatus.WARNING, "Unable to scan page - OutOfMemoryError", e); //$NON-NLS-1$
		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Unable to scan page - Exception", e); //$NON-NLS-1$
		} finally {
			// This runs even after an OutOfMemoryError, so the device handle is released on every
			// path that leaves the try.
			saneSource.close();
			System.gc();
		}
	}

	private static void scanMemory(SaneDevice saneSource, ScannerSettings setting, File savingPath, boolean tempFile,
			IScannerCallback callback) throws Exception {

		ScannerPaperSource scannerPaperSource = null;
		if (setting instanceof ScannerSettingsAutomatic) {
			scannerPaperSource = ((ScannerSettingsAutomatic) setting).getPaperSource();
		}

		// Any source other than FLAT counts as a feeder. This changes how running out of paper is
		// treated and whether the loop tries for another page.
		boolean feeder = scannerPaperSource != null && !scannerPaperSource.equals(ScannerPaperSource.FLAT);

		// Scan image (loop for all pages)
		try {
			boolean hasNext = true;
			while (hasNext) {

				// Get image
				BufferedImage bufferedImage = null;
				try {
					// With a feeder, SaneNoDocumentsException marks the normal end of the batch.
					// On a flatbed it is rethrown, because no document there is an error.
					bufferedImage = saneSource.getImage();
				} catch (SaneNoDocumentsException snde) {
					hasNext = false; // No more document to scan
					if (feeder) {
						// OK - just finished
					} else {
						// Error -> Not an auto feeder
						throw snde;
					}
				}
				// A null image ends the scan. This is also how the loop exits after a feeder
				// reports that no documents are left.
				if (bufferedImage == null) {
					return;
				}
				if (!feeder) {
					// Only one image (in case of feeder, maybe next page is
					// available)
					hasNext = false;
				}

				// DPI
				int imageDpi = 0;
				// imageDpi stays 0 when the settings are not automatic or carry no resolution, and
				// that value is what writeBufferedImage receives.
				try {
					if (setting instanceof ScannerSettingsAutomatic) {
						ScannerResolution scannerResolution = ((ScannerSettingsAutomatic) setting).getResolution();
						if (scannerResolution != null) {
							imageDpi = ScannerSaneConstantTools.convertScannerResolution(scannerResolution);
						}
					}
				} catch (Exception e) {
					Activator.log(IStatus.WARNING, "Unable to get scanned page information", e); //$NON-NLS-1$
				}

				// Check if resize is needed
				boolean doResizePage = false;
				int resizePixel_Width = 0;
				int resizePixel_Length = 0;
				// Resizing is considered only for automatic settings whose paper size is not MAX.
				if (setting instanceof ScannerSettingsAutomatic
						&& !ScannerPaperSize.MAX.equals(((ScannerSettingsAutomatic) setting).getPaperSize())) {
					try {
						// 200 DPI is assumed when the settings carry no resolution, so the pixel
						// targets can still be computed.
						double imageDPI = 200;
						ScannerResolution scannerResolution = ((ScannerSettingsAutomatic) setting).getResolution();
						if (scannerResolution != null) {
							imageDPI = ScannerSaneConstantTools.convertScannerResolution(scannerResolution);
						}

						int imagePixel_Width = bufferedImage.getWidth();
						int imagePixel_Length = bufferedImage.getHeight();
						double desiredInchPaperSize[] = ScannerSaneConstantTools
								.getInchPaperSize(((ScannerSettingsAutomatic) setting).getPaperSize());
						int desiredPixel_Width = (int) Math.round(desiredInchPaperSize[0] * imageDPI);
						int desiredPixel_Length = (int) Math.round(desiredInchPaperSize[1] * imageDPI);
						// The margin is one millimetre expressed in pixels. At 300 DPI, 300 / 25.4
						// ≈ 11.8, which rounds to 12.
						int marginPixel = (int) Math.round(1.0 * imageDPI / 25.4);
						// For example, if the paper size maps to 8.0 × 10.0 inches at 300 DPI, the
						// target is 2400 × 3000 pixels. A 2420 × 2990 image then exceeds 2400 + 12
						// in width, so it is resized to min(2420, 2400) × min(2990, 3000) = 2400 ×
						// 2990.
						if ((imagePixel_Width > desiredPixel_Width + marginPixel)
								|| (imagePixel_Length > desiredPixel_Length + marginPixel)) {
							doResizePage = true;
							resizePixel_Width = Math.min(imagePixel_Width, desiredPixel_Width);
							resizePixel_Length = Math.min(imagePixel_Length, desiredPixel_Length);
						}
					} catch (Exception e) {
						Activator.log(IStatus.WARNING, "Unable to get scanned page information", e); //$NON-NLS-1$
					}
				}

				// Get image as file
				String outputFormat = setting.getOutputFormat();
				// The file gets a unique name in savingPath with the output format as its
				// extension. It stays on disk unless it is deleted below or marked for deletion on
				// exit.
				File file = File.createTempFile("scan-", "." + outputFormat, savingPath); //$NON-NLS-1$ //$NON-NLS-2$
				writeBufferedImage(bufferedImage, outputFormat, imageDpi, file);

				// Resize image
				File resizeFile;
				if (!doResizePage) {
					resizeFile = file;
				} else {
					resizeFile = File.createTempFile("scan-", "." + outputFormat, savingPath); //$NON-NLS-1$ //$NON-NLS-2$

					boolean converted = ImageMagickUtils.imageMagickConvertImageToImage(file, resizeFile, resizePixel_Width,
							resizePixel_Length);
					// On success the unresized original is deleted, so exactly one file per page
					// remains.
					if (converted) {
						file.delete();
					} else {
						// If the conversion fails, the unresized scan is kept and handed to the
						// callback, and the empty target goes.
						resizeFile.delete();
						resizeFile = file;
					}
				}

				// Mark temp file for deletion
				if (tempFile) {
					// Only the file handed to the callback is marked. The original has either been
					// deleted already or is that same file.
					resizeFile.deleteOnExit();
				}

				// Clean buffer
				bufferedImage = null;
				System.gc();

				// Callback
				boolean next = callback.addPage(resizeFile);
				// A false return stops the batch even if the feeder holds more pages. The finally
				// block then cancels the device.
				if (!next) {
					break;
				}
			}
		} finally {
			// Cancel runs on every exit from the page loop, including the rethrown flatbed
			// exception.
			saneSource.cancel();
		}
	}
}
