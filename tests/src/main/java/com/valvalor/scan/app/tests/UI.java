package com.valvalor.scan.app.tests;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Runs test code on the UI thread and answers the dialogs that the program opens.
 */
public class UI {

	public interface Callable<T> {
		T call() throws Exception;
	}

	public static <T> T call(final Callable<T> callable) {
		final AtomicReference<T> value = new AtomicReference<T>();
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					value.set(callable.call());
				} catch (Throwable t) {
					error.set(t);
				}
			}
		});
		if (error.get() instanceof Error) {
			throw (Error) error.get();
		}
		if (error.get() != null) {
			throw new RuntimeException(error.get());
		}
		return value.get();
	}

	/**
	 * The first control of the type under root, depth first, that the test accepts.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> test) {
		for (Control child : root.getChildren()) {
			if (type.isInstance(child) && test.test((T) child)) {
				return (T) child;
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static Button button(Composite root, String text) {
		return find(root, Button.class, b -> text.equals(b.getText()));
	}

	public static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	public static Shell window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Waits, off the UI thread, for an open dialog of the given class and returns its shell.
	 */
	public static Shell dialog(Class<?> dialogClass) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Shell shell = call(() -> {
				for (Shell open : Display.getDefault().getShells()) {
					if (!open.isDisposed() && open.isVisible() && dialogClass.isInstance(open.getData())) {
						return open;
					}
				}
				return null;
			});
			if (shell != null) {
				return shell;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + dialogClass.getSimpleName() + " opened");
	}

	/**
	 * Runs an X tool (xdotool, xclip) on this display, as a user's keyboard and mouse.
	 */
	public static void x(String input, String... command) throws Exception {
		// xclip stays behind to serve the clipboard: its output is not read.
		Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		if (input != null) {
			process.getOutputStream().write(input.getBytes());
		}
		process.getOutputStream().close();
		process.waitFor();
	}

	/**
	 * Runs the command, whose handler opens a GTK file dialog, and answers the dialog: the path is
	 * pasted in the location (open) or name (save) field and confirmed, again until it closes.
	 */
	public static void chooseFile(Runnable command, String path, boolean save) throws Exception {
		Thread handler = new Thread(command, "file dialog");
		handler.start();
		x(path, "xclip", "-selection", "clipboard");
		for (int attempt = 0; attempt < 10 && handler.isAlive(); attempt++) {
			Thread.sleep(1500);
			// With no window manager the keyboard follows the pointer, so it goes over the dialog,
			// which opens at the top left. The UI thread is inside the dialog: no syncExec here.
			x(null, "xdotool", "mousemove", "300", "300");
			x(null, "xdotool", "key", save ? "ctrl+a" : "ctrl+l");
			Thread.sleep(300);
			x(null, "xdotool", "key", "ctrl+v");
			Thread.sleep(300);
			x(null, "xdotool", "key", "Return");
			handler.join(1500);
		}
	}

	/** Drags with the left button between two points of the screen. */
	public static void drag(Point from, Point to) throws Exception {
		x(null, "xdotool", "mousemove", "" + from.x, "" + from.y, "mousedown", "1", "sleep", "0.3",
				"mousemove", "" + (from.x + 10), "" + (from.y + 5), "sleep", "0.3",
				"mousemove", "" + (to.x - 5), "" + to.y, "sleep", "0.3",
				"mousemove", "" + to.x, "" + to.y, "sleep", "0.5", "mouseup", "1");
	}

	/**
	 * Gives the focus back to the program's window after a dialog, as a click on it would: with no
	 * window manager nobody else does.
	 */
	public static void activate() {
		call(() -> {
			window().forceActive();
			return null;
		});
		for (int i = 0; i < 20 && !call(() -> Display.getDefault().getActiveShell() == window()); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Waits until the background jobs are done and the UI has taken their results. */
	public static void settle() throws Exception {
		Thread.sleep(300);
		for (int i = 0; i < 300 && !Job.getJobManager().isIdle(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		call(() -> null);
		call(() -> null);
	}

	/**
	 * Waits on the UI thread for the next dialog, keeps its title and presses the button with
	 * the given label.
	 */
	public static void answer(final String buttonLabel, final AtomicReference<String> title) {
		final Display display = Display.getDefault();
		final Runnable poll = new Runnable() {
			private int tries = 100;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						Button button = findButton(shell, buttonLabel);
						if (button != null) {
							title.set(shell.getText());
							button.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				}
				if (--tries > 0) {
					display.timerExec(200, this);
				}
			}
		};
		display.asyncExec(new Runnable() {
			public void run() {
				display.timerExec(200, poll);
			}
		});
	}

	private static Button findButton(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button button = findButton((Composite) child, label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
