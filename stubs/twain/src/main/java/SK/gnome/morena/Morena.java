/*
 * Stand-in for the Morena TWAIN interface (a commercial driver API that Linux lacks): nothing is
 * open, so closing does nothing.
 */
package SK.gnome.morena;

public class Morena {
	public static void close() throws MorenaException {
	}
}
