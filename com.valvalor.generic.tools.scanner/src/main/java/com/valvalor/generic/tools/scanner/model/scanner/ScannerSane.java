/*
 * Scanner type for SANE devices; it only passes the name to the base class.
 */
package com.valvalor.generic.tools.scanner.model.scanner;

public class ScannerSane extends Scanner {

	private static final long serialVersionUID = 4694642910480079212L;

	// **********************************************************************

	public ScannerSane(String name) {
		super(name);
	}

}
