/*
 * Holds the preference keys and the yes/no values stored under them. sendFile also uses the host,
 * port, user and auth keys unchanged as JavaMail session property names, so renaming them changes
 * what JavaMail receives.
 */
package com.valvalor.generic.tools.mail.preference;

public class MailPreferenceKey {
	public static final String MAIL_SMTP_FROM_KEY = "mail.smtp.from";
	public static final String MAIL_SMTP_HOST_KEY = "mail.smtp.host";
	public static final String MAIL_SMTP_PORT_KEY = "mail.smtp.port";
	public static final String MAIL_SMTP_USER_KEY = "mail.smtp.user";
	public static final String MAIL_SMTP_PASSWORD_KEY = "mail.smtp.pwd";
	public static final String MAIL_SMTP_AUTH_KEY = "mail.smtp.auth";
	public static final String MAIL_SMTP_AUTH_VALUE_YES = "yes";
	public static final String MAIL_SMTP_AUTH_VALUE_NO = "no";
	public static final String MAIL_SMTP_STARTTLS_KEY = "mail.smtp.starttls";
	public static final String MAIL_SMTP_STARTTLS_VALUE_YES = "yes";
	public static final String MAIL_SMTP_STARTTLS_VALUE_NO = "no";
	
}
