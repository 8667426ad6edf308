/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): the ribbon colour schemes.
 */
package com.hexapixel.widgets.generic;

import org.eclipse.swt.graphics.RGB;

public enum ERibbonColor {
	COLOR_BLUE(new RGB(213, 228, 242)), COLOR_GRAY(new RGB(232, 232, 232));

	final RGB background;

	ERibbonColor(RGB background) {
		this.background = background;
	}
}
