/*
 * Stand-in for the Morena TWAIN interface (a commercial driver API that Linux lacks).
 */
package SK.gnome.morena;

public class MorenaException extends Exception {
	private static final long serialVersionUID = 1L;
}
