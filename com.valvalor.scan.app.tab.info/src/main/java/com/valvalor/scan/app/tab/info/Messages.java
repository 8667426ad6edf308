/*
 * Holds the localized UI strings for the info tab as public static fields that Eclipse NLS fills
 * once, when the class is first used. NLS reads the i18n.messages bundle and assigns each property
 * to the field with the same name, so renaming a field or a key on one side alone breaks the
 * binding. Callers read the fields directly; for example, WebBuyHandler launches
 * WebBuyHandler_HREF.
 */
package com.valvalor.scan.app.tab.info;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  /**
   * Base name resolved on the bundle classpath as i18n/messages.properties. NLS picks a
   * locale-specific variant such as messages_fr.properties when one matches the current locale and
   * falls back to the base file otherwise.
   */
  private static final String BUNDLE_NAME = "i18n.messages"; //$NON-NLS-1$

  /**
   * Labels for the About view, grouped by section prefix: version, contact, component, register
   * and trial. A field without a matching key is not left null; NLS fills it with a
   * missing-message text and reports it.
   */
  public static String AboutView_NAME;

  public static String AboutView_SECTION_VERSION_NAME;

  public static String AboutView_SECTION_VERSION_BUILD;

  public static String AboutView_SECTION_CONTACT_NAME;

  public static String AboutView_SECTION_CONTACT_EMAIL;

  public static String AboutView_SECTION_CONTACT_EMAIL_LINK;

  public static String AboutView_SECTION_VERSION_COPYRIGHT;

  public static String AboutView_SECTION_VERSION_WEBHOME;

  public static String AboutView_SECTION_VERSION_RIGHT;

  public static String AboutView_SECTION_COMPONANT_NAME;

  public static String AboutView_SECTION_COMPONANT_LINK;

  public static String AboutView_SECTION_REGISTER_NAME;

  public static String AboutView_SECTION_REGISTER_KEY;

  public static String AboutView_SECTION_REGISTER_TO;

  public static String AboutView_SECTION_REGISTER_REGISTERLINK;

  public static String AboutView_SECTION_REGISTER_BUYLINK;

  public static String AboutView_SECTION_REGISTER_REMOVE_LIMIT_MSG;

  public static String AboutView_SECTION_TRIAL_NAME;

  public static String AboutView_SECTION_TRIAL_LABEL1;

  /**
   * Name and Description pairs for the info ribbon tab, one pair per command and per group.
   */
  public static String InfoRibbonTabManager_MainAbout_Description;

  public static String InfoRibbonTabManager_MainAbout_Name;

  public static String InfoRibbonTabManager_MainGroup_Description;

  public static String InfoRibbonTabManager_MainGroup_Name;

  public static String InfoRibbonTabManager_MainPreferences_Description;

  public static String InfoRibbonTabManager_MainPreferences_Name;

  public static String InfoRibbonTabManager_WebBuy_Description;

  public static String InfoRibbonTabManager_WebBuy_Name;

  public static String InfoRibbonTabManager_WebGroup_Description;

  public static String InfoRibbonTabManager_WebGroup_Name;

  public static String InfoRibbonTabManager_WebHome_Description;

  public static String InfoRibbonTabManager_WebHome_Name;

  public static String InfoRibbonTabManager_MainRegister_Description;

  public static String InfoRibbonTabManager_MainRegister_Name;

  public static String InfoRibbonTabManager_WebUpdate_Description;

  public static String InfoRibbonTabManager_WebUpdate_Name;

  /**
   * Strings for the preferences view: the title and the OK and cancel actions, then one PAGE entry
   * per preference page and SECTION entries for the controls inside those pages.
   */
  public static String PreferencesView_TITLE;

  public static String PreferencesView_ACTION_CANCEL;

  public static String PreferencesView_ACTION_OK;

  public static String PreferencesView_MSG_SAVED;

  public static String PreferencesView_MSG_CLOSE;

  public static String PreferencesView_PAGE_GENERAL_NAME;

  public static String PreferencesView_PAGE_PAGES_NAME;

  public static String PreferencesView_PAGE_SCAN_NAME;

  public static String PreferencesView_PAGE_SAVE_NAME;

  public static String PreferencesView_PAGE_MAIL_NAME;

  public static String PreferencesView_SECTION_STYLE_NAME;

  public static String PreferencesView_SECTION_STYLE_RIBBON;

  public static String PreferencesView_SECTION_STYLE_STANDARD;

  public static String PreferencesView_SECTION_SAVE_NAME;

  public static String PreferencesView_SECTION_SAVE_DELETE;

  public static String PreferencesView_SECTION_SAVE_OPEN;

  public static String PreferencesView_SECTION_STYLE_RIBBONMENU;

  public static String PreferencesView_SECTION_RIBBON_NAME;

  public static String PreferencesView_SECTION_RIBBON_GRAY;

  public static String PreferencesView_SECTION_RIBBON_BLUE;

  public static String PreferencesView_SECTION_EXIT_NAME;

  public static String PreferencesView_SECTION_EXIT_ASK;

  public static String PreferencesView_SECTION_EXIT_NONE;

  public static String PreferencesView_SECTION_EXIT_ALWAYS;

  public static String PreferencesView_SECTION_CAPABILITY_NAME;

  public static String PreferencesView_SECTION_CAPABILITY_SHOW;

  /**
   * Scanner protocol settings. TWAIN has only an enable flag, while SANE also carries host, port
   * and user name labels.
   */
  public static String PreferencesView_SECTION_TWAIN_ENABLE;
  
  public static String PreferencesView_SECTION_SANE_ENABLE;

  public static String PreferencesView_SECTION_SANE_HOST;

  public static String PreferencesView_SECTION_SANE_PORT;

  public static String PreferencesView_SECTION_SANE_USERNAME;
  
  public static String PreferencesView_SECTION_PROTOCOL_NAME;

  public static String PreferencesView_SECTION_PREVIEWZOOM_NAME;

  public static String PreferencesView_SECTION_PREVIEWZOOM_PAGE;

  public static String PreferencesView_SECTION_PREVIEWZOOM_HEIGHT;

  public static String PreferencesView_SECTION_PREVIEWZOOM_WIDTH;

  public static String PreferencesView_SECTION_ADVANCED_NAME;

  public static String PreferencesView_SECTION_ADVANCED_INDICATOR_SHOW;

  public static String PreferencesView_SECTION_ADVANCED_TRANSFERT_FILE;

  public static String PreferencesView_SECTION_TEMPFORMAT_PNG;

  public static String PreferencesView_SECTION_TEMPFORMAT_JPG;

  public static String PreferencesView_SECTION_TEMPFORMAT_NAME;

  public static String PreferencesView_SECTION_UPDATE_NAME;

  public static String PreferencesView_SECTION_UPDATE_STARTUP;

  public static String PreferencesView_SECTION_UPDATE_NONE;

  public static String PreferencesView_SECTION_LANGUAGE_TITLE;

  public static String PreferencesView_SECTION_LANGUAGE_FR;

  public static String PreferencesView_SECTION_LANGUAGE_EN;

  public static String PreferencesView_SECTION_SAVE_PDF_NAME;

  public static String PreferencesView_SECTION_SAVE_TIFF_NAME;

  public static String PreferencesView_SECTION_SAVE_JPG_NAME;

  public static String PreferencesView_SECTION_SAVE_COMPRESSION;

  public static String PreferencesView_SECTION_SAVE_QUALITY;

  public static String PreferencesView_SECTION_SAVE_DEFAULT;

  public static String PreferencesView_SECTION_SAVE_NONE;

  /**
   * Labels for the mail sending settings: sender, server host and port, STARTTLS, authentication
   * and credentials.
   */
  public static String PreferencesView_SECTION_SMTP_NAME;

  public static String PreferencesView_SECTION_SMTP_FROM;

  public static String PreferencesView_SECTION_SMTP_HOST;

  public static String PreferencesView_SECTION_SMTP_PORT;

  public static String PreferencesView_SECTION_SMTP_STARTTLS;

  public static String PreferencesView_SECTION_SMTP_AUTH;

  public static String PreferencesView_SECTION_SMTP_USER;

  public static String PreferencesView_SECTION_SMTP_PASSWORD;

  /**
   * Strings for the register view: its actions, labels, title and status messages.
   */
  public static String RegisterView_ACTION_CANCEL;

  public static String RegisterView_ACTION_OK;

  public static String RegisterView_APP_NAME;

  public static String RegisterView_ASK_CLEAR;

  public static String RegisterView_LABEL_KEY;

  public static String RegisterView_LABEL_TO;

  public static String RegisterView_MSG_ERROR_EMPTY;

  public static String RegisterView_MSG_FAILED_REGISTER;

  public static String RegisterView_MSG_KEY_REGISTER;

  public static String RegisterView_MSG_WARNING_REGISTER;

  public static String RegisterView_TITLE;

  /**
   * Texts for the trial and update dialogs, covering the title, message and button labels of each.
   */
  public static String VersionTrialDialog_BUTTON_BUY;

  public static String VersionTrialDialog_BUTTON_CLOSE;

  public static String VersionTrialDialog_BUTTON_REGISTER;

  public static String VersionTrialDialog_MESSAGE;

  public static String VersionTrialDialog_SHELL_TITLE;

  public static String VersionTrialDialog_TITLE;

  public static String VersionUpdateDialog_DOWNLOAD;

  public static String VersionUpdateDialog_MESSAGE;

  public static String VersionUpdateDialog_NEW_VERSION;

  public static String VersionUpdateDialog_TITLE;

  public static String VersionUpdateDialog_UPTODATE_VERSION;

  public static String VersionUpdateDialog_TOGGLE_MSG;

  /**
   * Strings read by the version update manager: a link and two license status texts.
   */
  public static String VersionUpdateManager_LICENCE_NOK;

  public static String VersionUpdateManager_LICENCE_OK;

  public static String VersionUpdateManager_LINK;

  /**
   * Strings passed to Program.launch by WebBuyHandler and WebHomeHandler. The system's default
   * program for the string opens it, so each value must be something that program can open.
   */
  public static String WebBuyHandler_HREF;

  public static String WebHomeHandler_HREF;

  /**
   * Runs once, on first access to any field, so every field is bound before it is read. The fields
   * must stay public, static and non-final for NLS to assign them by reflection.
   */
  static
  {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private so the class is never instantiated; it exists only for its static fields.
   */
  private Messages()
  {
  }
}
