/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): a column of buttons in a
 * group.
 */
package com.hexapixel.widgets.ribbon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class RibbonButtonGroup {
	final Composite control;

	public RibbonButtonGroup(RibbonGroup group) {
		control = new Composite(group.content, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.fill = true;
		control.setLayout(layout);
	}

	public void setToolTip(RibbonTooltip tooltip) {
		control.setToolTipText(tooltip.getText());
	}
}
