/*
 * Replacement for the mmscomputing SANE Java API (not served by any registry): one option of a
 * device as scanimage lists it.
 */
package uk.co.mmscomputing.device.sane.option;

public class Descriptor {
	protected final String name;
	protected String value;

	public Descriptor(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** Keeps the new value; scanimage checks it against the option's constraint when it scans. */
	public void setValue(String value) {
		this.value = value;
	}
}
