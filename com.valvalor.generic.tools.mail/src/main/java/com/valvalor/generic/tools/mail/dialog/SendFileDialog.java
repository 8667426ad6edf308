/*
 * A resizable dialog collects sender, recipient, subject, body text and an attachment name, then
 * sends them as a mail using SMTP settings from the plug-in preferences. okPressed checks the
 * required fields, copies their values into plain fields and builds a File in the temp directory.
 * sendFile reads only those copied fields, never the widgets, so it runs after the dialog has
 * closed. It returns false unless a file exists at the path getFile returns, so the attachment
 * content must be written there between closing the dialog and sending.
 */
package com.valvalor.generic.tools.mail.dialog;

import com.valvalor.generic.tools.mail.Activator;
import com.valvalor.generic.tools.mail.Messages;
import com.valvalor.generic.tools.mail.preference.MailPreference;
import com.valvalor.generic.tools.mail.preference.MailPreferenceKey;

import java.io.File;
import java.util.Properties;

import javax.activation.MimetypesFileTypeMap;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SendFileDialog extends Dialog {
	/**
	 * File extension, without the dot, shown beside the attachment name field and appended to the
	 * temp file name.
	 */
	private String saveFormat;
	private FormToolkit toolkit;
	private Label fromLabel;
	private Text fromText;
	private Label toLabel;
	private Text toText;
	private Text subjectText;
	private Text messageText;
	private Label fileLabel;
	private Text fileText;
	/**
	 * Label colours swapped by okPressed to mark empty required fields and to clear the mark
	 * again.
	 */
	private Color defaultColor;
	private Color errorColor;

	/**
	 * Copied from the widgets in okPressed; sendFile uses these because the widgets are gone once
	 * the dialog closes.
	 */
	private String from;
	private String to;
	private String subject;
	private String message;
	/**
	 * Null until okPressed accepts the input; sendFile returns false while it is null.
	 */
	private File attachFile;

	public SendFileDialog(Shell parentShell, String saveFormat) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.saveFormat = saveFormat;
	}

	/**
	 * Cancel is added first, and Send is made the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		createButton(parent, IDialogConstants.OK_ID,
				Messages.SendFileDialog_BUTTON_SEND, true);
	}

	protected Control createContents(Composite parent) {
		Control ret = super.createContents(parent);
		Shell shell = getShell();
		shell.setText(Messages.SendFileDialog_TITLE);
		// Runs after super.createContents has built the area and buttons, and replaces the
		// computed size with a fixed 800 by 600 pixels.
		shell.setSize(800, 600);

		return ret;
	}

	protected Control createDialogArea(Composite parent) {
		// The cast relies on the parent dialog area using a GridLayout; zeroing its margins and
		// spacing lets the separators and message text reach the dialog edges.
		Composite mainComposite = (Composite) super.createDialogArea(parent);
		GridLayout mainCompositeLayout = (GridLayout) mainComposite
				.getLayout();
		mainCompositeLayout.marginHeight = 0;
		mainCompositeLayout.marginWidth = 0;
		mainCompositeLayout.verticalSpacing = 0;
		mainCompositeLayout.horizontalSpacing = 0;
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		// The toolkit creates bordered text fields for the form rows.
		toolkit = new FormToolkit(mainComposite.getDisplay());
		// The toolkit's colours and fonts go with the dialog.
		mainComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});

		// Two columns, label then field, for the from, to and subject rows; the separator below
		// spans both columns.
		Composite bodyComposite = new Composite(mainComposite, SWT.NONE);
		bodyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout bodyLayout = new GridLayout(2, false);
		bodyLayout.verticalSpacing = 10;
		bodyLayout.horizontalSpacing = 10;
		bodyComposite.setLayout(bodyLayout);
		fromLabel = new Label(bodyComposite, SWT.NONE);
		fromLabel.setText(Messages.SendFileDialog_FROM);
		// The sender field starts with the from address saved in the preferences, an empty string
		// by default.
		fromText = toolkit.createText(bodyComposite, MailPreference.getPreferenceStore().getString(MailPreferenceKey.MAIL_SMTP_FROM_KEY),
				SWT.BORDER);
		fromText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toLabel = new Label(bodyComposite, SWT.NONE);
		toLabel.setText(Messages.SendFileDialog_TO);
		toText = toolkit.createText(bodyComposite, "", SWT.BORDER);
		toText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
		separatorData.horizontalSpan = 2;
		toolkit.createLabel(bodyComposite, "",
				SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(
						separatorData);

		Label subjectLabel = new Label(bodyComposite, SWT.NONE);
		subjectLabel.setText(Messages.SendFileDialog_SUBJECT);
		subjectText = toolkit.createText(bodyComposite, "", SWT.BORDER);
		subjectText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label separator = new Label(mainComposite, SWT.HORIZONTAL
				| SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The message body is the only part that grabs spare space in both directions, so it grows
		// when the dialog is resized.
		messageText = new Text(mainComposite, SWT.V_SCROLL | SWT.MULTI);
		messageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		separator = new Label(mainComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Three columns: label, name field and a fixed label showing the extension; for example
		// the default name document_1 with format pdf reads "document_1 .pdf".
		Composite fileComposite = new Composite(mainComposite, SWT.NONE);
		fileComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout fileLayout = new GridLayout(3, false);
		fileLayout.verticalSpacing = 10;
		fileLayout.horizontalSpacing = 10;
		fileComposite.setLayout(fileLayout);
		fileLabel = new Label(fileComposite, SWT.NONE);
		fileLabel.setText(Messages.SendFileDialog_ATTACHMENT);
		fileText = toolkit.createText(fileComposite, "document_1", SWT.BORDER);
		fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label suffix = new Label(fileComposite, SWT.NONE);
		suffix.setText("." + this.saveFormat);
		separator = new Label(mainComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The normal colour is read from an existing label. If the red system colour cannot be
		// fetched, errors keep the normal colour.
		defaultColor = toLabel.getForeground();
		try {
			errorColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
		} catch (Exception e) {
			errorColor = defaultColor;
		}
		return mainComposite;
	}

	/**
	 * All three required fields are checked before returning, so every blank one turns red in a
	 * single press and any field filled since the last try turns back. Whitespace-only input
	 * counts as blank, and subject and message may be empty.
	 */
	protected void okPressed() {
		boolean complete = true;
		if (fromText.getText().trim().isEmpty()) {
			complete = false;
			fromLabel.setForeground(errorColor);
		} else {
			fromLabel.setForeground(defaultColor);
		}
		if (toText.getText().trim().isEmpty()) {
			complete = false;
			toLabel.setForeground(errorColor);
		} else {
			toLabel.setForeground(defaultColor);
		}
		if (fileText.getText().trim().isEmpty()) {
			complete = false;
			fileLabel.setForeground(errorColor);
		} else {
			fileLabel.setForeground(defaultColor);
		}
		// Returning without calling super.okPressed keeps the dialog open for correction.
		if (!complete) {
			return;
		}

		// Name "report" with format "pdf" becomes report.pdf in the java.io.tmpdir directory.
		// deleteOnExit removes it when the JVM exits if sendFile never deletes it.
		attachFile = new File(System.getProperty("java.io.tmpdir"), fileText
				.getText().trim()
				+ "." + this.saveFormat);
		attachFile.deleteOnExit();
		from = fromText.getText().trim();
		to = toText.getText().trim();
		// Subject and body are kept exactly as typed, untrimmed.
		subject = subjectText.getText();
		message = messageText.getText();

		super.okPressed();
	}

	public File getFile() {
		return attachFile;
	}
	
	/**
	 * Returns true only when the message reached the SMTP transport without an exception; any
	 * failure is logged as a warning and gives false. The attachment is deleted after every send
	 * attempt, but a missing file or null attachFile returns false before any attempt.
	 */
	public boolean sendFile() {
		if(this.attachFile == null || !this.attachFile.exists()){
			return false;
		}

		IPreferenceStore pref = MailPreference.getPreferenceStore();
		Properties props = new Properties();
		// Host, port and user go into the session properties under their preference key names,
		// empty strings when never set.
		props.put(MailPreferenceKey.MAIL_SMTP_HOST_KEY, pref.getString(MailPreferenceKey.MAIL_SMTP_HOST_KEY));
		props.put(MailPreferenceKey.MAIL_SMTP_PORT_KEY, pref.getString(MailPreferenceKey.MAIL_SMTP_PORT_KEY));
		props.put(MailPreferenceKey.MAIL_SMTP_USER_KEY, pref.getString(MailPreferenceKey.MAIL_SMTP_USER_KEY));
		// Authentication is switched on only when the stored value is exactly "yes"; any other
		// value leaves the property unset.
		if(MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_YES.equals(pref.getString(MailPreferenceKey.MAIL_SMTP_AUTH_KEY))){
			props.put(MailPreferenceKey.MAIL_SMTP_AUTH_KEY, "true");
		}
		if(MailPreferenceKey.MAIL_SMTP_STARTTLS_VALUE_YES.equals(pref.getString(MailPreferenceKey.MAIL_SMTP_STARTTLS_KEY))){
			props.put("mail.smtp.starttls.enable", "true");
		}
		props.put("mail.smtp.debug", "false");

		// The activation framework finds JavaMail's content handlers through the context class
		// loader, which in a job thread is not JavaMail's.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
		try {
			Session session = Session.getInstance(props, null);
			session.setDebug(false);

			// create a message
			MimeMessage mimeMessage = new MimeMessage(session);

			// set the subject
			mimeMessage.setSubject(subject);

			// set the from address
			mimeMessage.setFrom(new InternetAddress(from));

			mimeMessage.addRecipient(Message.RecipientType.TO,
					new InternetAddress(to));

			// create and fill the first message part
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			// The body goes out as plain text.
			messageBodyPart.setContent(message, "text/plain");

			// create and fill the second message part
			MimeBodyPart attachmentBodyPart = new MimeBodyPart();

			// attachFile reads the file into the part. The Content-Type header is then replaced by
			// a type guessed from the file name, which falls back to application/octet-stream for
			// unknown extensions.
			attachmentBodyPart.attachFile(attachFile);
			attachmentBodyPart.setHeader("Content-Type",
					new MimetypesFileTypeMap().getContentType(attachFile));
			// Create the Multipart. Add BodyParts to it.
			Multipart multipart = new MimeMultipart();
			// Body part first, attachment second, so mail readers show the text before the file.
			multipart.addBodyPart(messageBodyPart);
			multipart.addBodyPart(attachmentBodyPart);

			// Set Multipart as the message's content
			mimeMessage.setContent(multipart);

			// connect takes host, user and password from the preferences, while the port comes
			// from the session properties. The finally block closes the transport even when
			// sending fails.
			Transport transport = session.getTransport("smtp");
			try {
				transport.connect(
						pref.getString(MailPreferenceKey.MAIL_SMTP_HOST_KEY),
						pref.getString(MailPreferenceKey.MAIL_SMTP_USER_KEY),
						pref.getString(MailPreferenceKey.MAIL_SMTP_PASSWORD_KEY));
				transport.sendMessage(mimeMessage,
						mimeMessage.getAllRecipients());
			} finally {
				transport.close();
			}

		} catch (Exception e) {
			Activator.log(IStatus.WARNING, "Failed to send email", e);
			return false;
		} finally {
			// Runs on success and failure alike: the caller's class loader is restored and the
			// temp file is removed.
			Thread.currentThread().setContextClassLoader(contextClassLoader);
			attachFile.delete();
		}

		return true;
	}
}
