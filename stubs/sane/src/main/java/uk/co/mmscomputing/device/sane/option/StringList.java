/*
 * Replacement for the mmscomputing SANE Java API (not served by any registry): an option whose
 * values are a list of words.
 */
package uk.co.mmscomputing.device.sane.option;

import java.util.Arrays;

public class StringList extends Descriptor {
	public String[] list;

	public StringList(String name, String[] list, String value) {
		super(name, value);
		this.list = list;
	}

	public String getStringValue() {
		return value;
	}

	public void setValue(String value) {
		if (!Arrays.asList(list).contains(value)) {
			throw new IllegalArgumentException(name + " does not take " + value);
		}
		super.setValue(value);
	}
}
