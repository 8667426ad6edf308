/*
 * Replacement for the mmscomputing SANE Java API (not served by any registry): the feeder is
 * empty.
 */
package uk.co.mmscomputing.device.sane;

public class SaneNoDocumentsException extends Exception {
	private static final long serialVersionUID = 1L;

	public SaneNoDocumentsException(String message) {
		super(message);
	}
}
