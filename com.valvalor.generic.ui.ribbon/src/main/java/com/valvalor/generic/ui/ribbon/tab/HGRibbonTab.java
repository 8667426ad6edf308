package com.valvalor.generic.ui.ribbon.tab;

import com.hexapixel.widgets.ribbon.RibbonTab;
import com.hexapixel.widgets.ribbon.RibbonTabFolder;
import com.valvalor.generic.ui.ribbon.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * A tab for the ribbon widget.
 */
public class HGRibbonTab extends RibbonTab {

	/**
	 * The identifier of the Ribbon Tab identified in the plugin.xml file.
	 */
	private String ribbonTabId;

	/** The perspective id. */
	String perspectiveId;

	private IRibbonTabManager ribbonTabManager;

	private boolean isBusy;

	/**
	 * Instantiates a new smart ribbon tab, initialize it with the tab info.
	 * @param tabFolder the ribbon tab folder.
	 * @param configurationElement the extension element describing the tab.
	 */
	public HGRibbonTab(RibbonTabFolder tabFolder, IConfigurationElement configurationElement) {

		// The tab name comes from the "ribbonTabName" attribute of the extension element.
		super(tabFolder, configurationElement.getAttribute("ribbonTabName"));

		ribbonTabId = configurationElement.getAttribute("ribbonTabId");
		perspectiveId = configurationElement.getAttribute("perspectiveId");
		try {
			// createGroups runs while the tab is still being constructed, after the id fields are
			// set. If creation fails, the manager stays null and the tab has no groups.
			ribbonTabManager = (IRibbonTabManager) configurationElement.createExecutableExtension("class");
			ribbonTabManager.createGroups(this);
		} catch (CoreException e) {
			Activator.log(IStatus.WARNING, "Unable to create Ribbon Tab Manager", e);
		}
	}

	public String getRibbonTabId() {

		return ribbonTabId;
	}

	public String getPerspectiveId() {

		return perspectiveId;
	}

	public IRibbonTabManager getRibbonTabManager() {

		return ribbonTabManager;
	}

	/**
	 * Method used by the {@link com.valvalor.generic.ui.ribbon.perspective.PerspectiveSwitcher} when activation.
	 */
	public void selectTabWithoutSwitchPerspective() {

		getTabFolder().selectTab(this);
	}

	@Override
	public void setSelected(final boolean selected) {
		// The perspective switches only when the tab changes from unselected to selected, and
		// before super records the new state.
		if (selected && !isSelected()) {
			switchPerspective();
		}
		super.setSelected(selected);
	}

	private void switchPerspective() {
		// isBusy blocks re-entry: showPerspective can fire PerspectiveSwitcher, which selects a
		// tab and reaches this method again. A tab without a perspectiveId only changes the
		// selection.
		if (!PlatformUI.isWorkbenchRunning() || perspectiveId == null || isBusy) {
			return;
		}
		isBusy = true;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			// The flag is cleared on this early exit too, or later switches would be blocked.
			isBusy = false;
			return;
		}
		final Runnable op = new Runnable() {

			public void run() {
				try {
					workbench.showPerspective(perspectiveId, window);
				} catch (WorkbenchException wex) {
					Activator.log(IStatus.WARNING, "Unable to switch perspective : " + perspectiveId, wex);
				}
			}
		};
		try {
			// syncExec waits until the switch has run on the UI thread. The finally block clears
			// the flag even if the switch throws.
			workbench.getDisplay().syncExec(op);
		} finally {
			isBusy = false;
		}
	}
}
