/*
 * Registers defaults for the mail preferences in the plug-in's store. Until the user saves
 * settings, reads get an empty string for address, host, port, user and password, and "no" for
 * authentication and STARTTLS, so sendFile adds neither the auth nor the STARTTLS property to the
 * session.
 */
package com.valvalor.generic.tools.mail.preference;

import com.valvalor.generic.tools.mail.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class MailPreferenceInitializer extends AbstractPreferenceInitializer {
	public void initializeDefaultPreferences() {
		IPreferenceStore defaultPreference = Activator.getDefault().getPreferenceStore();
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_FROM_KEY, "");
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_HOST_KEY, "");
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_PORT_KEY, "");
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_USER_KEY, "");
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_PASSWORD_KEY, "");
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_AUTH_KEY, MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_NO);
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_STARTTLS_KEY, MailPreferenceKey.MAIL_SMTP_STARTTLS_VALUE_NO);		
	}
}
