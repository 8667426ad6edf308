/*
 * Replacement for the mmscomputing SANE Java API (not served by any registry): an option whose
 * values are a list of numbers.
 */
package uk.co.mmscomputing.device.sane.option;

public class IntList extends Descriptor {
	public int[] list;

	public IntList(String name, int[] list, String value) {
		super(name, value);
		this.list = list;
	}

	public int getWordValue(int index) {
		return Integer.parseInt(value.split(",")[index].trim());
	}

	public void setValue(String value) {
		for (int word : list) {
			if (Integer.toString(word).equals(value)) {
				super.setValue(value);
				return;
			}
		}
		throw new IllegalArgumentException(name + " does not take " + value);
	}
}
