/*
 * Holds localized display names for license types; the static block has Eclipse NLS fill each
 * public static String field from the bundle entry whose key matches the field name.
 */
package com.dynatrace.diagnostics.server.shared.license;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.shared.license.messages";

    public static String LicenseType_EVALUATION;
    public static String LicenseType_ONLINE;
    public static String LicenseType_PERPETUAL;
    public static String LicenseType_POC;
    public static String LicenseType_SAAS;
    public static String LicenseType_TERM;
    public static String LicenseType_ISV;
    public static String LicenseType_UNKNOWN;

    static {
        initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private Messages() {
    }
}
