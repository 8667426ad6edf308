/*
 * Opens the file in the desktop program registered for its extension, e.g. ".pdf" taken from
 * "a.b.pdf"; returns false when the name has no dot or no program is registered for it.
 */
package com.valvalor.generic.tools.image.action;

import java.io.File;

import org.eclipse.swt.program.Program;

public class DocumentUtils {

	public static boolean showDocument(File file) {
		String name = file.getName();
		int index = name.lastIndexOf('.');
		if (index == -1) {
			return false;
		}
		String ext = name.substring(index);

		Program program = Program.findProgram(ext);
		if (program == null) {
			return false;
		}

		return Program.launch(file.getAbsolutePath());
	}
}
