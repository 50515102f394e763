package com.dynatrace.diagnostics.core.realtime.measures;

/**
 * Static helper functions for upgrade compatibility of renamed measures, metric groups and metrics.
 */
public class MeasureCompatibility {

    /**
     * The old key, starting a list of attributes
     */
    private static final String FROM_KEY_STRING = "group=";

    /**
     * The new key, starting a list of attributes
     */
    private static final String TO_KEY_STRING = "type=";

    /**
     * Upgrades the measureId if necessary.
     * @param measureId the old measure id string; if null, returns "";
     * @return the upgrade measureId string. If the old measureId was already up-to-date, it returns the parameter. */
    public static String upgradeMeasureId(String measureId) {

        // A null id gives an empty string, not null, so callers can chain string calls on the
        // result.
        if(measureId == null)
            return "";

        // Only a leading "group=" is rewritten; ids that already start with "type=" or have
        // "group=" further in still get their group name upgraded.
        if(measureId.indexOf(FROM_KEY_STRING) != 0) {
            // nothing to transfer here.
            return upgradeMeasureGroupWithinMeasureId(measureId);
        }

        // perform transition
        final StringBuilder measureIdBuilder = new StringBuilder(measureId);
        // replace the old key by the new key
        measureIdBuilder.delete(0, FROM_KEY_STRING.length());

        // Delete then insert swaps the key in place, e.g. "group=JMS,name=x" becomes
        // "type=JMS,name=x" and then "type=Messaging,name=x".
        measureIdBuilder.insert(0, TO_KEY_STRING);

        return upgradeMeasureGroupWithinMeasureId(measureIdBuilder.toString());
    }

    /**
     * Upgrades the metric group within the measureId if necessary.
     * @param measureId the old measure id string
     * @return the upgrade measureId string. If the old measureId does not contain group information, it returns the parameter. */
    private static String upgradeMeasureGroupWithinMeasureId(String measureId) {
        // Both "type=" and a comma are needed to find the group name; without either the id is
        // returned as given.
        if(measureId.indexOf(TO_KEY_STRING) < 0 || measureId.indexOf(",") < 0)
            return measureId;

        // The group name is the text between the first "type=" and the next comma after it, e.g. "JDBC" in
        // "type=JDBC,name=Connections".
        final int groupStart = measureId.indexOf(TO_KEY_STRING) + TO_KEY_STRING.length();
        final int groupEnd = measureId.indexOf(",", groupStart);
        if(groupEnd < 0)
            return measureId;
        String oldGroup = measureId.substring(groupStart, groupEnd);

        // Only the group text after "type=" is swapped; the rest of the id is kept as given.
        String newMeasureId = measureId.substring(0, groupStart) + upgradeMetricGroupName(oldGroup) + measureId.substring(groupEnd);

        return newMeasureId;
    }

    /**
     * Upgrades the name of a metric group.
     * @param name the old metric group name
     * @return the upgraded metric group name. If nothing to upgrade, original name is returned.
     */
    public static String upgradeMetricGroupName(String name) {

        // The assert only runs with assertions enabled; otherwise a null name throws
        // NullPointerException at the first trim().
        assert(name != null);

        // Each match trims the name and ignores case, so " rmi " also maps to "Remoting".
        if(name.trim().equalsIgnoreCase("RMI".trim()))
            return "Remoting";

        if(name.trim().equalsIgnoreCase("API".trim()))
            return "API Breakdown";

        if(name.trim().equalsIgnoreCase("JMS".trim()))
            return "Messaging";

        if(name.trim().equalsIgnoreCase("JDBC".trim()))
            return "Database";

        if(name.trim().equalsIgnoreCase("WebService".trim()))
            return "Web Services";

        if(name.trim().equalsIgnoreCase("Servlet".trim()))
            return "Web Requests";
        if(name.trim().equalsIgnoreCase("Exception".trim()))
            return "Exceptions";

        if(name.trim().equalsIgnoreCase("Method".trim()))
            return "Methods";

        if(name.trim().equalsIgnoreCase("JNDI".trim()))
            return "Naming Services";

        if(name.trim().equalsIgnoreCase("EJB".trim()))
            return "Components";

        if(name.trim().equalsIgnoreCase("Transaction".trim()))
            return "Business Transactions";

        if(name.trim().equalsIgnoreCase("Virtual Machine".trim()))
            return "Java Virtual Machine";

        if(name.trim().equalsIgnoreCase("Windows/.Net Perfmon Counters".trim()))
            return ".NET Common Language Runtime";

        if(name.trim().equalsIgnoreCase("WebSphere - PMI".trim()))
            return "WebSphere";

        if(name.trim().equalsIgnoreCase("JBoss - JMX".trim()))
            return "JBoss";

        if(name.trim().equalsIgnoreCase("Tomcat - JMX".trim()))
            return "Tomcat";

        if(name.trim().equalsIgnoreCase("WebLogic - JMX".trim()))
            return "WebLogic";

        // An unmatched name comes back exactly as passed in, surrounding whitespace included.
        return name;
    }

    /**
     * Upgrades the name of a metric.
     * @param name the old metric name
     * @return the upgraded metric name. If nothing to upgrade, original name is returned.
     */
    public static String upgradeMetricName(String name) {

        // The assert only runs with assertions enabled; otherwise a null name throws
        // NullPointerException at the first trim().
        assert(name != null);

        if(name.trim().equalsIgnoreCase("Servlet Request Attribute Value".trim()))
            return "Request Attribute Value (Servlet)";

        if(name.trim().equalsIgnoreCase("Servlet Context Attribute Value".trim()))
            return "Context Attribute Value (Servlet)";

        if(name.trim().equalsIgnoreCase("Instrumentor Response Time".trim()))
            return "Collector Instrumentor Response Time";

        if(name.trim().equalsIgnoreCase("CPU Process Time per sample interval".trim()))
            return "CPU Process Time";

        if(name.trim().equalsIgnoreCase("Total GC Activations per sample interval".trim()))
            return "Total GC Activations";

        if(name.trim().equalsIgnoreCase("Total GC Collection Time per sample interval".trim()))
            return "Total GC Collection Time";

        if(name.trim().equalsIgnoreCase("Processed Measurements per Interval".trim()))
            return "Processed Measurements";

        if(name.trim().equalsIgnoreCase("Skipped Events per Interval".trim()))
            return "Skipped Events";

        if(name.trim().equalsIgnoreCase("Skipped PurePaths per Interval".trim()))
            return "Skipped PurePaths";

        // An unmatched name comes back exactly as passed in, surrounding whitespace included.
        return name;
    }
}
