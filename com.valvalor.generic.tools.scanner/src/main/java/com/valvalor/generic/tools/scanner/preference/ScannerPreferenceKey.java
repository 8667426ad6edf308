/*
 * Preference key names and their values. Every key here takes the literal string yes or no, so
 * checks compare against these constants as strings.
 */
package com.valvalor.generic.tools.scanner.preference;

public class ScannerPreferenceKey {

	public static final String SCANNER_SEARCH_KEY = "scanner.search";

	public static final String SCANNER_SEARCH_VALUE_YES = "yes";

	public static final String SCANNER_SEARCH_VALUE_NO = "no";

	public static final String TWAIN_ENABLE_KEY = "twain.enable";

	public static final String TWAIN_ENABLE_VALUE_YES = "yes";

	public static final String TWAIN_ENABLE_VALUE_NO = "no";

	public static final String SANED_ENABLE_KEY = "saned.enable";

	public static final String SANED_ENABLE_VALUE_YES = "yes";

	public static final String SANED_ENABLE_VALUE_NO = "no";

}
