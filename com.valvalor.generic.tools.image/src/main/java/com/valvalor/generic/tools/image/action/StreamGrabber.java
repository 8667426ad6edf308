/*
 * Reads one child-process stream line by line on its own thread until it ends, so the process
 * never blocks on a full pipe. On win32 each line is logged as a warning; elsewhere the text is
 * read and discarded.
 */
package com.valvalor.generic.tools.image.action;

import com.valvalor.generic.tools.image.Activator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

class StreamGrabber extends Thread {

	private InputStream inputStream;

	StreamGrabber(InputStream is) {
		super("StreamGrabber");
		inputStream = is;
	}

	public void run() {
		String os = Platform.getOS();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			while ((line = br.readLine()) != null) {
				if ("win32".equals(os)) {
					Activator.log(IStatus.WARNING,
							"ImageMagickUtils.StreamGrabber : " + line);
				}
			}
		} catch (IOException ex) {
			// A read error is logged and ends the thread.
			Activator.log(IStatus.WARNING,
					"ImageMagickUtils.StreamGrabber", ex);
		}
	}
}
