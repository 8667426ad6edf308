/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): a strip of tab buttons
 * over the body of the selected tab, on plain SWT.
 */
package com.hexapixel.widgets.ribbon;

import com.hexapixel.widgets.generic.ColorCache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RibbonTabFolder extends Composite {
	private final List<RibbonTab> tabs = new ArrayList<RibbonTab>();
	private final Composite strip;
	private final Composite body;
	private final StackLayout stack = new StackLayout();
	private RibbonTab selectedTab;

	public RibbonTabFolder(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		strip = new Composite(this, SWT.NONE);
		strip.setLayout(new RowLayout(SWT.HORIZONTAL));
		strip.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		body = new Composite(this, SWT.NONE);
		body.setLayout(stack);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ColorCache.register(this);
	}

	Composite getBody() {
		return body;
	}

	/**
	 * The first tab added is shown; a click on a tab button deselects the shown tab and selects
	 * the clicked one through setSelected.
	 */
	Button addTab(final RibbonTab tab) {
		tabs.add(tab);
		Button button = new Button(strip, SWT.TOGGLE | SWT.FLAT);
		button.addListener(SWT.Selection, e -> {
			if (tab != selectedTab) {
				if (selectedTab != null) {
					selectedTab.setSelected(false);
				}
				tab.setSelected(true);
			}
			selectTab(selectedTab);
		});
		if (selectedTab == null) {
			selectTab(tab);
		}
		return button;
	}

	public List<RibbonTab> getTabs() {
		return tabs;
	}

	public RibbonTab getSelectedTab() {
		return selectedTab;
	}

	/**
	 * Shows the tab without calling its setSelected.
	 */
	public void selectTab(RibbonTab tab) {
		selectedTab = tab;
		for (RibbonTab other : tabs) {
			other.selected = other == tab;
			if (other.tabButton != null) {
				other.tabButton.setSelection(other == tab);
			}
		}
		stack.topControl = tab == null ? null : tab.body;
		ColorCache.paint(this);
		layout(true, true);
	}
}
