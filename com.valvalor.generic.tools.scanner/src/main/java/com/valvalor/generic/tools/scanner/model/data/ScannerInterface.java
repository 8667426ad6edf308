/*
 * Enumerates two interface modes: SHOW_MODE and HIDE_MODE.
 */
package com.valvalor.generic.tools.scanner.model.data;

public enum ScannerInterface {
	SHOW_MODE, HIDE_MODE
}
