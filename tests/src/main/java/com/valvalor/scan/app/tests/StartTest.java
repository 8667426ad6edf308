/*
 * Checks on a second start of one workspace that the workbench comes up in the scan perspective,
 * with the scan bar, page list gallery and page detail views all present and none minimized, and
 * that the page and thumbnail folders hold no files. The nested PreviousSession test sets up that
 * start: it closes the trial dialog, minimizes page detail and switches to Info through
 * InfoTest.run. Workbench work goes through UI.call so it runs on the display thread, while
 * waiting for dialogs happens on the test thread.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.tab.info.Messages;
import com.valvalor.scan.app.tab.info.trial.VersionTrialDialog;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

/**
 * The build starts the program twice on one workspace: the first session (PreviousSession) ends
 * in the Info perspective with the Page view minimized, which the next start must not restore.
 */
public class StartTest {
	/**
	 * Prefix of the scan view ids, to which each test appends a short name such as pagedetail.
	 */
	private static final String VIEW = "com.valvalor.scan.app.tab.scan.view.";

	@Test
	public void opensInTheScanPerspectiveWhateverTheLastSessionLeft() {
		UI.call(() -> {
			IWorkbenchPage page = InfoTest.page();
			assertEquals("com.valvalor.scan.app.tab.scan.perspectives.ScanPerspective", page.getPerspective().getId());
			for (String view : new String[] { "scanbar", "pagelistgallery", "pagedetail" }) {
				IViewReference reference = page.findViewReference(VIEW + view);
				assertNotNull(view, reference);
				// Only the minimized state fails here, so both restored and maximized views pass.
				assertNotEquals(view, IWorkbenchPage.STATE_MINIMIZED, page.getPartState(reference));
			}
			return null;
		});
	}

	@Test
	public void pageProjectStartsEmpty() throws Exception {
		// members(IResource.FILE) lists only files, so any subfolders do not count against these
		// checks.
		assertEquals(0, ScanProjectFactory.getPageFolder().members(IResource.FILE).length);
		assertEquals(0, ScanProjectFactory.getThumbnailFolder().members(IResource.FILE).length);
	}

	/** Run alone by the first start. */
	public static class PreviousSession {
		@Test
		public void endsInInfoWithThePageViewMinimized() throws Exception {
			// Done before UI.call because UI.dialog sleeps between polls, which on the UI thread
			// would stop the dialog from ever showing.
			Shell trial = UI.dialog(VersionTrialDialog.class);
			UI.call(() -> {
				UI.click(UI.button(trial, Messages.VersionTrialDialog_BUTTON_CLOSE));
				IWorkbenchPage page = InfoTest.page();
				page.setPartState(page.findViewReference(VIEW + "pagedetail"), IWorkbenchPage.STATE_MINIMIZED);
				return null;
			});
			InfoTest.run("mainAbout");
			assertEquals("com.valvalor.scan.app.tab.info.perspectives.InfoPerspective",
					UI.call(() -> InfoTest.page().getPerspective().getId()));
		}
	}
}
