/*
 * Runs a JUnit suite inside a live workbench: start picks the suite from the arguments, then
 * starts the workbench with an advisor that records the window advisor and, after startup, runs
 * the suite on its own thread. That thread prints failures and counts, sets exitCode and asks the
 * UI thread to close the workbench, so createAndRunWorkbench returns and start can hand back the
 * code.
 */
package com.valvalor.scan.app.tests;

import com.valvalor.scan.app.ApplicationWorkbenchAdvisor;
import com.valvalor.scan.app.ApplicationWorkbenchWindowAdvisor;

import java.util.Arrays;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the workbench through the program's own advisor, runs AllTests (or, with -previousSession,
 * StartTest.PreviousSession) once it is up, closes it and returns 0 when every test passed, 1
 * otherwise.
 */
public class TestApplication implements IApplication {

	/**
	 * Set when the workbench creates its window, for tests to reach; null before that.
	 */
	static ApplicationWorkbenchWindowAdvisor windowAdvisor;

	private static final int WATCHDOG_MINUTES = 10;

	/**
	 * Starts at 1 so a workbench that closes before the tests finish still reports failure;
	 * volatile because the test thread writes it and the start thread reads it.
	 */
	private volatile int exitCode = 1;

	public Object start(IApplicationContext context) throws Exception {
		// -previousSession runs only the session that the next start must not restore
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		final Class<?> suite = Arrays.asList(args).contains("-previousSession") ? StartTest.PreviousSession.class
				: AllTests.class;
		final Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					WorkbenchWindowAdvisor advisor = super.createWorkbenchWindowAdvisor(configurer);
					// This cast throws if the parent advisor returns any other window advisor
					// class.
					windowAdvisor = (ApplicationWorkbenchWindowAdvisor) advisor;
					return advisor;
				}

				public void postStartup() {
					super.postStartup();
					// postStartup runs on the UI thread, and the suite there would block the event
					// loop that its syncExec calls and dialogs need.
					new Thread("tests") {
						public void run() {
							runTests(display, suite);
						}
					}.start();
				}
			});
		} finally {
			display.dispose();
		}
		return Integer.valueOf(exitCode);
	}

	private void runTests(Display display, Class<?> suite) {
		// A test that waits on a dialog nobody answers must not hold the build.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(WATCHDOG_MINUTES * 60 * 1000L);
				System.out.println("Tests: timed out after " + WATCHDOG_MINUTES + " minutes");
				// halt skips shutdown hooks, so the process ends with 1 even when the UI thread is
				// stuck.
				Runtime.getRuntime().halt(1);
			} catch (InterruptedException e) {
				// finished in time
			}
		}, "tests watchdog");
		watchdog.setDaemon(true);
		watchdog.start();
		try {
			Result result = new JUnitCore().run(suite);
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader());
				System.out.println(failure.getTrace());
			}
			int failed = result.getFailureCount();
			System.out.println("Tests: " + (result.getRunCount() - failed) + " passed, " + failed + " failed");
			// Zero tests run also gives 1, so an empty suite cannot pass.
			exitCode = result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1;
		} finally {
			// In finally so the workbench closes even if the run throws; asyncExec because close
			// must run on the UI thread.
			display.asyncExec(new Runnable() {
				public void run() {
					PlatformUI.getWorkbench().close();
				}
			});
		}
	}

	public void stop() {
	}
}
