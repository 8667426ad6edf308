/*
 * Drives the Info tab in the running workbench: the trial dialog shown at start, the web links,
 * About, Register, Preferences, the version check and the ribbon buttons. Commands are executed
 * through IHandlerService, and widgets are found, set and clicked with the UI helpers inside
 * UI.call. Tests run in name order, and test a needs the trial dialog opened at start to be still
 * waiting. Opened links are checked through the lines of the URL_LOG file, and the version check
 * talks to a VersionServer on a local port.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valvalor.generic.tools.mail.preference.MailPreference;
import com.valvalor.generic.tools.mail.preference.MailPreferenceKey;
import com.valvalor.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;
import com.valvalor.scan.app.properties.preference.AppPreference;
import com.valvalor.scan.app.properties.register.RegisterManager;
import com.valvalor.scan.app.tab.info.Messages;
import com.valvalor.scan.app.tab.info.trial.VersionTrialDialog;
import com.valvalor.scan.app.tab.info.version.VersionUpdateDialog;
import com.valvalor.scan.app.tab.info.version.VersionUpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Info tab: trial reminder, web links, about, register and preferences, in the running window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InfoTest {

	/**
	 * Perspective id that the Register button of the trial dialog must switch to.
	 */
	private static final String INFO = "com.valvalor.scan.app.tab.info.perspectives.InfoPerspective";

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Runs an Info command by short name, so "webHome" becomes the full id ending in
	 * .command.webHome, executed on the UI thread.
	 */
	static void run(String command) {
		UI.call(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.valvalor.scan.app.tab.info.command." + command, null));
	}

	/** The addresses the stand-in browser was asked to open (tests/xdg). */
	static List<String> launched(int count) throws Exception {
		// Polls the log up to 50 times at 100 ms, about 5 s, until it holds at least count lines,
		// then returns all its lines, or an empty list if it never appeared.
		File log = new File(System.getenv("URL_LOG"));
		for (int i = 0; i < 50; i++) {
			if (log.exists() && Files.readAllLines(log.toPath()).size() >= count) {
				break;
			}
			Thread.sleep(100);
		}
		return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
	}

	static ScrolledForm form(String title) {
		// Matches on both title and visibility, so a form whose view is not showing is skipped.
		return UI.find(UI.window(), ScrolledForm.class, f -> title.equals(f.getText()) && f.isVisible());
	}

	/**
	 * Clicks the first toolbar item under root whose text equals action, and fails the test with
	 * an AssertionError when there is none.
	 */
	static void press(Composite root, String action) {
		for (ToolBar bar : all(root, ToolBar.class)) {
			for (ToolItem item : bar.getItems()) {
				if (action.equals(item.getText())) {
					UI.click(item);
					return;
				}
			}
		}
		throw new AssertionError("no action " + action);
	}

	static <T extends Control> List<T> all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// ArrayList.add returns true, so the predicate records each control it is offered and
		// always answers false; nothing matches, and found ends up holding every control of that
		// type in the order visited.
		UI.find(root, type, c -> !found.add(c));
		return found;
	}

	/**
	 * Only sets the radio states; setSelection sends no selection event, so the form sees them
	 * when its action runs.
	 */
	static void choose(Composite root, String selected, String... others) {
		UI.button(root, selected).setSelection(true);
		for (String other : others) {
			UI.button(root, other).setSelection(false);
		}
	}

	@Test
	public void a_trialDialogAtStartRunsRegister() throws Exception {
		// The trial dialog opened at start must still be showing, which is why this test sorts
		// first.
		Shell trial = UI.dialog(VersionTrialDialog.class);
		UI.call(() -> {
			UI.click(UI.button(trial, Messages.VersionTrialDialog_BUTTON_REGISTER));
			// Register closes the dialog, switches to the Info perspective and shows the register
			// view.
			assertTrue(trial.isDisposed());
			assertEquals(INFO, page().getPerspective().getId());
			assertTrue(page().isPartVisible(page().findView("com.valvalor.scan.app.tab.info.view.register")));
			return null;
		});
	}

	@Test
	public void b_trialBuyAndCloseAndTheWebLinks() throws Exception {
		for (String button : new String[] { Messages.VersionTrialDialog_BUTTON_BUY, Messages.VersionTrialDialog_BUTTON_CLOSE }) {
			UI.call(() -> {
				VersionTrialDialog dialog = new VersionTrialDialog(UI.window());
				// A non-blocking open lets the button be clicked within the same UI.call; getShell
				// is null once the dialog has closed.
				dialog.setBlockOnOpen(false);
				dialog.open();
				UI.click(UI.button(dialog.getShell(), button));
				assertEquals(null, dialog.getShell());
				return null;
			});
		}
		// Only Buy opens a link, so the first log line is the buy address and Close adds none.
		assertEquals(Messages.WebBuyHandler_HREF, launched(1).get(0));
		run("webHome");
		run("webBuy");
		// The two commands add two more lines, three in all, in the order they ran.
		List<String> urls = launched(3);
		assertEquals(3, urls.size());
		assertEquals(Messages.WebHomeHandler_HREF, urls.get(1));
		assertEquals(Messages.WebBuyHandler_HREF, urls.get(2));
	}

	@Test
	public void c_aboutShowsTrialAndRegisterSections() {
		run("mainAbout");
		UI.call(() -> {
			assertTrue(page().isPartVisible(page().findView("com.valvalor.scan.app.tab.info.view.about")));
			assertNotNull(UI.find(UI.window(), Section.class, s -> Messages.AboutView_SECTION_TRIAL_NAME.equals(s.getText())));
			assertNotNull(UI.find(UI.window(), Section.class, s -> Messages.AboutView_SECTION_REGISTER_NAME.equals(s.getText())));
			assertNotNull(UI.find(UI.window(), Hyperlink.class, h -> Messages.AboutView_SECTION_REGISTER_BUYLINK.equals(h.getText())));
			return null;
		});
	}

	@Test
	public void d_registerFlagsEmptyFieldsAndRefusesAKey() {
		run("mainRegister");
		UI.call(() -> {
			ScrolledForm form = form(Messages.RegisterView_TITLE);
			press(form.getParent(), Messages.RegisterView_ACTION_OK);
			// Pressing OK with empty fields puts the form in the error state.
			assertEquals(IMessageProvider.ERROR, form.getMessageType());

			List<Text> fields = all(form, Text.class);
			fields.get(0).setText("0123-4567-89AB-CDEF");
			fields.get(1).setText("Someone");
			press(form.getParent(), Messages.RegisterView_ACTION_OK);
			// A filled key and name are still refused: the failure message shows and getData7
			// stays empty.
			assertEquals(Messages.RegisterView_MSG_FAILED_REGISTER, form.getMessage());
			assertEquals("", RegisterManager.getData7());
			return null;
		});
	}

	@Test
	public void e_preferencesOkStoresCancelRestores() {
		run("mainPreferences");
		try {
			UI.call(() -> {
				ScrolledForm form = form(Messages.PreferencesView_TITLE);
				choose(form, Messages.PreferencesView_SECTION_EXIT_ALWAYS, Messages.PreferencesView_SECTION_EXIT_NONE,
						Messages.PreferencesView_SECTION_EXIT_ASK);
				press(form.getParent(), Messages.PreferencesView_ACTION_OK);
				assertEquals("ask.always", AppPreference.getPreferenceStore().getString("app.exit"));
				assertEquals(Messages.PreferencesView_MSG_SAVED, form.getMessage());

				choose(form, Messages.PreferencesView_SECTION_EXIT_NONE, Messages.PreferencesView_SECTION_EXIT_ALWAYS);
				// Cancel sets the radio buttons back to the stored value and leaves the store at
				// ask.always.
				press(form.getParent(), Messages.PreferencesView_ACTION_CANCEL);
				assertTrue(UI.button(form, Messages.PreferencesView_SECTION_EXIT_ALWAYS).getSelection());
				assertFalse(UI.button(form, Messages.PreferencesView_SECTION_EXIT_NONE).getSelection());
				assertEquals("ask.always", AppPreference.getPreferenceStore().getString("app.exit"));

				choose(form, Messages.PreferencesView_SECTION_STYLE_STANDARD, Messages.PreferencesView_SECTION_STYLE_RIBBON);
				// Changing the style stores "standard" and shows the close message instead of the
				// saved one.
				press(form.getParent(), Messages.PreferencesView_ACTION_OK);
				assertEquals("standard", AppPreference.getPreferenceStore().getString("app.style"));
				assertEquals(Messages.PreferencesView_MSG_CLOSE, form.getMessage());

				Tree tree = UI.find(form, Tree.class, t -> true);
				// Selecting the mail page needs an explicit Selection event, because
				// Tree.setSelection sends none.
				for (TreeItem item : tree.getItems()) {
					if (Messages.PreferencesView_PAGE_MAIL_NAME.equals(item.getText())) {
						tree.setSelection(item);
						Event event = new Event();
						event.item = item;
						tree.notifyListeners(SWT.Selection, event);
					}
				}
				Section smtp = UI.find(form, Section.class, s -> Messages.PreferencesView_SECTION_SMTP_NAME.equals(s.getText()));
				// The second text of the SMTP section gets a host padded with spaces; OK stores it
				// trimmed, and the ticked auth box is stored as "yes".
				all(smtp, Text.class).get(1).setText(" localhost ");
				UI.button(smtp, Messages.PreferencesView_SECTION_SMTP_AUTH).setSelection(true);
				press(form.getParent(), Messages.PreferencesView_ACTION_OK);
				assertEquals("localhost", MailPreference.getPreferenceStore().getString(MailPreferenceKey.MAIL_SMTP_HOST_KEY));
				assertEquals("yes", MailPreference.getPreferenceStore().getString(MailPreferenceKey.MAIL_SMTP_AUTH_KEY));
				return null;
			});
		} finally {
			// Resets every key the test changed, even after a failure.
			AppPreference.getPreferenceStore().setToDefault("app.exit");
			AppPreference.getPreferenceStore().setToDefault("app.style");
			MailPreference.getPreferenceStore().setToDefault(MailPreferenceKey.MAIL_SMTP_HOST_KEY);
			MailPreference.getPreferenceStore().setToDefault(MailPreferenceKey.MAIL_SMTP_AUTH_KEY);
		}
	}

	private static final int PORT = 8765;

	private static String version(String version) {
		// Builds the properties text the server returns: the version, and a url on the same local
		// port.
		return "linux.scan.version=" + version + "\nlinux.scan.url=http://localhost:" + PORT + "/index.html\n";
	}

	/** Runs the check on the UI thread and returns the text of the dialog it opens, closed again. */
	private static String checkVersion() throws Exception {
		// Posted to the UI thread so this thread can wait for the dialog the check opens.
		Display.getDefault().asyncExec(VersionUpdateManager::checkVersion);
		return dialogText(false);
	}

	private static String dialogText(boolean toggle) throws Exception {
		// Finds the status label by either message, optionally ticks the toggle and clicks it so
		// its listener runs, then closes the dialog through the JFace window kept in the shell's
		// data.
		Shell shell = UI.dialog(VersionUpdateDialog.class);
		return UI.call(() -> {
			Label label = UI.find(shell, Label.class, l -> Messages.VersionUpdateDialog_NEW_VERSION.equals(l.getText())
					|| Messages.VersionUpdateDialog_UPTODATE_VERSION.equals(l.getText()));
			String text = label.getText();
			if (toggle) {
				Button check = UI.button(shell, Messages.VersionUpdateDialog_TOGGLE_MSG);
				check.setSelection(true);
				UI.click(check);
			}
			((VersionUpdateDialog) shell.getData()).close();
			return text;
		});
	}

	@Test
	public void f_updateCheckAgainstTheLocalServer() throws Exception {
		// The server closes at the end of the try block, so the checks after it find no server.
		try (VersionServer server = new VersionServer(PORT)) {
			server.versionProperties = version("2013.0.0.0");
			// Version 2013.0.0.0 counts as newer than the running version, while 2012.0.0.0 counts
			// as up to date below.
			assertEquals(Messages.VersionUpdateDialog_NEW_VERSION, checkVersion());

			// at start the dialog offers to stop the check
			Thread startup = new Thread(VersionUpdateManager::checkVersionStartup);
			// The start-up check runs on its own thread, since it waits for its dialog; ticking
			// the toggle stores none in app.verify.version, which is reset afterwards.
			startup.start();
			assertEquals(Messages.VersionUpdateDialog_NEW_VERSION, dialogText(true));
			startup.join(5000);
			assertEquals("none", AppPreference.getPreferenceStore().getString("app.verify.version"));
			AppPreference.getPreferenceStore().setToDefault("app.verify.version");

			server.versionProperties = version("2012.0.0.0");
			assertEquals(Messages.VersionUpdateDialog_UPTODATE_VERSION, checkVersion());
		}
		// unreachable: the command says up to date, the start-up check says nothing
		assertEquals(Messages.VersionUpdateDialog_UPTODATE_VERSION, checkVersion());
		Thread startup = new Thread(VersionUpdateManager::checkVersionStartup);
		startup.start();
		startup.join(5000);
		// The thread must be done within the 5 s join, as no dialog waits for an answer.
		assertFalse(startup.isAlive());
	}

	@Test
	public void g_aViewShownAgainSelectsItsButtonAfterAnotherViewClosed() {
		String[] commands = { "mainAbout", "mainRegister", "mainPreferences" };
		String[] views = { "about", "register", "preferences" };
		String[] buttons = { Messages.InfoRibbonTabManager_MainAbout_Name, Messages.InfoRibbonTabManager_MainRegister_Name,
				Messages.InfoRibbonTabManager_MainPreferences_Name };
		// For view i the loop shows and hides view i+1, shows view i+2, both modulo 3, then
		// activates view i again; for i = 0 register is hidden, preferences shown and about
		// activated, and the About ribbon button must be selected.
		for (int i = 0; i < 3; i++) {
			run(commands[i]);
			int index = i;
			UI.call(() -> {
				String view = "com.valvalor.scan.app.tab.info.view.";
				page().hideView(page().showView(view + views[(index + 1) % 3]));
				page().showView(view + views[(index + 2) % 3]);
				page().activate(page().findView(view + views[index]));
				assertTrue(buttons[index], UI.button(HGRibbonTabFolder.getInstance(), buttons[index]).getSelection());
				return null;
			});
		}
	}
}
