/*
 * Writes a name and a key into the registration preferences, then checks that getData7 and
 * getData4 both give empty strings, and that validate with two empty strings returns true and
 * empties both stored values.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.properties.register.RegisterManager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;

public class RegisterManagerTest {

	@Test
	public void storedKeyLeavesTrialAndEmptyFieldsClearIt() {
		IPreferenceStore store = AppPreference.getPreferenceStore();
		store.setValue("register.to", "Someone");
		store.setValue("register.key", "0123456789ABCDEF");
		try {
			assertEquals("", RegisterManager.getData7());
			assertEquals("", RegisterManager.getData4());
			assertTrue(RegisterManager.validate("", ""));
			assertEquals("", store.getString("register.to"));
			assertEquals("", store.getString("register.key"));
		} finally {
			// Both keys go back to their defaults even when an assertion fails, so later tests
			// start without these values.
			store.setToDefault("register.to");
			store.setToDefault("register.key");
		}
	}
}
