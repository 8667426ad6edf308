/*
 * Scanner type for TWAIN sources; it only passes the name to the base class.
 */
package com.valvalor.generic.tools.scanner.model.scanner;

public class ScannerTwain extends Scanner {

	private static final long serialVersionUID = -3795398709438759577L;

	// **********************************************************************

	public ScannerTwain(String name) {
		super(name);
	}

}
