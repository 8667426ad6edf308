/*
 * Checks the send commands end to end. Without SMTP settings MainSend warns. A GreenMail server is
 * then started as a separate process from the jar that GREENMAIL_JAR names, and the mail
 * preferences are pointed at its SMTP port. One page is mailed through SendFileDialog and read
 * back over POP3. Last, a project holding only an unreadable page must give a warning and no
 * second message, and the mail preferences are reset whatever happens.
 */
package com.valvalor.scan.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvalor.generic.tools.mail.Messages;
import com.valvalor.generic.tools.mail.dialog.SendFileDialog;
import com.valvalor.generic.tools.mail.preference.MailPreference;
import com.valvalor.generic.tools.mail.preference.MailPreferenceKey;

import java.net.Socket;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Send (J20): the SMTP settings are checked, the dialog's fields are required, and the document
 * reaches a real SMTP server (GreenMail from Maven Central) on this machine.
 */
public class SendTest {

	/**
	 * Display.asyncExec returns at once, so the test thread stays free to wait for the dialog or
	 * warning the command opens.
	 */
	static void runAsync(String command) {
		Display.getDefault().asyncExec(() -> ScanTest.run(command, null));
	}

	@Test
	public void sendChecksTheSettingsAndTheFieldsAndMailsTheDocument() throws Exception {
		IPreferenceStore mail = MailPreference.getPreferenceStore();
		runAsync("MainSend");
		// Before any SMTP host is set, MainSend must show the SMTP warning.
		warned(com.valvalor.scan.app.tab.scan.Messages.MainSendHandler_MSG_SMTP);

		Process greenmail = new ProcessBuilder("java", "-Dgreenmail.setup.test.smtp", "-Dgreenmail.setup.test.pop3",
				"-Dgreenmail.auth.disabled", "-Dgreenmail.hostname=127.0.0.1", "-jar", System.getenv("GREENMAIL_JAR"))
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			// The test setup serves SMTP on 3025 and POP3 on 3110, and the test waits until the
			// SMTP port accepts connections.
			waitForPort(3025);
			mail.setValue(MailPreferenceKey.MAIL_SMTP_HOST_KEY, "127.0.0.1");
			mail.setValue(MailPreferenceKey.MAIL_SMTP_PORT_KEY, "3025");
			// From is emptied so the dialog starts without a sender and the required-field check
			// can be seen.
			mail.setValue(MailPreferenceKey.MAIL_SMTP_FROM_KEY, "");

			ScanTest.select(ScanTest.pages().get(0));
			runAsync("MainSendSelection");
			Shell dialog = UI.dialog(SendFileDialog.class);
			UI.call(() -> {
				// Fields are used by index: 0 From, 1 To, 2 subject and 4 file name. After each
				// refused send the dialog must still be open.
				List<Text> fields = InfoTest.all(dialog, Text.class);
				UI.click(UI.button(dialog, Messages.SendFileDialog_BUTTON_SEND));
				assertFalse("From and To are required", dialog.isDisposed());
				fields.get(0).setText("from@localhost");
				fields.get(1).setText("to@localhost");
				fields.get(2).setText("the pages");
				fields.get(4).setText("");
				UI.click(UI.button(dialog, Messages.SendFileDialog_BUTTON_SEND));
				assertFalse("the file name is required", dialog.isDisposed());
				fields.get(4).setText("scan_1");
				UI.click(UI.button(dialog, Messages.SendFileDialog_BUTTON_SEND));
				assertTrue(dialog.isDisposed());
				return null;
			});
			UI.settle();

			Message[] messages = received("to@localhost");
			assertEquals(1, messages.length);
			assertEquals("the pages", messages[0].getSubject());
			Multipart parts = (Multipart) messages[0].getContent();
			// The message has two parts, and the second is the attachment named after the file
			// name field with .pdf added.
			assertEquals(2, parts.getCount());
			assertEquals("scan_1.pdf", parts.getBodyPart(1).getFileName());

			// a document that cannot be built is not sent, and the user is told
			ScanTest.select(ScanTest.pages().toArray(new IFile[0]));
			ScanTest.run("PagesDelete", null);
			UI.settle();
			DocumentTest.addPage(".png", "not an image".getBytes());
			runAsync("MainSend");
			Shell broken = UI.dialog(SendFileDialog.class);
			UI.call(() -> {
				List<Text> fields = InfoTest.all(broken, Text.class);
				fields.get(0).setText("from@localhost");
				fields.get(1).setText("to@localhost");
				UI.click(UI.button(broken, Messages.SendFileDialog_BUTTON_SEND));
				return null;
			});
			warned(com.valvalor.scan.app.tab.scan.Messages.MainSendHandler_MSG_SEND);
			// Still one message in the mailbox shows that the broken document was not sent.
			assertEquals(1, received("to@localhost").length);
		} finally {
			// The server is stopped and the SMTP preferences restored even when a check fails.
			greenmail.destroy();
			mail.setToDefault(MailPreferenceKey.MAIL_SMTP_HOST_KEY);
			mail.setToDefault(MailPreferenceKey.MAIL_SMTP_PORT_KEY);
			mail.setToDefault(MailPreferenceKey.MAIL_SMTP_FROM_KEY);
		}
	}

	/** Waits for the warning with the message and closes it. */
	static void warned(String message) throws Exception {
		// Waits for a MessageDialog, checks that one label carries exactly the message, and
		// presses OK.
		Shell warning = UI.dialog(MessageDialog.class);
		UI.call(() -> {
			assertTrue(UI.find(warning, Label.class, l -> message.equals(l.getText())) != null);
			UI.click(UI.button(warning, IDialogConstants.OK_LABEL));
			return null;
		});
	}

	static void waitForPort(int port) throws InterruptedException {
		// Up to 100 attempts 200 ms apart, about 20 seconds; a connection that opens returns at
		// once and is closed by try-with-resources.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		throw new AssertionError("GreenMail did not start");
	}

	/** The messages in a mailbox, read by POP3. */
	static Message[] received(String user) throws Exception {
		// JavaMail reads multiparts through the context class loader, as SendFileDialog sends them
		Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
		Properties properties = new Properties();
		properties.put("mail.pop3.host", "127.0.0.1");
		properties.put("mail.pop3.port", "3110");
		Store store = Session.getInstance(properties).getStore("pop3");
		// The user name also serves as the password.
		store.connect("127.0.0.1", 3110, user, user);
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		Message[] messages = inbox.getMessages();
		for (Message message : messages) {
			// Each message's content is read here, while the context class loader is set, so
			// callers can use the parts afterwards.
			message.getContent();
		}
		return messages;
	}
}
