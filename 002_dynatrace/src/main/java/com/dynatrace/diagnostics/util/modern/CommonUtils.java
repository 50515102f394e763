package com.dynatrace.diagnostics.util.modern;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Common utility functions.
 */
public class CommonUtils {

    private static final String AGENT_PATH_PREFIX = "agentpath:";
    private static final String EQUAL = "=";
    private static final String DASH = "-";
    public static final String SCOLON = ";";
    public static final String VM_PROPERTY_MAX_HEAP = "mx";
    public static final String SUN_VM_PROPERTY_MAX_HEAP = "Xmx";
    public static final String SUN_VM_PROPERTY_ERROR_FILE = "XX:ErrorFile";
    public static final String VM_PROPERTY_AGENTLIB_JDWP = "agentlib:jdwp";

    /**
     * Replaceable through setRuntimeMXBean, which changes the arguments the VM-property lookups
     * read. getCurrentProcessId still reads the platform bean directly.
     */
    private static RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();

    public static void setRuntimeMXBean(RuntimeMXBean mxBean) {
        runtimeMXBean = mxBean;
    }

    /**
     * Create a {@link java.lang.String} representation of this {@link Collection}.
     *
     * @param collection the collection to create a {@code String} representation from
     * @param separator  the separation between the elements
     * @return the collections {@code String} representation or {@code null} if {@code collection == null ||collection.isEmpty()}
     */
    public static <T> String collection2String(Collection<T> collection, String separator) {
        if (collection == null || collection.isEmpty()) {
            return null;
        }
        final StringBuilder buf = new StringBuilder();
        for (T obj : collection) {
            // The separator also follows the last element, so [a, b] gives "a;b;". A null element
            // throws on toString.
            buf.append(obj.toString()).append(separator);
        }
        final String result = buf.toString();
        return result;
    }

    /**
     * Create a {@link java.lang.String} representation of this {@link Collection}.
     * The method uses {@link com.dynatrace.diagnostics.util.modern.CommonUtils#SCOLON} as separation char.
     *
     * @param collection the collection to create a {@code String} representation from
     * @return the collections {@code String} representation or {@code null} if {@code collection == null ||collection.isEmpty()}
     */
    public static <T> String collection2String(Collection<T> collection) {
        return collection2String(collection, SCOLON);
    }

    public static String array2String(String[] array) {
        return array2String(array, SCOLON);
    }

    public static String array2String(String[] array, String separator) {
        if (array == null || array.length == 0) {
            return null;
        }

        final StringBuilder builder = new StringBuilder();
        for (String s : array) {
            // As in collection2String, a trailing separator is added. Null elements are appended
            // as "null".
            builder.append(s);
            builder.append(separator);
        }
        return builder.toString();
    }

    /**
     * Determine the unique process-id (pid). Actually the combination of pid and netname (hostname) makes the process unique.
     * It is reasonable to concentrate on pid, since many installations use the local machine name as hostname. The hostname
     * component is usually not there, but there are cases, where UUIDs are made up and used as hostnames. If these UUIDs
     * are used as hostname, pids are not unique anyway, so we can assume the hostname to be unique. Additionally these UUIDs
     * stay the same, regardless of machine migration (for example in the cloud).
     *
     * @return the pid or 0 if the pid cannot be determined (for example no jvm name etc)
     */
    public static int getCurrentProcessId() {
        try {
            // The runtime name usually has the form "pid@host", so "1234@host" gives 1234. A
            // missing '@' or a non-numeric pid ends in the catch and yields 0.
            String runtimeName = ManagementFactory.getRuntimeMXBean().getName();
            return Integer.parseInt(runtimeName.substring(0, runtimeName.indexOf('@')));
        } catch (final Throwable t) {
            return 0;
        }
    }

    /**
     * Returns the string value as long if it is parsable to long and if it's a value >= 0, otherwise the method returns
     * -1. Values below zero are not allowed.
     *
     * @param value the long value as a string.
     * @return the long value represented by {@code value} if it is parsable and >= 0, otherwise the method returns
     *         -1.
     */
    private static long getValue(String value) throws NumberFormatException {
        long result = Long.parseLong(value);
        // Negative numbers become -1, so parseMemorySizeValue treats them as unusable.
        return result >= 0 ? result : -1;
    }

