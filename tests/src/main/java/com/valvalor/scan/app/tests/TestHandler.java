package com.valvalor.scan.app.tests;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Counts its executions; its enabled state is set by the tests.
 */
public class TestHandler extends AbstractHandler {
	static int executions;
	static TestHandler last;

	public TestHandler() {
		last = this;
	}

	public Object execute(ExecutionEvent event) {
		executions++;
		return null;
	}

	public void setEnabled(Object evaluationContext) {
	}

	void enable(boolean enabled) {
		setBaseEnabled(enabled);
	}
}
