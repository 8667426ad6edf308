/*
 * Image file types that TWAIN format codes 2, 4, 7 and 8 map onto.
 */
package com.valvalor.generic.tools.scanner.model.data;

public enum ScannerTransferFileType {
	BMP, PNG, JPG_STANDARD, JPG_WRAPPER
}
