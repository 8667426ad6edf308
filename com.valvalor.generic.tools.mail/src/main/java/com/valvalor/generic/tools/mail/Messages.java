/*
 * Fills the public static fields with localized dialog strings from the i18n.messages bundle when
 * the class is first used, matching each field to the bundle key of the same name.
 */
package com.valvalor.generic.tools.mail;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "i18n.messages";
	public static String SendFileDialog_FROM;
	public static String SendFileDialog_TO;
	public static String SendFileDialog_SUBJECT;
	public static String SendFileDialog_ATTACHMENT;
	public static String SendFileDialog_TITLE;
	public static String SendFileDialog_BUTTON_SEND;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
