/*
 * Drives a TWAIN scanner through the Morena library and hands every scanned page to a callback as
 * a file. scan is the entry point: initTwainSource finds the source whose name matches the
 * scanner, checks it is online and applies the common, interactive or automatic settings. It then
 * runs either scanFile, where the driver writes each page to disk, or scanMemory, where pages are
 * drawn into a BufferedImage and written by this class. Both loops stop when the source reports no
 * more images or the callback refuses a page. getInchPaperSize may switch on the automatic
 * setting's resize flag, which the scan loops read later to cut oversized pages down to the
 * requested paper size.
 */
package com.valvalor.generic.tools.scanner.action.internal;

import SK.gnome.morena.Morena;
import SK.gnome.morena.MorenaException;
import SK.gnome.morena.MorenaImage;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import com.valvalor.generic.tools.image.action.ImageMagickUtils;
import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.Messages;
import com.valvalor.generic.tools.scanner.action.IScannerCallback;
import com.valvalor.generic.tools.scanner.action.ScannerAction;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;
import com.valvalor.generic.tools.scanner.model.data.ScannerTransferFileType;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettings;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettingsAutomatic;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettingsInteractif;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerTwain;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public class ScannerTwainAction
        extends ScannerAction {

    /**
     * Returns the first source listed by TwainManager whose toString equals the scanner's name, or
     * null. It returns null for a null scanner, a listing failure, or no matching name, and logs a
     * warning in each case.
     */
    private static TwainSource getTwainSource(final ScannerTwain scanner) {
        if (scanner == null) {
            Activator.log(IStatus.WARNING, "Unable to load unknow scanner ");
            return null;
        }
        final String scannerName = scanner.getName();
        TwainSource twainSource = null;
        try {
            final TwainSource[] sourceList = TwainManager.listSources();
            if (sourceList != null) {
                for (int i = 0; i < sourceList.length; i++) {
                    if (scannerName.equals(sourceList[i].toString())) {
                        twainSource = sourceList[i];
                        break;
                    }
                }
            }
        } catch (final Exception e) {
            Activator.log(IStatus.WARNING, "Unable to load scanner <" + scanner + ">", e);
            return null;
        }
        if (twainSource == null) {
            Activator.log(IStatus.WARNING, "Unable to load scanner <" + scanner + ">");
            return null;
        }
        return twainSource;
    }

    /**
     * Looks the source up and checks it without showing progress indicators. The result of the
     * online query is discarded, so only an exception from it makes this return null; a source
     * reporting offline is still returned.
     */
    public static TwainSource getTwainSource_OpenState(final ScannerTwain scanner) {
        final TwainSource twainSource = getTwainSource(scanner);
        if (twainSource == null) {
            return null;
        }

        try {
            twainSource.setIndicators(false);

            twainSource.getDeviceOnLine();
        } catch (final Exception e) {
            Activator.log(IStatus.WARNING, "Scanner <" + scanner + "> is not available");
            return null;
        }

        return twainSource;
    }

    /**
     * Returns a configured source, or null when it cannot be found or is not online. scan relies
     * on that null to close Morena and report the scanner as offline.
     */
    private static TwainSource initTwainSource(final ScannerTwain scanner, final ScannerSettings setting) {
        final TwainSource twainSource = getTwainSource(scanner);
        if (twainSource == null) {
            return null;
        }

        boolean online = false;
        try {
            // Any exception here leaves online false, so a failing query is treated the same as an
            // offline device.
            online = twainSource.getDeviceOnLine();
        } catch (final Exception e) {
            // Ignore any error
        }
        if (!online) {
            Activator.log(IStatus.WARNING, "Scanner <" + scanner + "> is not available");
            return null;
        }

        // Report unsupported capabilities and bad values as exceptions
        try {
            // With both masks off, unsupported capabilities and bad values raise exceptions
            // instead of passing silently. Every setter below is therefore wrapped on its own, so
            // one rejected option is logged and the remaining options are still applied.
            twainSource.maskUnsupportedCapabilityException(false);
        } catch (final Exception e) {
            Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
        }
        try {
            twainSource.maskBadValueException(false);
        } catch (final Exception e) {
            Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
        }

        // Set indicator
        try {
            // Only the exact values "show" and "hide" change the indicators; any other value,
            // including null, leaves the driver's current setting in place.
            if ("show".equals(setting.getIndicatorsMode())) {
                twainSource.setIndicators(true);
            } else if ("hide".equals(setting.getIndicatorsMode())) {
                twainSource.setIndicators(false);
            }
        } catch (final Exception e) {
            Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
        }

        // Mode-specific scan settings
        if (setting instanceof ScannerSettingsInteractif) {
            initTwainSource_Interactif(twainSource, scanner, (ScannerSettingsInteractif) setting);
        } else if (setting instanceof ScannerSettingsAutomatic) {
            initTwainSource_Automatic(twainSource, scanner, (ScannerSettingsAutomatic) setting);
        }

        return twainSource;
    }

    private static void initTwainSource_Interactif(final TwainSource twainSource, 
                                                   final ScannerTwain scanner,
                                                   final ScannerSettingsInteractif setting) {
        // Show the scanner dialog
        try {
            twainSource.setVisible(true);
        } catch (final Exception e) {
            Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
        }
    }

    /**
     * Applies each non-null option of the automatic settings; a null option leaves the driver's
     * value untouched. Each setter that fails is logged and skipped, so the scan can still run
     * with partial settings.
     */
    private static void initTwainSource_Automatic(final TwainSource twainSource, 
                                                  final ScannerTwain scanner,
                                                  final ScannerSettingsAutomatic setting) {
        
        // Hide the scanner dialog, options are set automatically
        try {
            twainSource.setVisible(false);
        } catch (final Exception e) {
            Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
        }

        // Paper size
        ScannerPaperSize scannerPaperSize = setting.getPaperSize();
        // A size the scanner lists as supported is sent as a TWAIN size code. Any other size is
        // set as a scan frame starting at the top-left corner, measured in inches by
        // getInchPaperSize, which may also turn on resizing after the scan.
        if (scannerPaperSize != null) {
            if (scanner.getSupportedScannerPaperSize().contains(scannerPaperSize)) {
                final int paperSize = ScannerTwainConstantTools.convertScannerPaperSize(scannerPaperSize);
                try {
                    twainSource.setSupportedSizes(paperSize);
                } catch (final Exception e) {
                    Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
                }
            } else {
                final double[] inchPaperSize = getInchPaperSize(twainSource, setting);
                try {
                    twainSource.setFrame(0, 
                                         0, 
                                         inchPaperSize[0], 
                                         inchPaperSize[1]);
                } catch (final Exception e) {
                    Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
                }
            }
        }

        // Paper source
        final ScannerPaperSource scannerPaperSource = setting.getPaperSource();
        if (scannerPaperSource != null) {
            // A scanner with a single paper source has nothing to choose between, so the feeder
            // and duplex flags are only set when more than one source is supported. Every source
            // except FLAT enables the feeder.
            if (scanner.getSupportedScannerPaperSource().size() > 1) {
                boolean feederEnable = !ScannerPaperSource.FLAT.equals(scannerPaperSource);
                try {
                    twainSource.setFeederEnabled(feederEnable);
                } catch (final Exception e) {
                    Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
                }

                // Duplex is only touched when the scanner lists DUPLEX. It is then switched on for
                // DUPLEX and off for any other source, which clears a duplex mode left over from
                // an earlier scan.
                if (scanner.getSupportedScannerPaperSource().contains(ScannerPaperSource.DUPLEX)) {
                    boolean duplexEnable = ScannerPaperSource.DUPLEX.equals(scannerPaperSource);
                    try {
                        twainSource.setDuplexEnabled(duplexEnable);
                    } catch (final Exception e) {
                        Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
                    }
                }
            }
        }

        // Pixel type
        final ScannerPixelType scannerPixelType = setting.getPixelType();
        if (scannerPixelType != null) {
            final int pixelType = ScannerTwainConstantTools.convertScannerPixelType(scannerPixelType);
            try {
                twainSource.setPixelType(pixelType);
            } catch (final Exception e) {
                Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
            }
        }

        // Resolution
        final ScannerResolution scannerResolution = setting.getResolution();
        if (scannerResolution != null) {
            final double resolution = ScannerTwainConstantTools.convertScannerResolution(scannerResolution);
            try {
                twainSource.setResolution(resolution);
            } catch (final Exception e) {
                Activator.log(IStatus.WARNING, "Unable to configure scanner <" + scanner + ">", e);
            }
        }
    }

    /**
     * Computes the frame width and height for a paper size the scanner does not support. MAX
     * returns the physical scan area and leaves the resize flag alone. Every other size sets
     * resizeAfterScan on the passed settings, which changes how scanFile and scanMemory treat the
     * scanned pages.
     */
    private static double[] getInchPaperSize(final TwainSource twainSource, final ScannerSettingsAutomatic setting) {
        
        final ScannerPaperSize scannerPaperSize = setting.getPaperSize();

        // Maximum scan size
        if (ScannerPaperSize.MAX.equals(scannerPaperSize)) {

            double maxWidth = 0.0f;
            double maxHeight = 0.0f;

            // When either read fails, the dimension that was not read stays 0 and the frame is
            // still built from it.
            try {
                maxWidth = twainSource.getPhysicalWidth();
                maxHeight = twainSource.getPhysicalHeight();
            } catch (final Exception e) {
                Activator.log(IStatus.WARNING, "Unable to configure scanner <" + twainSource.toString() + ">", e);
            }
            return new double[] { maxWidth, maxHeight };
        }

        // Setting this flag changes the shared settings object, so it is still set the next time
        // these settings are used.
        setting.setResizeAfterScan(true);

        // A failed read leaves units at 0 and falls through to the table lookup. Any non-zero unit
        // code scans the full physical area and relies on resizing after the scan to reach the
        // requested size.
        int units = 0;
        try {
            units = twainSource.getUnits();
        } catch (final Exception e) {
            Activator.log(IStatus.WARNING, "Unable to configure scanner <" + twainSource.toString() + ">", e);
        }
        if (units != 0) {

            double maxWidth = 0.0f;
            double maxHeight = 0.0f;

            try {
                maxWidth = twainSource.getPhysicalWidth();
                maxHeight = twainSource.getPhysicalHeight();
            } catch (final Exception e) {
                Activator.log(IStatus.WARNING, "Unable to configure scanner <" + twainSource.toString() + ">", e);
            }
            return new double[] { maxWidth, maxHeight };
        }

        return ScannerTwainConstantTools.getInchPaperSize(scannerPaperSize);
    }

    /**
     * Performs one full scan session. When the source cannot be prepared, Morena is closed and the
     * callback receives a fatal offline message. Otherwise pages are delivered through
     * callback.addPage, and errors, including OutOfMemoryError, are logged but not passed to the
     * callback. The finally block closes Morena on every path after the source was obtained.
     */
    public static void scan(final ScannerTwain scanner, 
                            final ScannerSettings setting, 
                            final File savingPath, 
                            final boolean tempFile, 
                            final IScannerCallback callback) {
        
        TwainSource twainSource = initTwainSource(scanner, setting);
        if (twainSource == null) {
            try {
                // Closing Morena here as well releases whatever the failed initialisation opened
                // before returning.
                Morena.close();
            } catch (final MorenaException e) {
                Activator.log(IStatus.WARNING, "Unable to close scanners", e);
            } catch (final RuntimeException e) {
                Activator.log(IStatus.WARNING, "Unable to close scanners", e);
            } catch (final Exception e) {
                Activator.log(IStatus.WARNING, "Unable to close scanners", e);
            }
            callback.fatalMessage(Messages.ScannerAction_SCANNER_OFFLINE);
            return;
        }

        try {
            try {
                // Transfer mode
                if ("file".equals(setting.getTransferMode())
                    && !scanner.getSupportedScannerTransferFileType().isEmpty()) {
                    // File transfer needs at least one transfer file type declared by the scanner;
                    // without one, or for any other mode, pages come through memory.
                    scanFile(twainSource, scanner, setting, savingPath, tempFile, callback);
                } else {
                    scanMemory(twainSource, setting, savingPath, tempFile, callback);
                }
            } catch (final OutOfMemoryError e) {
                Activator.log(IStatus.WARNING, "Unable to scan page - OutOfMemoryError", e);
            } catch (final Exception e) {
                Activator.log(IStatus.WARNING, "Unable to scan page - Exception", e);
            }

        } finally {
            // Release the scanner and free memory
            twainSource = null;
            try {
                Morena.close();
            } catch (final MorenaException e) {
                Activator.log(IStatus.WARNING, "Unable to close scanners", e);
            } catch (final RuntimeException e) {
                Activator.log(IStatus.WARNING, "Unable to close scanners", e);
            } catch (final Exception e) {
                Activator.log(IStatus.WARNING, "Unable to close scanners", e);
            }
            // Requests garbage collection after each session so the large image buffers from the
            // scan can be reclaimed.
            System.gc();
        }
    }

    /**
     * Picks the driver file type closest to the requested output format, falling back to BMP. For
     * example, "png" requested while the scanner lists JPG_WRAPPER and BMP yields JPG_WRAPPER. Any
     * output format other than "png" or "jpg" yields BMP, which scanFile then converts.
     */
    private static ScannerTransferFileType getBestTransferFileType(final ScannerTwain scanner, 
                                                            final String outputFormat) {
        
        final List<ScannerTransferFileType> typeList = scanner.getSupportedScannerTransferFileType();
        if ("png".equals(outputFormat)) {
            if (typeList.contains(ScannerTransferFileType.PNG)) {
                return ScannerTransferFileType.PNG;
            } else if (typeList.contains(ScannerTransferFileType.JPG_STANDARD)) {
                return ScannerTransferFileType.JPG_STANDARD;
            } else if (typeList.contains(ScannerTransferFileType.JPG_WRAPPER)) {
                return ScannerTransferFileType.JPG_WRAPPER;
            } else {
                return ScannerTransferFileType.BMP;
            }
        } else if ("jpg".equals(outputFormat)) {
            if (typeList.contains(ScannerTransferFileType.JPG_STANDARD)) {
                return ScannerTransferFileType.JPG_STANDARD;
            } else if (typeList.contains(ScannerTransferFileType.JPG_WRAPPER)) {
                return ScannerTransferFileType.JPG_WRAPPER;
            } else if (typeList.contains(ScannerTransferFileType.PNG)) {
                return ScannerTransferFileType.PNG;
            } else {
                return ScannerTransferFileType.BMP;
            }
        }

        return ScannerTransferFileType.BMP;
    }

    private static void scanFile(final TwainSource twainSource, 
                                 final ScannerTwain scanner, 
                                 final ScannerSettings setting,
                                 final File savingPath, 
                                 final boolean tempFile, 
                                 final IScannerCallback callback) throws Exception {

        // fileFormat is the extension used to compare with the requested output format. codeFormat
        // is the value the driver receives for the file it writes.
        final ScannerTransferFileType bestTransferFileType = getBestTransferFileType(scanner, setting.getOutputFormat());
        String fileFormat = null;
        int codeFormat = 0;
        // TWAIN file format codes
        switch (bestTransferFileType) {
        case BMP:
            fileFormat = "bmp";
            codeFormat = 2;
            break;
        case PNG:
            fileFormat = "png";
            codeFormat = 7;
            break;
        case JPG_STANDARD:
            fileFormat = "jpg";
            codeFormat = 8;
            break;
        case JPG_WRAPPER:
            fileFormat = "jpg";
            codeFormat = 4;
            break;
        default:
            break;
        }
        // Only an unmatched type leaves fileFormat null; the method then returns without scanning
        // or adding any page.
        if (fileFormat == null) {
            return;
        }

        boolean hasNext = true;
        // One iteration per page. Each page gets a uniquely named "scan-" temporary file in
        // savingPath, which the driver fills.
        while (hasNext) {
            final File file = File.createTempFile("scan-", "." + fileFormat, savingPath); //$NON-NLS-1$ //$NON-NLS-2$

            // Scanning
            twainSource.acquireImage(setting instanceof ScannerSettingsInteractif, file.getAbsolutePath(), codeFormat);
            // The query comes directly after the acquisition so the loop knows whether the feeder
            // holds another page before this one is processed.
            hasNext = twainSource.hasMoreImages();

            // Convert file
            File convertFile;
            final String outputFormat = setting.getOutputFormat();

            boolean doResizePage = false;
            int resizePixel_Width = 0;
            int resizePixel_Length = 0;
            // Resizing only applies to automatic settings whose flag was set by getInchPaperSize.
            // A failure while reading page information is logged and the page is kept at its
            // scanned size.
            if (setting instanceof ScannerSettingsAutomatic) {
                if (((ScannerSettingsAutomatic) setting).isResizeAfterScan()) {
                    try {
                        final double imageDPI = twainSource.getActualXResolution();
                        final int imagePixel_Width = twainSource.getActualImageWidth();
                        final int imagePixel_Length = twainSource.getActualImageLength();

                        final double[] desiredInchPaperSize = ScannerTwainConstantTools.getInchPaperSize(((ScannerSettingsAutomatic) setting).getPaperSize());
                        final int desiredPixel_Width = (int) Math.round(desiredInchPaperSize[0] * imageDPI);
                        final int desiredPixel_Length = (int) Math.round(desiredInchPaperSize[1] * imageDPI);
                        // The margin is about one millimetre at the page resolution, so small
                        // driver overshoot is ignored. At 300 dpi: a desired width of 8.5 inches
                        // gives 2550 pixels and the margin is round(11.81) = 12. A 2600-pixel-wide
                        // page exceeds 2562 and is resized to min(2600, 2550) = 2550.
                        final int marginPixel = (int) Math.round(imageDPI / 25.4);

                        if (imagePixel_Width > desiredPixel_Width + marginPixel || imagePixel_Length > desiredPixel_Length + marginPixel) {
                            doResizePage = true;
                            resizePixel_Width = Math.min(imagePixel_Width, desiredPixel_Width);
                            resizePixel_Length = Math.min(imagePixel_Length, desiredPixel_Length);
                        }
                    } catch (final Exception e) {
                        Activator.log(IStatus.WARNING, "Unable to get scanned page information", e);
                    }
                }
            }

            // The driver file is used as it is only when its extension already matches the output
            // format and no resize is needed. Otherwise ImageMagick writes a new temporary file
            // with the output extension.
            if (fileFormat.equals(outputFormat) && !doResizePage) {
                convertFile = file;
            } else {
                convertFile = File.createTempFile("scan-", "." + outputFormat, savingPath); //$NON-NLS-1$ //$NON-NLS-2$
                boolean converted = false;
                if (!doResizePage) {
                    converted = ImageMagickUtils.imageMagickConvertImageToImage(file, convertFile);
                } else {
                    converted = ImageMagickUtils.imageMagickConvertImageToImage(file, convertFile, resizePixel_Width, resizePixel_Length);
                }
                // On success the driver file is removed. On failure the empty target is removed
                // and the unconverted driver file is delivered instead, so the page keeps the
                // driver's format.
                if (converted) {
                    file.delete();
                } else {
                    convertFile.delete();
                    convertFile = file;
                }
            }
            // With tempFile set, the delivered file is removed when the JVM exits, not when the
            // callback is done with it.
            if (tempFile) {
                convertFile.deleteOnExit();
            }

            // New file
            final boolean next = callback.addPage(convertFile);
            if (!next) {
                break;
            }
        }
    }

    /**
     * Acquires pages as in-memory images, copies each into a BufferedImage of a type matching the
     * pixel type, and writes it to a temporary file in the output format. Each page's buffers are
     * dropped and garbage collection is requested before the next page, so only one page is held
     * at a time.
     */
    private static void scanMemory(final TwainSource twainSource, 
                                   final ScannerSettings setting,
                                   final File savingPath,
                                   final boolean tempFile,
                                   final IScannerCallback callback) throws Exception {

        boolean hasNext = true;
        while (hasNext) {
            // Creating the MorenaImage performs the transfer from the source; its status tells
            // whether a whole page arrived.
            MorenaImage morenaImage = new MorenaImage(twainSource);
            final int imageStatus = morenaImage.getStatus();
            // Status 3 means the image is complete
            if (imageStatus != 3) {
                switch (imageStatus) {
                case 1:
                    Activator.log(IStatus.WARNING, "Unable to scan page - ImageState <IMAGEERROR>");
                    break;
                case 2:
                    Activator.log(IStatus.WARNING, "Unable to scan page - ImageState <SINGLEFRAMEDONE>");
                    break;
                case 4:
                    Activator.log(IStatus.WARNING, "Unable to scan page - ImageState <IMAGEABORTED>");
                    break;
                default:
                    Activator.log(IStatus.WARNING, "Unable to scan page - ImageState <" + imageStatus + ">");
                    break;
                }
                // Any incomplete status ends the loop without delivering the page; pages already
                // handed to the callback stay delivered.
                break;
            }

            // Get next image if exist
            hasNext = twainSource.hasMoreImages();

            final String outputFormat = setting.getOutputFormat();

            Image image = Toolkit.getDefaultToolkit().createImage(morenaImage);

            // Map TWAIN pixel type (0 = BW, 1 = gray, 2 = RGB) to image type
            int imageType = BufferedImage.TYPE_INT_RGB;
            switch (twainSource.getActualPixelType()) {
            case 0:
                imageType = BufferedImage.TYPE_BYTE_BINARY;
                break;
            case 1:
                imageType = BufferedImage.TYPE_BYTE_GRAY;
                break;
            case 2:
                imageType = BufferedImage.TYPE_INT_RGB;
                break;
            }
            // Cast to whole dots per inch for the writer. It stays 0 when the resolution cannot be
            // read.
            int imageDpi = 0;
            try {
                imageDpi = (int) twainSource.getActualXResolution();
            } catch (final Exception e) {
                Activator.log(IStatus.WARNING, "Unable to get scanned page information", e);
            }

            boolean doResizePage = false;
            int resizePixel_Width = 0;
            int resizePixel_Length = 0;
            // Uses the same rule and one-millimetre margin as scanFile to decide whether the page
            // exceeds the requested paper size.
            if (setting instanceof ScannerSettingsAutomatic) {
                if (((ScannerSettingsAutomatic) setting).isResizeAfterScan()) {
                    try {
                        final double imageDPI = twainSource.getActualXResolution();
                        final int imagePixel_Width = twainSource.getActualImageWidth();
                        final int imagePixel_Length = twainSource.getActualImageLength();

                        final double[] desiredInchPaperSize = ScannerTwainConstantTools.getInchPaperSize(((ScannerSettingsAutomatic) setting).getPaperSize());
                        final int desiredPixel_Width = (int) Math.round(desiredInchPaperSize[0] * imageDPI);
                        final int desiredPixel_Length = (int) Math.round(desiredInchPaperSize[1] * imageDPI);
                        final int marginPixel = (int) Math.round(imageDPI / 25.4);

                        if (imagePixel_Width > desiredPixel_Width + marginPixel || imagePixel_Length > desiredPixel_Length + marginPixel) {
                            doResizePage = true;
                            resizePixel_Width = Math.min(imagePixel_Width, desiredPixel_Width);
                            resizePixel_Length = Math.min(imagePixel_Length, desiredPixel_Length);
                        }
                    } catch (final Exception e) {
                        Activator.log(IStatus.WARNING, "Unable to get scanned page information", e);
                    }
                }
            }

            BufferedImage bufferedImage = null;
            // A resized buffer has the target size and the image is drawn unscaled at its top-left
            // corner, so pixels beyond the target width and length are not copied. The page is
            // trimmed from the right and bottom, not scaled down.
            if (!doResizePage) {
                bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), imageType);
            } else {
                bufferedImage = new BufferedImage(resizePixel_Width, resizePixel_Length, imageType);
            }

            final Graphics2D g2d = bufferedImage.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();

            // Dropping the source image and the transferred page before writing lets the collector
            // reclaim them while the file is written.
            image = null;
            morenaImage = null;
            System.gc();

            // The file is created and marked for deletion on exit before writing, so it is also
            // cleaned up if the write throws.
            final File file = File.createTempFile("scan-", "." + outputFormat, savingPath); //$NON-NLS-1$ //$NON-NLS-2$
            if (tempFile) {
                file.deleteOnExit();
            }

            // The write receives the resolution read above, which may be 0.
            writeBufferedImage(bufferedImage, outputFormat, imageDpi, file);
            bufferedImage = null;
            System.gc();

            // New file
            final boolean next = callback.addPage(file);
            if (!next) {
                break;
            }

        } // end while
    }

}
