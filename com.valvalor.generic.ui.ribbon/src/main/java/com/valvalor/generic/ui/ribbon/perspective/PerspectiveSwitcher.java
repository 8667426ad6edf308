package com.valvalor.generic.ui.ribbon.perspective;

import com.hexapixel.widgets.ribbon.RibbonTab;
import com.valvalor.generic.ui.ribbon.tab.HGRibbonTab;
import com.valvalor.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;

/**
 * The perspective listener that selects the ribbon tab associated to the activated perspective.
 */
public class PerspectiveSwitcher extends PerspectiveAdapter {

	private final HGRibbonTabFolder ribbonTabFolder;

	/**
	 * Instantiates a new perspective switcher.
	 */
	public PerspectiveSwitcher(HGRibbonTabFolder ribbonTabFolder) {

		this.ribbonTabFolder = ribbonTabFolder;
	}

	/**
	 * Method called by perspective listener when an perspective is activated.
	 * @see org.eclipse.ui.IPerspectiveListener#perspectiveActivated(org.eclipse.ui.IWorkbenchPage, org.eclipse.ui.IPerspectiveDescriptor)
	 */
	@Override
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		final String pid = perspective.getId();
		// The cast assumes that every tab in the folder is an HGRibbonTab. If the selected tab
		// already belongs to this perspective, nothing changes. A null selection always leads to a
		// search.
		if (!needToSwitch((HGRibbonTab) ribbonTabFolder.getSelectedTab(), pid)) {
			return;
		}
		// Search for the new tab to select.
		for (RibbonTab tab : ribbonTabFolder.getTabs()) {
			HGRibbonTab ribbonTab = (HGRibbonTab) tab;
			if (isTarget(ribbonTab, pid)) {
				ribbonTab.selectTabWithoutSwitchPerspective();
				return;
			}
		}
	}

	/**
	 * Need to switch from perspective.
	 * @param ribbonTab the currently selected ribbon tab.
	 * @param perspectiveId the candidate perspective.
	 * @return true if need to switch.
	 */
	private static boolean needToSwitch(HGRibbonTab ribbonTab, String perspectiveId) {
		return !hasPerspective(ribbonTab, perspectiveId);
	}

	/**
	 * Is the ribbon tab target for the perspective.
	 * @param ribbonTab the ribbon tab.
	 * @param perspectiveId the perspective.
	 * @return true if the ribbon tab is target.
	 */
	private boolean isTarget(HGRibbonTab ribbonTab, String perspectiveId) {
		RibbonTab selectedRibbonTab = ribbonTabFolder.getSelectedTab();
		// The selected tab is excluded so it is not selected again.
		if (hasPerspective(ribbonTab, perspectiveId) && ribbonTab != selectedRibbonTab) {
			return true;
		}
		return false;
	}

	/**
	 * Determine if a ribbon tab is associated to a perspective.
	 * @param tab the ribbon tab.
	 * @param perspectiveId the perspective.
	 * @return true if the perspective has been found.
	 */
	private static boolean hasPerspective(HGRibbonTab tab, String perspectiveId) {
		// No selected tab means no match.
		if (tab == null) {
			return false;
		}
		// A tab without a perspectiveId never matches. The pid must not be null.
		return perspectiveId.equals(tab.getPerspectiveId());
	}
}
