/*
 * Eclipse NLS message holder: each public static String field receives the localized text whose
 * bundle key matches the field name exactly. The fields are filled once, by the static
 * initializer, when the class is first loaded. OperatingSystem's enum constants read these fields
 * during their own initialization, which triggers that loading.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name that NLS resolves to the messages properties files in this package.
     */
    private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.infrastructure.config.messages"; //$NON-NLS-1$

    /**
     * Private, so the class serves only as a holder of static fields.
     */
    private Messages() {
    }

    /**
     * Renaming any field here requires renaming its bundle key as well, since NLS binds fields to
     * keys by name.
     */
    public static String InfrastructureAlertMigrator_DEFAULT_HOST_ALERT_NAME;

    public static String InfrastructureConstants_LABEL_ALL_HOSTGROUPS;
    public static String InfrastructureConstants_LABEL_ALL_HOSTS;
    public static String InfrastructureConstants_LABEL_ALL_LABELS;
    public static String InfrastructureConstants_LABEL_ALL_SITES;
    public static String InfrastructureConstants_LABEL_EXCLUSION;
    public static String InfrastructureConstants_LABEL_INCLUSION;
    public static String InfrastructureConstants_STRING_DEFAULT;
    public static String InfrastructureConstants_STRING_DEFAULT_HOSTGROUP;
    public static String InfrastructureConstants_STRING_LOCAL;
    public static String InfrastructureConstants_STRING_LOCAL_DESCRIPTION;
    public static String InfrastructureConstants_STRING_NONE;

    public static String InfrastructureHelper_TEXT_IMPORTED_FROM_PROFILE;

    public static String CmdbConfigManager_MS_SQL_SERVER_REPOSITORY_GROUP_NAME;
    public static String CmdbConfigManager_DYNATRACE_SERVER_NAME;
    public static String CmdbConfigManager_DYNATRACE_PERFORMANCE_WAREHOUSE_NAME;

    public static String ExclusionHandling_LABEL_EXCLUDE;
    public static String ExclusionHandling_LABEL_IGNORE;
    public static String ExclusionHandling_LABEL_INCLUDE;

    public static String HostIncidentMigrator_GENERAL_HOST_INCIDENT_RULE_NAME_SYSTEM_PROFILE_PATTERN;
    public static String HostIncidentMigrator_SPECIFIC_HOST_INCIDENT_RULE_NAME_SYSTEM_PROFILE_PATTERN;

    public static String OperatingSystem_LABEL_AIX;
    public static String OperatingSystem_LABEL_ANY;
    public static String OperatingSystem_LABEL_DARWIN;
    public static String OperatingSystem_LABEL_HP_UX;
    public static String OperatingSystem_LABEL_LINUX;
    public static String OperatingSystem_LABEL_SOLARIS;
    public static String OperatingSystem_LABEL_WINDOWS;
    public static String OperatingSystem_LABEL_ZOS;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
