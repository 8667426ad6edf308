/*
 * Stand-in for the Hexapixel ribbon widget (not served by any registry): an item of a ribbon
 * group that tells its dispose listeners when it goes.
 */
package com.hexapixel.widgets.ribbon;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;

public abstract class AbstractRibbonGroupItem {
	private final List<IDisposeListener> disposeListeners = new ArrayList<IDisposeListener>();

	protected AbstractRibbonGroupItem(Control control) {
		control.addDisposeListener(e -> {
			for (IDisposeListener listener : new ArrayList<IDisposeListener>(disposeListeners)) {
				listener.itemDisposed(this);
			}
		});
	}

	public void addDisposeListener(IDisposeListener listener) {
		disposeListeners.add(listener);
	}
}
