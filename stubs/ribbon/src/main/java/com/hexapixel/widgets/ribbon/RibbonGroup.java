/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): a titled group of a tab.
 */
package com.hexapixel.widgets.ribbon;

import com.hexapixel.widgets.generic.ColorCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RibbonGroup {
	final Composite control;
	final Composite content;
	private final Label title;

	public RibbonGroup(RibbonTab tab, String name) {
		control = new Composite(tab.body, SWT.BORDER);
		control.setLayout(new GridLayout(1, false));
		content = new Composite(control, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.fill = true;
		content.setLayout(layout);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		title = new Label(control, SWT.CENTER);
		title.setText(name == null ? "" : name);
		title.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
	}

	public void setTooltip(RibbonTooltip tooltip) {
		control.setToolTipText(tooltip.getText());
		title.setToolTipText(tooltip.getText());
	}

	/**
	 * Lays the group out again after a change of its items and repaints it.
	 */
	public void redraw() {
		if (control.isDisposed()) {
			return;
		}
		ColorCache.paint(control);
		control.getParent().layout(true, true);
		control.redraw();
	}
}
