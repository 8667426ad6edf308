package com.valvalor.scan.app;

import com.valvalor.generic.tools.scanner.preference.ScannerPreference;
import com.valvalor.generic.tools.scanner.preference.ScannerPreferenceKey;
import com.valvalor.generic.tools.scanner.wizard.SearchScannerDialog;
import com.valvalor.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import com.valvalor.scan.app.model.project.ScanProjectFactory;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.properties.register.RegisterManager;
import com.valvalor.scan.app.tab.info.trial.VersionTrialDialog;
import com.valvalor.scan.app.tab.info.version.VersionUpdateManager;
import com.valvalor.scan.app.tab.scan.provider.ScannerSourceProvider;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.workbench.renderers.swt.TrimmedPartLayout;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.services.ISourceProviderService;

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

	public void postWindowOpen() {
		final Shell shell = getWindowConfigurer().getWindow().getShell();
		// app.style: "standard" shows the menu bar only, "ribbon" the ribbon only, "ribbon.menu"
		// both; a change applies at the next start.
		String style = AppPreference.getPreferenceStore().getString("app.style");
		if (!"standard".equals(style)) {
			createRibbon(shell);
		}
		MMenu menuBar = getWindowConfigurer().getWindow().getService(MWindow.class).getMainMenu();
		if ("ribbon".equals(style) && menuBar != null) {
			menuBar.setToBeRendered(false);
		}
		// Once the window is up, one after the other: the scanner search on the first start or
		// after a protocol change, then the trial reminder while unregistered.
		final boolean search = ScannerPreferenceKey.SCANNER_SEARCH_VALUE_YES.equals(
				ScannerPreference.getPreferenceStore().getString(ScannerPreferenceKey.SCANNER_SEARCH_KEY));
		final boolean trial = RegisterManager.getData7().isEmpty();
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (search) {
					new SearchScannerDialog(shell).open();
					// The Scan tab's settings follow the scanners just saved.
					((ScannerSourceProvider) getWindowConfigurer().getWindow().getService(ISourceProviderService.class)
							.getSourceProvider(ScannerSourceProvider.ACTIVE_SCANNER_NAME)).refreshScannerSelection();
				}
				if (trial) {
					new VersionTrialDialog(shell).open();
				}
			}
		});
		// The update check reads the network, so it runs beside the window.
		if ("startup".equals(AppPreference.getPreferenceStore().getString("app.verify.version"))) {
			new Thread(new Runnable() {
				public void run() {
					VersionUpdateManager.checkVersionStartup();
				}
			}, "update check").start();
		}
	}

	/**
	 * Puts the ribbon above the page area: the window's own layout keeps a band of the ribbon's
	 * height free under its top trim, and the ribbon fills that band whenever the window resizes.
	 */
	private static void createRibbon(final Shell shell) {
		final TrimmedPartLayout layout = (TrimmedPartLayout) shell.getLayout();
		final HGRibbonTabFolder ribbon = HGRibbonTabFolder.create(shell);
		layout.gutterTop = ribbon.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		Listener placeRibbon = new Listener() {
			public void handleEvent(Event event) {
				Rectangle area = shell.getClientArea();
				int top = layout.top != null && layout.top.isVisible() ? layout.top.getSize().y : 0;
				ribbon.setBounds(area.x, area.y + top, area.width, layout.gutterTop);
			}
		};
		shell.addListener(SWT.Resize, placeRibbon);
		placeRibbon.handleEvent(null);
		shell.layout(true, true);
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
