/*
 * Three color modes, sent to TWAIN as codes 0, 1 and 2.
 */
package com.valvalor.generic.tools.scanner.model.data;

public enum ScannerPixelType {
	BLACK_WHITE, GRAY, COLOR_RGB
}
