package com.valvalor.scan.app.properties.register;

import com.valvalor.scan.app.properties.preference.AppPreference;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Registration of the program: the name it is registered to (data 4) and the licence key (data
 * 7). The key check needs the maker's licence secret, which this program does not hold, so every
 * key is refused, as a licence server that cannot be reached would; the trial stays in force.
 */
public class RegisterManager {
	private static final String REGISTER_TO_KEY = "register.to";
	private static final String REGISTER_KEY_KEY = "register.key";

	/**
	 * @return the name the program is registered to, never null.
	 */
	public static String getData4() {
		return AppPreference.getPreferenceStore().getString(REGISTER_TO_KEY);
	}

	/**
	 * @return the registered licence key, empty while unregistered, never null.
	 */
	public static String getData7() {
		return AppPreference.getPreferenceStore().getString(REGISTER_KEY_KEY);
	}

	/**
	 * Empty name and key clear the registration; any key is refused.
	 * 
	 * @return <code>true</code> if the registration was cleared; otherwise, <code>false</code>
	 */
	public static boolean validate(String to, String key) {
		if (to.isEmpty() && key.isEmpty()) {
			IPreferenceStore store = AppPreference.getPreferenceStore();
			store.setToDefault(REGISTER_TO_KEY);
			store.setToDefault(REGISTER_KEY_KEY);
			return true;
		}
		return false;
	}
}
