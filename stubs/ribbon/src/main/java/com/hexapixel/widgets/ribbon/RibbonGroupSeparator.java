/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): a vertical line between
 * the button columns of a group.
 */
package com.hexapixel.widgets.ribbon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

public class RibbonGroupSeparator {
	public RibbonGroupSeparator(RibbonGroup group) {
		new Label(group.content, SWT.SEPARATOR | SWT.VERTICAL);
	}
}
