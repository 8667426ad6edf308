/*
 * Stand-in for the Morena TWAIN interface (a commercial driver API that Linux lacks): lists the
 * one simulated source.
 */
package SK.gnome.twain;

public class TwainManager {
	private static final TwainSource SOURCE = new TwainSource("TWAIN stand-in scanner");

	public static TwainSource[] listSources() throws TwainException {
		return new TwainSource[] { SOURCE };
	}

	public static void close() throws TwainException {
	}
}
