/*
 * Replacement for the mmscomputing SANE Java API (not served by any registry): finds the SANE
 * devices through scanimage.
 */
package uk.co.mmscomputing.device.sane;

import java.util.ArrayList;
import java.util.List;

public class SaneManager {

	public static boolean isSaneSupported() {
		try {
			return SaneDevice.run("scanimage", "--version").exitCode == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return the names of the devices that scanimage lists (the argument is not used).
	 */
	public static String[] getDevicesName(boolean localOnly) throws Exception {
		List<String> names = new ArrayList<String>();
		for (String line : SaneDevice.run("scanimage", "-f", "%d%n").text().split("\n")) {
			if (!line.trim().isEmpty()) {
				names.add(line.trim());
			}
		}
		return names.toArray(new String[0]);
	}

	public static SaneDevice getDevice(String name) {
		return new SaneDevice(name);
	}
}
