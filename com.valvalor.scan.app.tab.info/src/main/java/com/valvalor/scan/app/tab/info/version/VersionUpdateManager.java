package com.valvalor.scan.app.tab.info.version;

import com.valvalor.scan.app.properties.register.RegisterManager;
import com.valvalor.scan.app.tab.info.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * Check for a new version or check an update at startup.
 */
public class VersionUpdateManager {

	/**
	 * Extract maj and min version from the licence.
	 * 
	 * @return Array maj and min version, null if no licence version is available.
	 */
	private static String[] getVersionLicence() {
		// Null or empty data means there is no licence version.
		String data7 = RegisterManager.getData7();
		if (data7 == null || data7.length() <= 0) {
			return null;
		}
		String majValue;
		String minValue;
		try {
			byte[] buf;

			// Initialization vector.
			buf = "IV_PLACE".getBytes("ISO-8859-1"); //$NON-NLS-1$ //$NON-NLS-2$
			IvParameterSpec salt = new IvParameterSpec(buf);

			// KeySpec
			buf = "BLOWFISH_KEY_PLACEHOLDER".getBytes("ISO-8859-1"); //$NON-NLS-1$ //$NON-NLS-2$
			SecretKey skeySpec =
					new SecretKeySpec(buf, "Blowfish"); //$NON-NLS-1$

			// Decrypt.
			Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding"); //$NON-NLS-1$
			c.init(Cipher.DECRYPT_MODE, skeySpec, salt);

			// The data is decoded from hex and then decrypted. Bad hex or bad padding lands in the
			// catch and returns null.
			byte[] buf_decrypt = c.doFinal(new Hex().decode(data7
					.getBytes("ISO-8859-1"))); //$NON-NLS-1$
			data7 = new String(buf_decrypt, "ISO-8859-1"); //$NON-NLS-1$
			// The first four characters are the major value and the next two the minor, both
			// trimmed. Text shorter than six characters throws, which also yields null.
			majValue = data7.substring(0, 4).trim();
			minValue = data7.substring(4, 6).trim();
			// A licence reading "2009.1" is treated the same as having no licence version.
			if ("2009.1".equals(majValue + "." + minValue)) { //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			return new String[] { majValue, minValue };
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the license message (upgrade).
	 * 
	 * @return The message.
	 */
	private static String getLicenceMessage(String newMajVersion) {
		String[] licenceVersion = getVersionLicence();
		// Having no licence version counts as OK.
		if (licenceVersion == null) {
			return Messages.VersionUpdateManager_LICENCE_OK;
		}
		// The major values are compared as strings, so "2012" matches "2012" but not "02012".
		if (licenceVersion[0].equals(newMajVersion)) {
			return Messages.VersionUpdateManager_LICENCE_OK;
		}
		return Messages.VersionUpdateManager_LICENCE_NOK;
	}

	/**
	 * Load a new version via the network, if there is a new version return the
	 * new version and no - null.
	 * 
	 * @return an array of three string (new version, url download) or null for
	 *         no new version. Third info is for licence upgrade.
	 */
	private static String[] loadNewVersion() {
		Properties versionProperties = new Properties();

		InputStream io = null;
		URL myURL;
		try {
			// Any failure to open or read the properties file gives null, the same result as no
			// new version.
			myURL = new URL(Messages.VersionUpdateManager_LINK);
			io = myURL.openStream();
			versionProperties.load(io);
		} catch (Exception e) {
			/* -- No version or not network or no reach the file */
			return null;
		} finally {
			// Errors on close are ignored, since the properties are already loaded or the method
			// has returned.
			try {
				if (io != null) {
					io.close();
				}
			} catch (IOException e) {
			}
		}

		String os = Platform.getOS();
		String serverVersion = null;
		String serverUrl = null;
		if ("win32".equals(os)) { //$NON-NLS-1$
			serverVersion = versionProperties.getProperty("windows.scan.version"); //$NON-NLS-1$
			serverUrl = versionProperties.getProperty("windows.scan.url"); //$NON-NLS-1$
		} else if ("linux".equals(os)) { //$NON-NLS-1$
			serverVersion = versionProperties.getProperty("linux.scan.version"); //$NON-NLS-1$
			serverUrl = versionProperties.getProperty("linux.scan.url"); //$NON-NLS-1$
		} else if ("macosx".equals(os)) { //$NON-NLS-1$
			serverVersion = versionProperties.getProperty("mac.scan.version"); //$NON-NLS-1$
			serverUrl = versionProperties.getProperty("mac.scan.url"); //$NON-NLS-1$
		} else { // Other OS
			serverVersion = versionProperties.getProperty("linux.scan.version"); //$NON-NLS-1$
			serverUrl = versionProperties.getProperty("linux.scan.url"); //$NON-NLS-1$
		}
		// A blank version, a blank address, or an address that is not http or https gives null.
		if (serverVersion == null || serverVersion.trim().length() <= 0
				|| (serverUrl == null || serverUrl.trim()
						.length() <= 0) || !isWebUrl(serverUrl)) {
			/* -- Bad file undefined version or url */
			return null;
		}

		/* -- Current version */
		String version = "2012.0.0.0"; //$NON-NLS-1$

		// Dots become colons before the split because split takes a regex, and "." would match any
		// character. For example, "2013.1.0.5" becomes {"2013","1","0","5"}.
		String[] v1 = serverVersion.replace('.', ':').split(":"); //$NON-NLS-1$
		String[] v2 = version.replace('.', ':').split(":"); //$NON-NLS-1$
		// Both versions must have exactly four parts, so "2013.1" is rejected.
		if (v1.length != 4 || v2.length != 4) {
			/* -- Format Bad */
			return null;
		}
		try {
			// Parts are compared left to right, and the first part that differs decides. For
			// example, 2012.1.0.0 against 2012.0.0.0 ties on part 0 and wins on part 1, which
			// means a new version.
			if (Integer.parseInt(v1[0]) > Integer.parseInt(v2[0])) {
				return new String[] { serverVersion, serverUrl,
						getLicenceMessage(v1[0]) };
			} else if (Integer.parseInt(v1[0]) < Integer.parseInt(v2[0])) {
				return null;
			}
			if (Integer.parseInt(v1[1]) > Integer.parseInt(v2[1])) {
				return new String[] { serverVersion, serverUrl,
						getLicenceMessage(v1[0]) };
			} else if (Integer.parseInt(v1[1]) < Integer.parseInt(v2[1])) {
				return null;
			}
			if (Integer.parseInt(v1[2]) > Integer.parseInt(v2[2])) {
				return new String[] { serverVersion, serverUrl,
						getLicenceMessage(v1[0]) };
			} else if (Integer.parseInt(v1[2]) < Integer.parseInt(v2[2])) {
				return null;
			}
			if (Integer.parseInt(v1[3]) > Integer.parseInt(v2[3])) {
				return new String[] { serverVersion, serverUrl,
						getLicenceMessage(v1[0]) };
			} else if (Integer.parseInt(v1[3]) < Integer.parseInt(v2[3])) {
				return null;
			}
		} catch (Exception e) {
			/* -- No parsable Integer */
			return null;
		}
		/* -- No new version */
		return null;
	}

	/**
	 * Tell whether the given text is an http or https address with a host.
	 * 
	 * @return true for a web address.
	 */
	private static boolean isWebUrl(String url) {
		try {
			URL parsed = new URL(url.trim());
			String protocol = parsed.getProtocol();
			String host = parsed.getHost();
			return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) //$NON-NLS-1$ //$NON-NLS-2$
					&& host != null && host.length() > 0;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Check the version on calling main window.
	 */
	public static void checkVersionStartup() {
		/* -- load new version */
		final String[] newVersion = loadNewVersion();
		// Nothing is shown when there is no newer version or the check failed.
		if (newVersion == null) {
			return;
		}
		
		// The dialog is opened on the UI thread, and syncExec waits until the runnable returns.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				VersionUpdateDialog versionBox = new VersionUpdateDialog(Display.getDefault().getActiveShell(),newVersion,true);
				versionBox.open();
			}
		});
	}

	/**
	 * Check the version. Error message if there is an error with the version.
	 * OK message if there is not a new version.
	 */
	public static void checkVersion() {
		// Unlike the startup check, this always opens the dialog. A null result shows the
		// up-to-date message, even when the check failed.
		String[] newVersion = loadNewVersion();
		VersionUpdateDialog versionBox = new VersionUpdateDialog(Display.getDefault().getActiveShell(),newVersion,false);
		versionBox.open();
	}
}
