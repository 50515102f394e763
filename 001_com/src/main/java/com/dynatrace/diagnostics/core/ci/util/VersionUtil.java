package com.dynatrace.diagnostics.core.ci.util;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class VersionUtil. <br/> <br/>
 * 
 * Utility class for manipulation of CI and units versions.
 *  
 * 
 */
public final class VersionUtil {

	/**
	 * Placeholder for blank fields. VersionedRecordUtil.checkVersion treats a filter value equal
	 * to it as matching a blank attribute.
	 */
	public static final String VERSION_NULL_SPECIAL_CHAR = "-";

	public static final String VERSION_FIELD_SEPARATOR = ".";

	private VersionUtil(){
		// utility class
	}

	/**
	 * Gets the string version representation for version numbers. Some of the numbers can also be null. For this numbers
	 * are used a special character.
	 * 
	 * @param vMajor
	 *            The major number.
	 * @param vMinor
	 *            The minor number.
	 * @param vRev
	 *            The revision number.
	 * @param vBuild
	 *            The build number.
	 * 
	 * @return The version string.
	 */
	public static String getVersionString(String vMajor, String vMinor, String vRev, String vBuild){
		return getVersionString(vMajor, vMinor, vRev, vBuild, null);
	}

	/**
	 * Gets the string version representation for version numbers <br/>. Some of the numbers can also be null. For this
	 * numbers are used a special character.
	 * 
	 * @param vMajor
	 *            The major number.
	 * @param vMinor
	 *            The minor number.
	 * @param vRev
	 *            The revision number.
	 * @param vBuild
	 *            The build number.
	 * @param vMilestone
	 *            The milestone.
	 * @return The version string.
	 */
	public static String getVersionString(String vMajor, String vMinor, String vRev, String vBuild, String vMilestone){
		// Always emits four dot-separated fields, so "7", "", null, "42" becomes "7.-.-.42".
		StringBuilder sb = new StringBuilder();
		sb.append(specialCharIfVersionBlank(vMajor));
		sb.append(VERSION_FIELD_SEPARATOR);
		sb.append(specialCharIfVersionBlank(vMinor));
		sb.append(VERSION_FIELD_SEPARATOR);
		sb.append(specialCharIfVersionBlank(vRev));
		sb.append(VERSION_FIELD_SEPARATOR);
		sb.append(specialCharIfVersionBlank(vBuild));
		
		// A blank milestone leaves the plain string. Otherwise the pattern gets the core version
		// as argument 0 and the milestone as argument 1.
		if (StringUtils.isBlank(vMilestone)) {
			return sb.toString();
		}
		return MessageFormat.format(Messages.VersionUtil_VERSION_MILESTONE, sb.toString(), vMilestone);
	}

	/**
	 * Can also be applied on {@link VersionedRecordInterface} field.
	 * 
	 * @param numberStr
	 *            The version string element.
	 * @return The special character if the element is blank, else the element.
	 */
	public static String specialCharIfVersionBlank(String numberStr){
		// Whitespace-only counts as blank, the same as null and empty.
		return StringUtils.isBlank(numberStr) ? VERSION_NULL_SPECIAL_CHAR : numberStr;
	}

}
