/*
 * Holds localized display names for the overview modes; the static block has NLS fill each public
 * static String field from the bundle key of the same name when the class first loads.
 */
package com.dynatrace.diagnostics.sdk.dashboard.resources;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.sdk.dashboard.resources.messages";

    public static String InfrastructureOverviewMode_HOST_TABLE_NAME;

    public static String InfrastructureOverviewMode_LOGICAL_NAME;

    public static String InfrastructureOverviewMode_PROCESSES_NAME;

    public static String InfrastructureOverviewMode_TILES_NAME;

    public static String InfrastructureOverviewMode_TREE_NAME;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
