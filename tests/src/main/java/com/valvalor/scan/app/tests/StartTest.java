package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvalor.scan.app.model.project.ScanProjectFactory;

import java.io.File;
import java.nio.file.Files;


import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class StartTest {

	@Test
	public void windowOpens() {
		assertTrue(UI.call(new UI.Callable<Boolean>() {
			public Boolean call() {
				return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().isVisible();
			}
		}));
	}

	/**
	 * The project starts empty, and a page is linked and positioned the way ScanProjectAction
	 * does it.
	 */
	@Test
	public void pageProjectStartsEmptyAndTakesLinkedPages() throws Exception {
		IFolder pageFolder = ScanProjectFactory.getPageFolder();
		IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();
		assertEquals(0, pageFolder.members(IResource.FILE).length);
		assertEquals(0, thumbnailFolder.members(IResource.FILE).length);

		File pageFile = File.createTempFile("page", ".png", pageFolder.getLocation().toFile());
		Files.write(pageFile.toPath(), new byte[] { 1, 2, 3 });
		IFile page = pageFolder.getFile(pageFile.getName());
		page.createLink(new Path(pageFile.getAbsolutePath()), 0, null);
		QualifiedName position = new QualifiedName("position", "test");
		page.setSessionProperty(position, Integer.valueOf(1));

		assertTrue(page.exists());
		assertEquals(1, pageFolder.members(IResource.FILE).length);
		assertEquals(pageFile, page.getLocation().toFile());
		assertEquals(Integer.valueOf(1), page.getSessionProperty(position));

		page.delete(true, null);
		assertEquals(0, pageFolder.members(IResource.FILE).length);
	}
}
