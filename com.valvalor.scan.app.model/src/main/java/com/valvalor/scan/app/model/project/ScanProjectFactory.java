/*
 * Hands out the page and thumbnail folders of a single workspace project. The first call in a
 * session deletes any existing project with its contents, creates it again with both folders and
 * sets a static flag; later calls only look the project up. Both getters go through the
 * synchronized getProject, so two concurrent first calls cannot both run the reset.
 */
package com.valvalor.scan.app.model.project;

import com.valvalor.scan.app.model.Activator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * The workspace project holding the pages and their thumbnails. Page positions are session
 * properties, so the project is emptied the first time it is used in a session.
 */
public class ScanProjectFactory {
	private static final String PROJECT_NAME = "scan";
	private static final String PAGE_FOLDER_NAME = "pages";
	private static final String THUMBNAIL_FOLDER_NAME = "thumbnails";

	/**
	 * Stays false after a failed setup, so the next call tries the delete and create again.
	 */
	private static boolean initialized = false;

	private static synchronized IProject getProject() {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT_NAME);
		if (initialized) {
			return project;
		}
		try {
			if (project.exists()) {
				project.delete(true, true, null);
			}
			project.create(null);
			project.open(null);
			project.getFolder(PAGE_FOLDER_NAME).create(true, true, null);
			project.getFolder(THUMBNAIL_FOLDER_NAME).create(true, true, null);
			initialized = true;
		} catch (CoreException e) {
			// The handle is still returned on failure, and its folders may not exist.
			Activator.log(IStatus.ERROR, "Unable to create the page project", e);
		}
		return project;
	}

	public static IFolder getPageFolder() {
		return getProject().getFolder(PAGE_FOLDER_NAME);
	}

	public static IFolder getThumbnailFolder() {
		return getProject().getFolder(THUMBNAIL_FOLDER_NAME);
	}
}
