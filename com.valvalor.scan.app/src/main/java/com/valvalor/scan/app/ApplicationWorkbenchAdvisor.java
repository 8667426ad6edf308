package com.valvalor.scan.app;

import com.valvalor.scan.app.model.project.ScanProjectFactory;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public static final String PERSPECTIVE_SCAN_ID = "com.valvalor.scan.app.tab.scan.perspectives.ScanPerspective";

	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// The pages live only in the session, so no layout that shows them is restored.
		configurer.setSaveAndRestore(false);
	}

	public void preStartup() {
		// The page project starts empty at each start.
		ScanProjectFactory.getPageFolder();
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_SCAN_ID;
	}
}
