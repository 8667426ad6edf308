/*
 * Lets ScannerCapabilityDialog read a SANE or a TWAIN scanner through one set of getters returning
 * display strings or numbers.
 */
package com.valvalor.generic.tools.scanner.action;

/**
 * What a scanner reports of itself, as display strings.
 */
public interface IScannerCapability {
	/**
	 * Releases the open scanner; the dialog calls it before reading another scanner and when it
	 * closes.
	 */
	void closeScanner();

	String[] getSupportedSizes();

	String getDefaultSupportedSize();

	String[] getSupportedPixelType();

	String getDefaultPixelType();

	String[] getSupportedUnits();

	String getUnits();

	double[] getSupportedResolution();

	double getDefaultResolution();

	String[] getSupportedTransferMech();

	String getDefaultTransferMech();

	String[] getSupportedImageFileFormat();

	String[] getSupportedSource();

	String[] getSupportedDuplex();

	String[] getSupportedJobControl();

	String[] getSupportedOptimization();
}
