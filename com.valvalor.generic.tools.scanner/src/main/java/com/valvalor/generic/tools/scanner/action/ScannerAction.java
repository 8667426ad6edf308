/*
 * Keeps a lazily loaded, name-keyed map of the saved scanners and sends a scan to the SANE or
 * TWAIN action by the scanner's runtime type. getScanner, getScanners and scan all go through
 * getScannerMap, which reads the list on first use; reloadScannerMap replaces the whole map when
 * called. writeBufferedImage writes an image file and can store a resolution in it.
 */
package com.valvalor.generic.tools.scanner.action;

import com.valvalor.generic.tools.scanner.Activator;
import com.valvalor.generic.tools.scanner.Messages;
import com.valvalor.generic.tools.scanner.action.internal.ScannerSaneAction;
import com.valvalor.generic.tools.scanner.action.internal.ScannerSerializer;
import com.valvalor.generic.tools.scanner.action.internal.ScannerTwainAction;
import com.valvalor.generic.tools.scanner.model.scanner.Scanner;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSane;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerSettings;
import com.valvalor.generic.tools.scanner.model.scanner.ScannerTwain;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.eclipse.core.runtime.IStatus;

/**
 * The scanners found by the search (scanner.lst in the workspace root) and the scan, handed to
 * the SANE or TWAIN action by the scanner's type.
 */
public class ScannerAction {

	/**
	 * Null until the first lookup; each reload swaps in a fresh map and never edits a published
	 * one, so a reader holding the old map outside the lock still sees a consistent whole.
	 */
	private static Map<String, Scanner> scannerMap;

	/**
	 * Reads the saved scanner list again; before the first search there is no list and no scanner.
	 */
	public static synchronized void reloadScannerMap() {
		// A LinkedHashMap keeps the saved order for getScanners. With two entries of the same
		// name, the later scanner replaces the value but keeps the first one's position.
		Map<String, Scanner> map = new LinkedHashMap<String, Scanner>();
		for (Scanner scanner : ScannerSerializer.readScannerList()) {
			map.put(scanner.getName(), scanner);
		}
		scannerMap = map;
	}

	private static synchronized Map<String, Scanner> getScannerMap() {
		if (scannerMap == null) {
			reloadScannerMap();
		}
		return scannerMap;
	}

	public static Scanner getScanner(String scannerName) {
		return getScannerMap().get(scannerName);
	}

	public static Scanner[] getScanners() {
		// Returns a snapshot that a later reload does not change; an empty list gives an empty
		// array.
		return getScannerMap().values().toArray(new Scanner[0]);
	}

	public static void scan(String scannerName, ScannerSettings setting, File savingPath, boolean tempFile,
			IScannerCallback callback) {
		Scanner scanner = getScanner(scannerName);
		// An unknown or null name makes getScanner return null, which fails both instanceof tests
		// and reaches the last branch.
		if (scanner instanceof ScannerSane) {
			ScannerSaneAction.scan((ScannerSane) scanner, setting, savingPath, tempFile, callback);
		} else if (scanner instanceof ScannerTwain) {
			ScannerTwainAction.scan((ScannerTwain) scanner, setting, savingPath, tempFile, callback);
		} else {
			Activator.log(IStatus.WARNING, "Unknown scanner <" + scannerName + ">");
			// An unknown name does not throw; the caller learns of it only through fatalMessage.
			callback.fatalMessage(Messages.ScannerAction_SCANNER_OFFLINE);
		}
	}

	/**
	 * Writes the image in the given format ("png", "jpg", "bmp", ...) and, when dpi is positive,
	 * records that resolution in the file: in the PNG pHYs chunk (pixels per metre) or the JPEG
	 * JFIF header (dots per inch).
	 */
	protected static void writeBufferedImage(BufferedImage image, String format, int dpi, File file)
			throws IOException {
		// If no writer exists for the format, next() throws NoSuchElementException before any file
		// is opened.
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageOutputStream output = ImageIO.createImageOutputStream(file);
		try {
			ImageWriteParam param = writer.getDefaultWriteParam();
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
			// A dpi of zero or less, or null or read-only metadata, skips the density step, and
			// the image is written with default metadata.
			if (dpi > 0 && metadata != null && !metadata.isReadOnly()) {
				String name = metadata.getNativeMetadataFormatName();
				IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(name);
				if ("javax_imageio_png_1.0".equals(name)) {
					IIOMetadataNode density = new IIOMetadataNode("pHYs");
					// Converts dots per inch to pixels per metre: 300 / 0.0254 = 11811.02, rounded
					// to 11811.
					density.setAttribute("pixelsPerUnitXAxis", Long.toString(Math.round(dpi / 0.0254)));
					density.setAttribute("pixelsPerUnitYAxis", Long.toString(Math.round(dpi / 0.0254)));
					density.setAttribute("unitSpecifier", "meter");
					root.appendChild(density);
				} else if (root.getElementsByTagName("app0JFIF").getLength() > 0) {
					IIOMetadataNode density = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
					// In JFIF, resUnits 1 means dots per inch, so Xdensity and Ydensity take the
					// dpi unchanged, e.g. 300.
					density.setAttribute("resUnits", "1");
					density.setAttribute("Xdensity", Integer.toString(dpi));
					density.setAttribute("Ydensity", Integer.toString(dpi));
				}
				// For formats matching neither branch, such as BMP, the unchanged tree is set
				// back.
				metadata.setFromTree(name, root);
			}
			writer.setOutput(output);
			writer.write(null, new IIOImage(image, null, metadata), param);
		} finally {
			// Runs on success and failure alike; the stream is closed before the writer is
			// disposed.
			output.close();
			writer.dispose();
		}
	}
}
