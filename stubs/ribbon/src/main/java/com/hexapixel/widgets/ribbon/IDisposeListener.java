/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry).
 */
package com.hexapixel.widgets.ribbon;

public interface IDisposeListener {
	void itemDisposed(AbstractRibbonGroupItem item);
}