    /**
     * Returns the long value for the memory stringValue (e.g. "512M" would be 512*1024*1024). The memory string was got via
     * VM Args. The limitation is that the heap size must be smaller than 8 Exabyte.
     *
     * @param memorySize the string to parse
     * @return the estimated maximum heap size.
     */
    public static final long parseMemorySizeValue(String memorySize) {
        if (memorySize == null || memorySize.isEmpty()) {
            return -1;
        }

        // we have a m or M at the end, if the last entry is not parsable to long,
        // so we have to remove the M
        int lastIndex = memorySize.length() - 1;

        // the char of the last index
        char lastChar = memorySize.charAt(lastIndex);
        long result = -1;

        try {
            // Only the last character is inspected. "512MB" ends in 'B', which is no known suffix,
            // so the result stays -1.
            if (Character.isLetter(lastChar)) {
                char lower = Character.toLowerCase(lastChar);
                // If also a k for kilo or 'g' for gigabyte is allowed.
                if (lower == 'k') {
                    // Suffixes are case-insensitive. For example, "512M" gives 512 * 1024 * 1024 =
                    // 536870912, and "2g" gives 2147483648.
                    result = getValue(memorySize.substring(0, lastIndex)) * 1024;
                } else if (lower == 'g') {
                    result = getValue(memorySize.substring(0, lastIndex)) * 1024 * 1024 * 1024;
                } else if (lower == 'm') {
                    result = getValue(memorySize.substring(0, lastIndex)) * 1024 * 1024;
                }
            } else {
                // the last entry was a digit store the whole string
                result = getValue(memorySize);
            }
        } catch (NumberFormatException e) {
            // Covers a bare suffix such as "M", an empty number, or non-digits.
            return -1;
        }

        // we have to return -1 to signal a not useable maxHeap size
        return result < 0 ? -1 : result;
    }

    /**
     * Returns the -Xmx value of the running Java instance, or -1 if it cannot be estimated.
     *
     * @return the -Xmx (maximum heap memory allocated) or -1 if it could not be determined.
     */
    public static final long getXmx() {
        // Xmx is for Sun VMS
        // mx is for Bea JRockit VMs
        String xmxValue = getValueForVmProptery(SUN_VM_PROPERTY_MAX_HEAP);
        // Falls back to the "-mx" form when no "-Xmx" argument is present.
        if (xmxValue == null) {
            xmxValue = getValueForVmProptery(VM_PROPERTY_MAX_HEAP);
        }
        if (xmxValue == null) {
            return -1;
        }

        // For "-Xmx512m" the value "512m" is parsed to 536870912.
        return parseMemorySizeValue(xmxValue);
    }

    /**
     * Gets the value of a VMProperty, by extracting the values by using the property string. If the property
     * is set more than once, the value of the first matching argument is returned.
     *
     * @param propertytName the property name (-prop without -) to get the value for (e.g. "version" for "-version").
     * @return the string representing the value, or null if the property is not set.
     */
    public static final String getValueForVmProptery(String propertytName) {

        final Collection<String> properties = getVmPropterties(propertytName);
        if (properties.isEmpty()) {
            return null;
        }

        // Arguments match by prefix, so the first argument that begins with "-" plus the name is
        // used, even if the name continues in it.
        final String property = properties.iterator().next();
        final String vmProp = DASH + propertytName;

        // Strips "-" and the name. For "-XX:ErrorFile=hs_err.log" the remainder "=hs_err.log" then
        // loses its '='.
        String value = property.substring(vmProp.length());

        // if the next character after the vmProperty is a '=' remove it, since it is not part of the value
        value = removeLeadingEqualChar(value);

        return value;
    }

    public static Collection<String> getInjectedAgents() {
        // Returns whole "-agentpath:..." arguments, prefix included.
        return getVmPropterties(AGENT_PATH_PREFIX);
    }

    /**
     * Gets the value of a VMProperty, by extracting the values by using the property string.
     *
     * @param propertytName the property name (-prop without -) to get the value for.
     * @return The whole arguments that start with property name. This can be a single entry or more.
     */
    public static final Collection<String> getVmPropterties(String propertytName) {

        final String vmProp = DASH + propertytName;

        final List<String> matchingArguments = new ArrayList<String>();
        for (String arg : runtimeMXBean.getInputArguments()) {

            if (arg.startsWith(vmProp)) {
                matchingArguments.add(arg);
            }
        }

        // This is an unmodifiable view. It is empty when nothing matches and never null.
        return Collections.unmodifiableCollection(matchingArguments);
    }

    /**
     * Determines if overall debug-mode of the Java-VM is enabled or not. This is the case, if the VM-Property
     * <code>agentlib:jdwp</code> is set.
     *
     * @return <code>true</code> if the overall debug-mode is enabled, <code>false</code> otherwise.
     */
    public static final boolean isDebugModeEnabled() {
        // A bare "-agentlib:jdwp" yields an empty string, which is still non-null, so any matching
        // argument enables debug mode.
        return getValueForVmProptery(VM_PROPERTY_AGENTLIB_JDWP) != null;
    }

    private static String removeLeadingEqualChar(final String propValue) {
        // Only a single leading '=' is removed.
        if (!propValue.isEmpty() && propValue.startsWith(EQUAL)) {
            return propValue.substring(EQUAL.length());
        } else {
            return propValue;
        }
    }

    public static boolean isCurrentProcessRunningInIDE() {
        // the process is treated as running in an IDE when no restart count property is set
        return System.getProperty("com.dynatrace.restartCount") == null;
    }
}
