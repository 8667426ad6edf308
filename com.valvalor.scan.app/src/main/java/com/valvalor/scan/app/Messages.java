/*
 * Fills the static fields below, matched by field name, with the window advisor's exit prompt
 * texts from the i18n.messages bundle when the class first loads.
 */
package com.valvalor.scan.app;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "i18n.messages";
	public static String ApplicationWorkbenchWindowAdvisor_EXIT_TITLE;
	public static String ApplicationWorkbenchWindowAdvisor_EXIT_QUESTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
