/*
 * Checks the ribbon tab folder of the running workbench window through the tabs and buttons the
 * test bundle contributes: the tab order, the link between tabs and perspectives, a command button
 * tied to TestHandler and a dropdown menu. Each test runs its steps inside UI.call, finds buttons
 * by their label with UI.button and presses them with UI.click.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valvalor.generic.ui.ribbon.tab.HGRibbonTab;
import com.valvalor.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The ribbon of the running window with the tabs that the test bundle contributes.
 */
public class RibbonTest {

	/**
	 * The active page of the active window, through which perspective switches are made and read
	 * back.
	 */
	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@Test
	public void tabsInPositionOrderSwitchPerspective() {
		UI.call(() -> {
			HGRibbonTabFolder folder = HGRibbonTabFolder.getInstance();
			assertEquals(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), folder.getShell());
			List<String> ids = new ArrayList<String>();
			for (Object tab : folder.getTabs()) {
				ids.add(((HGRibbonTab) tab).getRibbonTabId());
			}
			// Tab ids are gathered in the folder's own order, so a smaller index means the tab
			// comes first.
			assertTrue(ids.indexOf("com.valvalor.scan.app.tests.firstTab") < ids.indexOf("com.valvalor.scan.app.tests.secondTab"));

			UI.click(UI.button(folder, "Second"));
			assertEquals("com.valvalor.scan.app.tests.second", page().getPerspective().getId());
			assertEquals("com.valvalor.scan.app.tests.secondTab", ((HGRibbonTab) folder.getSelectedTab()).getRibbonTabId());
			return null;
		});
	}

	@Test
	public void perspectiveSelectsItsTab() {
		UI.call(() -> {
			page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
					.findPerspectiveWithId("com.valvalor.scan.app.tests.first"));
			assertEquals("com.valvalor.scan.app.tests.firstTab",
					((HGRibbonTab) HGRibbonTabFolder.getInstance().getSelectedTab()).getRibbonTabId());
			return null;
		});
	}

	@Test
	public void commandButtonRunsAndFollowsEnabledState() {
		UI.call(() -> {
			Button run = UI.button(HGRibbonTabFolder.getInstance(), "Run com.valvalor.scan.app.tests.firstTab");
			// The count is read before the click, so the check holds however often earlier tests
			// ran the handler.
			int before = TestHandler.executions;
			UI.click(run);
			assertEquals(before + 1, TestHandler.executions);

			// enable is called on TestHandler.last with no click in between, so the button's
			// enabled state has to follow the handler directly.
			TestHandler.last.enable(false);
			assertFalse(run.getEnabled());
			TestHandler.last.enable(true);
			assertTrue(run.getEnabled());
			return null;
		});
	}

	@Test
	public void dropdownShowsMenuContributions() {
		UI.call(() -> {
			Button choose = UI.button(HGRibbonTabFolder.getInstance().getSelectedTab().getTabFolder(), "Choose");
			assertNotNull(choose);
			UI.click(choose);
			Menu menu = TestRibbonTabManager.dropdownButton.getMenuManager().getMenu();
			assertEquals(1, menu.getItemCount());
			assertEquals("Run test", menu.getItem(0).getText());
			// The menu that the click opened is hidden again before the test ends.
			menu.setVisible(false);
			return null;
		});
	}
}
