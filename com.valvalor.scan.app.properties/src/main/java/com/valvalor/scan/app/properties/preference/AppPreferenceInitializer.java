package com.valvalor.scan.app.properties.preference;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class AppPreferenceInitializer extends AbstractPreferenceInitializer {
	/**
	 * Every app.* key read by the program gets a value here, so getString never yields an
	 * unknown value before the user sets one.
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = AppPreference.getPreferenceStore();
		store.setDefault("app.exit", "ask.documents");
		store.setDefault("app.verify.version", "startup");
		store.setDefault("app.style", "ribbon");
		store.setDefault("app.scan.indicator", "show");
		store.setDefault("app.scan.transfert", "memory");
		store.setDefault("app.pages.temp.format", "png");
		store.setDefault("app.preview.zoom", "page");
		store.setDefault("app.save.delete", "no");
		store.setDefault("app.save.open", "yes");
		store.setDefault("app.save.pdf.compression", "default");
		store.setDefault("app.save.pdf.quality", "default");
		store.setDefault("app.save.tiff.compression", "default");
		store.setDefault("app.save.tiff.quality", "default");
		store.setDefault("app.save.jpg.quality", "default");
	}
}
