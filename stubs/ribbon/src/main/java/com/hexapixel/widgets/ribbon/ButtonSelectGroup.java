/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): buttons of which at most
 * one is selected.
 */
package com.hexapixel.widgets.ribbon;

import java.util.ArrayList;
import java.util.List;

public class ButtonSelectGroup {
	private final List<RibbonButton> buttons = new ArrayList<RibbonButton>();

	void add(RibbonButton button) {
		buttons.add(button);
	}

	void selected(RibbonButton button) {
		for (RibbonButton other : buttons) {
			if (other != button && other.isSelected()) {
				other.setSelected(false);
			}
		}
	}
}
