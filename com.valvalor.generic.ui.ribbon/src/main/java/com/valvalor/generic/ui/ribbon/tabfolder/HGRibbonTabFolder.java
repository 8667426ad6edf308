/*
 * Builds a ribbon tab folder from contributions to the ribbon extension point, creating one tab
 * per configuration element in order of its ribbonTabPosition attribute. The folder is held in a
 * static field, so create must run before getInstance or getRibbonTab, and each call to create
 * replaces the stored folder.
 */
package com.valvalor.generic.ui.ribbon.tabfolder;

import com.hexapixel.widgets.ribbon.RibbonTab;
import com.hexapixel.widgets.ribbon.RibbonTabFolder;
import com.valvalor.generic.ui.ribbon.Activator;
import com.valvalor.generic.ui.ribbon.perspective.PerspectiveSwitcher;
import com.valvalor.generic.ui.ribbon.tab.HGRibbonTab;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class HGRibbonTabFolder extends RibbonTabFolder {

	/**
	 * Shared folder set by create; null until then.
	 */
	private static HGRibbonTabFolder tabFolder;

	public static final HGRibbonTabFolder create(Composite shell) {

		tabFolder = new HGRibbonTabFolder(shell, SWT.NONE);

		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(Activator.EXTENSION_POINT_RIBBON_ID);
		IConfigurationElement[] configurationElements = extensionPoint.getConfigurationElements();

		// order tabs by their declared position
		Arrays.sort(configurationElements, new Comparator<IConfigurationElement>() {
			@Override
			public int compare(IConfigurationElement element1, IConfigurationElement element2) {
				// A missing or non-numeric ribbonTabPosition logs a warning and puts the tab last.
				Integer pos1 = Integer.MAX_VALUE;
				Integer pos2 = Integer.MAX_VALUE;
				try {
					pos1 = new Integer(element1.getAttribute("ribbonTabPosition"));
				} catch (Exception e) {
					Activator.log(IStatus.WARNING, "Unable to find Position Tab", e);
				}
				try {
					pos2 = new Integer(element2.getAttribute("ribbonTabPosition"));
				} catch (Exception e) {
					Activator.log(IStatus.WARNING, "Unable to find Position Tab", e);
				}
				// Arrays.sort is stable, so equal positions keep their registry order; positions
				// 2, missing and 1 sort as 1, 2, missing.
				return pos1.compareTo(pos2);
			}
		});

		for (IConfigurationElement configurationElement : configurationElements) {
			new HGRibbonTab(tabFolder, configurationElement);
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Without an active window the folder is returned without a perspective listener.
		if (window != null) {
			window.addPerspectiveListener(new PerspectiveSwitcher(tabFolder));
		}

		return tabFolder;
	}

	public static final HGRibbonTabFolder getInstance() {
		return tabFolder;
	}

	private HGRibbonTabFolder(Composite parent, int style) {
		super(parent, style);
	}

	public static HGRibbonTab getRibbonTab(String ribbonTabId) {
		// Throws if create has not run yet, since tabFolder is still null.
		for (RibbonTab tab : tabFolder.getTabs()) {
			// Assumes every tab in the folder is an HGRibbonTab; returns null when no id matches.
			HGRibbonTab hgTab = (HGRibbonTab) tab;
			if (ribbonTabId.equals(hgTab.getRibbonTabId())) {
				return hgTab;
			}
		}
		return null;
	}

	/**
	 * Left empty, so this method takes no help action.
	 */
	protected void helpButtonClicked() {
	}

}
