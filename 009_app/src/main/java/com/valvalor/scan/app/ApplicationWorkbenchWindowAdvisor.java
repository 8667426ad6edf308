package com.valvalor.scan.app;

import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(1024, 768));
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
	}

	/**
	 * Asks before closing per app.exit: "ask.none" never, "ask.documents" when pages exist,
	 * "ask.always" always.
	 */
	public boolean preWindowShellClose() {
		String exit = AppPreference.getPreferenceStore().getString("app.exit");
		boolean ask = "ask.always".equals(exit);
		if ("ask.documents".equals(exit)) {
			try {
				ask = ScanProjectFactory.getPageFolder().members(IResource.FILE).length > 0;
			} catch (CoreException e) {
				ask = false;
			}
		}
		if (!ask) {
			return true;
		}
		return MessageDialog.openQuestion(getWindowConfigurer().getWindow().getShell(),
				Messages.ApplicationWorkbenchWindowAdvisor_EXIT_TITLE,
				Messages.ApplicationWorkbenchWindowAdvisor_EXIT_QUESTION);
	}
}
