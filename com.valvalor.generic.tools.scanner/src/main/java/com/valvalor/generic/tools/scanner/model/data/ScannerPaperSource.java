/*
 * Four paper sources, each given a label by ScannerDataTools.
 */
package com.valvalor.generic.tools.scanner.model.data;

public enum ScannerPaperSource {
	FLAT, FEEDER, DUPLEX, AUTO
}
