/*
 * Holds the localized strings of the notification package: when the class loads, NLS sets each
 * public static String field from the bundle entry whose key matches the field name.
 */
package com.dynatrace.diagnostics.sdk.ui.components.notification;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Bundle base name handed to NLS; keys in that bundle must match the field names below for the
   * fields to be set.
   */
  private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.ui.components.notification.messages";

  public static String NotificationPanelFactoryForFixPack_CANCEL_FIXPACK_INSTALLATION_DIALOG_QUESTION;

  public static String NotificationPanelFactoryForFixPack_CANCEL_FIXPACK_INSTALLATION_DIALOG_TITLE;

  public static String NotificationPanelFactoryForFixPack_DOWNLOAD_FIXPACK_BUTTON_DESCRIPTION;

  public static String NotificationPanelFactoryForFixPack_DOWNLOAD_FIXPACK_BUTTON_TEXT;

  public static String NotificationPanelFactoryForFixPack_FIXPACK_INSTALLATION_PROGRESS_BAR_TITLE;

  public static String NotificationPanelFactoryForFixPack_INSTALL_FIXPACK_BUTTON_DESCRIPTION;

  public static String NotificationPanelFactoryForFixPack_INSTALL_FIXPACK_BUTTON_TEXT;

  public static String NotificationPanelFactoryForFixPack_NEW_FIXPACK_AVAILABLE_LABEL_TEXT;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Only the static fields are used, so no instance is made.
   */
  private Messages() {
  }
}
