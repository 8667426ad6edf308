/*
 * String constants for the ribbon color preference: the store key and the two values it
 * recognizes.
 */
package com.valvalor.generic.ui.ribbon.preference;

/**
 * Ribbon preference key.
 */
public class RibbonPreferenceKey {
	
	public static final String RIBBON_COLOR_KEY = "ribbon.color";

	public static final String RIBBON_COLOR_VALUE_BLUE = "blue";
	
	public static final String RIBBON_COLOR_VALUE_GRAY = "gray";
}
