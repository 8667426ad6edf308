/*
 * Stand-in for the Morena TWAIN interface (a commercial driver API that Linux lacks).
 */
package SK.gnome.twain;

public class TwainException extends Exception {
	private static final long serialVersionUID = 1L;

	public TwainException(String message) {
		super(message);
	}
}
