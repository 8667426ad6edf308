/*
 * Returns the started plug-in's preference store, from which the dialog reads its SMTP settings.
 */
package com.valvalor.generic.tools.mail.preference;

import com.valvalor.generic.tools.mail.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class MailPreference {
	public static IPreferenceStore getPreferenceStore(){
		return Activator.getDefault().getPreferenceStore();
	}
}
