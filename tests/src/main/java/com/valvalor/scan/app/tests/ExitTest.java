/*
 * Checks the exit confirmation that the window advisor's preWindowShellClose applies for each
 * value of the app.exit preference. close sets the preference, registers the answer for a dialog
 * if one is expected, then calls preWindowShellClose on the UI thread, where true lets the window
 * close. The preference is reset after each test.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalor.scan.app.Messages;
import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;

import java.io.File;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.After;
import org.junit.Test;

/**
 * Closing the window asks per app.exit.
 */
public class ExitTest {

	/**
	 * Resets app.exit so a value set by one test does not carry into the next test or the running
	 * window.
	 */
	@After
	public void restore() {
		AppPreference.getPreferenceStore().setToDefault("app.exit");
	}

	private boolean close(String exit, String answer, AtomicReference<String> title) {
		AppPreference.getPreferenceStore().setValue("app.exit", exit);
		// A null answer means no dialog is expected, so UI.answer is only called when there is a
		// label to click.
		if (answer != null) {
			UI.answer(answer, title);
		}
		return UI.call(new UI.Callable<Boolean>() {
			public Boolean call() {
				return TestApplication.windowAdvisor.preWindowShellClose();
			}
		});
	}

	@Test
	public void noneNeverAsks() {
		assertTrue(close("ask.none", null, null));
	}

	@Test
	public void alwaysAsksAndNoKeepsTheWindow() {
		AtomicReference<String> title = new AtomicReference<String>();
		// Answering No makes preWindowShellClose return false, and the captured title shows it was
		// the exit dialog that was answered.
		assertFalse(close("ask.always", IDialogConstants.NO_LABEL, title));
		assertEquals(Messages.ApplicationWorkbenchWindowAdvisor_EXIT_TITLE, title.get());
	}

	@Test
	public void documentsAsksOnlyWhenPagesExist() throws Exception {
		AtomicReference<String> title = new AtomicReference<String>();
		// No pages exist yet, so ask.documents lets the window close without a dialog.
		assertTrue(close("ask.documents", null, null));

		IFolder pageFolder = ScanProjectFactory.getPageFolder();
		// A temp file in the page folder, linked as a workspace file, gives the project one page;
		// the finally block deletes it so other tests do not see it.
		File pageFile = File.createTempFile("page", ".png", pageFolder.getLocation().toFile());
		IFile page = pageFolder.getFile(pageFile.getName());
		page.createLink(new Path(pageFile.getAbsolutePath()), 0, null);
		try {
			assertNull(title.get());
			assertTrue(close("ask.documents", IDialogConstants.YES_LABEL, title));
			assertEquals(Messages.ApplicationWorkbenchWindowAdvisor_EXIT_TITLE, title.get());
		} finally {
			page.delete(true, null);
		}
	}
}
