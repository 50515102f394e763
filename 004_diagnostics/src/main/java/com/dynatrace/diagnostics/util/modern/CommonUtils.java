package com.dynatrace.diagnostics.util.modern;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CommonUtils {

	public static final String AGENT_PATH_PREFIX = "agentpath:"; //$NON-NLS-1$
	private static final String EQUAL = "="; //$NON-NLS-1$
	private static final String DASH = "-"; //$NON-NLS-1$
	public static final String SCOLON = ";"; //$NON-NLS-1$
	public static final String VM_PROPERTY_MAX_HEAP = "mx"; //$NON-NLS-1$
	public static final String SUN_VM_PROPERTY_MAX_HEAP = "Xmx"; //$NON-NLS-1$
	public static final String SUN_VM_PROPERTY_ERROR_FILE = "XX:ErrorFile"; //$NON-NLS-1$
	public static final String VM_PROPERTY_AGENTLIB_JDWP = "agentlib:jdwp"; //$NON-NLS-1$

	/**
	 * Only getVmPropterties and its callers read this. getCurrentProcessId queries
	 * ManagementFactory directly, so setRuntimeMXBean does not affect it.
	 */
	private static RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();

	/** replaces the RuntimeMXBean used to read the VM input arguments */
	public static void setRuntimeMXBean(RuntimeMXBean runtimeMXBean) {
		CommonUtils.runtimeMXBean = runtimeMXBean;
	}

	/**
	 * returns a formated string representation from a Collection of T, the separator
	 * is appended after each element; If the Collection is
	 * null or empty method returns null
	 * 
	 * @param collection Collection of type T
	 * @param aSeparator separator as String
	 * @return String
	 */
	public static <T> String collection2String(Collection<T> collection, String aSeparator) {
		// Every element is followed by the separator, so [a, b] gives "a;b;". A null element
		// throws NullPointerException from toString().
		if (collection == null || collection.isEmpty())
			return null;
		
		final StringBuilder buf = new StringBuilder();
		for (T obj : collection) {
			buf.append(obj.toString()).append(aSeparator);
		}
		return buf.toString();
	}

	/** 
	 * convinience method Collection T to String with ";" as separator
	 */
	public static <T> String collection2String(Collection<T> collection) {
		return collection2String(collection, SCOLON);
	}

	/**
	 * convenience methode, same as array2String(String[] array, String aSeparator)
	 * but with ";" as separator
	 * 
	 * @see CommonUtils#array2String(String[], String) 
	 */
	public static String array2String(String[] array) {
		return array2String(array, SCOLON);
	}

	/**
	 * returns a String representation from a String array. The parameter "aSeparator"
	 * will be appended after each occurency; null if the array is null or empty
	 */
	public static String array2String(String[] array, String aSeparator) {
		// Unlike collection2String, a null element is appended as "null".
		if (array == null || array.length == 0) {
			return null;
		}

		final StringBuilder builder = new StringBuilder();
		for (String s : array) {
			builder.append(s);
			builder.append(aSeparator);
		}
		return builder.toString();
	}

	/**
	 * @return The process ID, or 0 in case of any exception.
	 */
	public static int getCurrentProcessId() {
		try {
			// some JVM versions describe the name as: "pid@hostname"
			String runtimeName = ManagementFactory.getRuntimeMXBean().getName();
			// If the name has no '@', indexOf returns -1 and substring throws; the catch then
			// yields 0.
			return Integer.parseInt(runtimeName.substring(0, runtimeName.indexOf('@')));
		} catch (Throwable e) {
			return 0;
		}
	}

	/**
	 * Any negative number becomes -1, so a unit multiplier keeps it negative and the caller
	 * rejects it.
	 */
	private static long getValue(String string) throws NumberFormatException {
		long value = Long.parseLong(string);
		if (value >= 0) {
			return value;
		}
		return -1;
	}
	
	/**
	 * Returns the memory size value in bytes. if for any reason the method failed -1 is
	 * returned
	 * 
	 * @param memorySize, attention unit has to be g,m,k or not set at all for a Byte
	 *            value
	 * @return bytesize as long, -1 if the bytes can not be determined
	 */
	public static final long parseMemorySizeValue(String memorySize) {
		long value = -1;
		if (memorySize == null || memorySize.isEmpty()) {
			return -1;
		}

		int lastIndex = memorySize.length() - 1;
		char lastChar = memorySize.charAt(lastIndex);

		try {
			// Only k, m and g are known units, in either case. Any other letter leaves value at
			// -1. Example: "512m" gives 512 * 1024 * 1024 = 536870912.
			if (Character.isLetter(lastChar)) {
				final char unit = Character.toLowerCase(lastChar);
				if (unit == 'k') {
					value = getValue(memorySize.substring(0, lastIndex)) * 1024;
				}
				else if (unit == 'g') {
					value = getValue(memorySize.substring(0, lastIndex)) * 1024 * 1024 * 1024;
				}
				else if (unit == 'm') {
					value = getValue(memorySize.substring(0, lastIndex)) * 1024 * 1024;
				}
			}
			else {
				value = getValue(memorySize);
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		// Rejects -1 from an unknown unit and negative results from a negative number, including
		// scaled ones such as -1 * 1024.
		if (value < 0) {
			return -1;
		}
		return value;
	}

	/**
	 * Returns the Xmx value in bytes. If for any reason the methos failed -1 is
	 * returned
	 * 
	 * @return bytea-size as long, -1 if the bytes can not be determined
	 */
	public static final long getXmx() {
		// "-Xmx" wins, and "-mx" is used only when no "-Xmx" argument exists. Prefix matching
		// keeps "-mx" from matching "-Xmx".
		String argValue = getValueForVmProptery(SUN_VM_PROPERTY_MAX_HEAP);
		if (argValue == null) {
			argValue = getValueForVmProptery(VM_PROPERTY_MAX_HEAP);
		}
		if (argValue == null) {
			return -1;
		} else {
			return parseMemorySizeValue(argValue);
		}
	}

	/**
	 * Return value of a certain VM property, taken from the first VM input argument
	 * starting with "-" and the property name. A leading "=" is removed from the value.
	 * 
	 * @param propertytName
	 * @return value of the VM property, <code>null</code> if no argument starts
	 *         with the provided key
	 */
	public static final String getValueForVmProptery(String propertytName) {
		Collection<String> properties = getVmPropterties(propertytName);
		// Only the first matching argument, in input order, is used.
		if (properties.isEmpty()) {
			return null;
		}
		String property = properties.iterator().next();
		String vmProp = CommonUtils.DASH + propertytName;
		// Strips "-" plus the name. "-Xmx512m" yields "512m", and "-XX:ErrorFile=x" yields "x"
		// once the "=" is removed.
		String argValue = property.substring(vmProp.length());
		argValue = removeLeadingEqualChar(argValue);

		return argValue;
	}

	public static Collection<String> getInjectedAgents() {
		return getVmPropterties(AGENT_PATH_PREFIX);
	}
	
	public static final Collection<String> getVmPropterties(String propertytName) {
		String vmProp = CommonUtils.DASH + propertytName;
		final List<String> matchingArguments = new ArrayList<String>();
		for (String arg : runtimeMXBean.getInputArguments()) {
			// Plain prefix match, so a name also matches longer arguments that start with it, e.g.
			// "Xmx" matches "-Xmx2g".
			if (arg.startsWith(vmProp)) {
				matchingArguments.add(arg);
			}
		}
		return Collections.unmodifiableCollection(matchingArguments);
	}
	
	public final static boolean isDebugModeEnabled() {
		// Any argument starting with "-agentlib:jdwp" counts, whatever its options. An empty value
		// is still not null.
		return getValueForVmProptery(VM_PROPERTY_AGENTLIB_JDWP) != null;
	}

	private static String removeLeadingEqualChar(String propValue) {
		if (!propValue.isEmpty() && propValue.startsWith(CommonUtils.EQUAL)) {
			return propValue.substring(CommonUtils.EQUAL.length());
		}
		return propValue;
	}
}
