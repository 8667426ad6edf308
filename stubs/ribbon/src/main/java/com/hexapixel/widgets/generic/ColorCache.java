/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): holds the ribbon colour
 * scheme and repaints the ribbons that use it.
 */
package com.hexapixel.widgets.generic;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ColorCache {
	private static ERibbonColor ribbonColor = ERibbonColor.COLOR_BLUE;
	private static final List<Composite> ribbons = new ArrayList<Composite>();

	public static void initRibbonColor(ERibbonColor color) {
		ribbonColor = color;
		for (Composite ribbon : new ArrayList<Composite>(ribbons)) {
			paint(ribbon);
		}
	}

	/**
	 * Gives the ribbon and all its children the current background and follows later changes.
	 */
	public static void register(final Composite ribbon) {
		ribbons.add(ribbon);
		ribbon.addDisposeListener(e -> ribbons.remove(ribbon));
		paint(ribbon);
	}

	public static void paint(Control control) {
		if (control.isDisposed()) {
			return;
		}
		control.setBackground(new Color(ribbonColor.background));
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				paint(child);
			}
		}
	}
}
