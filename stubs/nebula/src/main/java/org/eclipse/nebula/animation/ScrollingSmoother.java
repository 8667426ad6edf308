/*
 * Stand-in for the Nebula animation library (not served by any registry): turns the mouse wheel
 * on a scrollable control into a short animated scroll of its vertical bar.
 */
package org.eclipse.nebula.animation;

import org.eclipse.nebula.animation.movement.IMovement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;

public class ScrollingSmoother {
	private static final int STEPS = 10;
	private static final int STEP_MS = 20;

	private final Scrollable control;
	private final IMovement movement;
	private final Listener wheelListener = this::wheel;
	private int target = -1;

	public ScrollingSmoother(Scrollable control, IMovement movement) {
		this.control = control;
		this.movement = movement;
	}

	public void smoothControl(boolean smooth) {
		control.removeListener(SWT.MouseVerticalWheel, wheelListener);
		if (smooth) {
			control.addListener(SWT.MouseVerticalWheel, wheelListener);
		}
	}

	private void wheel(Event event) {
		ScrollBar bar = control.getVerticalBar();
		if (bar == null || !bar.isVisible()) {
			return;
		}
		event.doit = false;
		int start = bar.getSelection();
		int base = target < 0 ? start : target;
		target = Math.max(bar.getMinimum(), Math.min(bar.getMaximum() - bar.getThumb(),
				base - event.count * bar.getIncrement()));
		final int end = target;
		for (int step = 1; step <= STEPS; step++) {
			final double done = movement.getValue((double) step / STEPS);
			final boolean last = step == STEPS;
			control.getDisplay().timerExec(step * STEP_MS, () -> {
				if (control.isDisposed() || end != target) {
					return;
				}
				bar.setSelection((int) Math.round(start + (end - start) * done));
				Event scroll = new Event();
				scroll.detail = SWT.DRAG;
				bar.notifyListeners(SWT.Selection, scroll);
				if (last) {
					target = -1;
				}
			});
		}
	}
}
