/*
 * Scan settings for an unattended scan. They add the paper size, paper source, pixel type and
 * resolution to use, plus a flag to resize the image afterwards. Each capability starts null,
 * meaning none chosen, and the getters return exactly what was set, so callers must handle null.
 */
package com.valvalor.generic.tools.scanner.model.scanner;

import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSize;
import com.valvalor.generic.tools.scanner.model.data.ScannerPaperSource;
import com.valvalor.generic.tools.scanner.model.data.ScannerPixelType;
import com.valvalor.generic.tools.scanner.model.data.ScannerResolution;

public class ScannerSettingsAutomatic extends ScannerSettings {

	private ScannerPaperSize paperSize = null;

	/**
	 * False by default, so no resize happens unless a caller enables it.
	 */
	private boolean resizeAfterScan = false;

	private ScannerPaperSource paperSource = null;

	private ScannerPixelType pixelType = null;

	private ScannerResolution resolution = null;

	// **********************************************************************

	public ScannerPaperSize getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(ScannerPaperSize paperSize) {
		this.paperSize = paperSize;
	}

	public boolean isResizeAfterScan() {
		return resizeAfterScan;
	}

	public void setResizeAfterScan(boolean resizeAfterScan) {
		this.resizeAfterScan = resizeAfterScan;
	}

	public ScannerPixelType getPixelType() {
		return pixelType;
	}

	public void setPixelType(ScannerPixelType pixelType) {
		this.pixelType = pixelType;
	}

	public ScannerResolution getResolution() {
		return resolution;
	}

	public void setResolution(ScannerResolution resolution) {
		this.resolution = resolution;
	}

	public ScannerPaperSource getPaperSource() {
		return paperSource;
	}

	public void setPaperSource(ScannerPaperSource paperSource) {
		this.paperSource = paperSource;
	}

}
