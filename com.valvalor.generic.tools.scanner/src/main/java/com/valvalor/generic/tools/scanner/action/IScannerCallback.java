package com.valvalor.generic.tools.scanner.action;

import java.io.File;

/**
 * Receives what a scan produces.
 */
public interface IScannerCallback {

	/**
	 * The scan cannot go on; the message says why.
	 */
	void fatalMessage(String message);

	/**
	 * A scanned page; returning <code>false</code> stops the scan.
	 */
	boolean addPage(File file);
}
