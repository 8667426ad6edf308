/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): one tab of the ribbon,
 * holding its groups side by side.
 */
package com.hexapixel.widgets.ribbon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RibbonTab {
	private final RibbonTabFolder tabFolder;
	final Composite body;
	Button tabButton;
	boolean selected;

	public RibbonTab(RibbonTabFolder tabFolder, String name) {
		this.tabFolder = tabFolder;
		body = new Composite(tabFolder.getBody(), SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.fill = true;
		body.setLayout(layout);
		tabButton = tabFolder.addTab(this);
		tabButton.setText(name == null ? "" : name);
		tabFolder.layout(true, true);
	}

	public RibbonTabFolder getTabFolder() {
		return tabFolder;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		if (selected) {
			tabFolder.selectTab(this);
		} else {
			this.selected = false;
		}
	}
}
