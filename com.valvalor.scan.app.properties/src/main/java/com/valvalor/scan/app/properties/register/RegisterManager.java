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
	 * @return the name the program is registered to, empty while unregistered, never null.
	 */
	public static String getData4() {
		IPreferenceStore store = AppPreference.getPreferenceStore();
		String to = store.getString(REGISTER_TO_KEY);
		return checkKey(to, store.getString(REGISTER_KEY_KEY)) ? to : ""; //$NON-NLS-1$
	}

	/**
	 * @return the registered licence key, empty while unregistered, never null.
	 */
	public static String getData7() {
		IPreferenceStore store = AppPreference.getPreferenceStore();
		String key = store.getString(REGISTER_KEY_KEY);
		return checkKey(store.getString(REGISTER_TO_KEY), key) ? key : ""; //$NON-NLS-1$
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
		return checkKey(to, key);
	}

	/**
	 * The key check, made on a new key and on the stored one alike. It needs the maker's licence
	 * secret, which this program does not hold, so it refuses every key.
	 */
	private static boolean checkKey(String to, String key) {
		return false;
	}
}
