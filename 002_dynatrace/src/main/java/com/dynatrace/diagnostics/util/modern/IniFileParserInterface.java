package com.dynatrace.diagnostics.util.modern;

import java.util.Locale;
import java.util.Map;

/**
 * Reads and edits an ini file's settings: JVM memory sizes in MB, debug flags and plain key-value
 * parameters.
 */
public interface IniFileParserInterface {

	/**
	 * Returns the current Xmx setting
	 */
	public int getXmx();

	/**
	 * Set the new Xmx setting (in MB)
	 * @param xmxValueInMB
	 */
	public void setXmx(int xmxValueInMB);

	/**
	 * Returns the current Xms setting
	 */
	public int getXms();

	/**
	 * Set the new Xms setting (in MB)
	 * @param xmsValueInMB
	 */
	public void setXms(int xmsValueInMB);

	/**
	 * Returns the current MAX Perm Size setting
	 */
	public int getXXMaxPermSize();

	/**
	 * Set the new XX Max Perm Size setting (in MB)
	 * @param xxMaxPermSizeValueInMB
	 */
	public void setXXMaxPermSize(int xxMaxPermSizeValueInMB);

	/**
	 * Returns the current Perm Size setting
	 */
	public int getXXPermSize();

	/**
	 * Set the new XX Perm Size setting (in MB)
	 * @param xxPermSizeInMB
	 */
	public void setXXPermSize(int xxPermSizeInMB);

	/**
	 * set this only if not english !
	 * @param locale
	 */
	public void setLanguage(Locale locale);

	/**
	 * @return the String value found in the ini file for this key
	 * return null if the key was not found
	 */
	public String getStringValue(String key);

	/**
	 * Remove that "flag" if it exists.
	 * Return true if flag found
	 */
	public boolean deleteFlag(String str);

	/**
	 * @return true if an ini file has been found
	 */
	public boolean iniFileExists();

	/**
	 * Return all debug flags
	 * @return map with debug flags, flag name, value
	 */
	public Map<String, String> getDebugFlags();

	/**
	 * Set debug flags
	 * @param newDebugFlags flag name, value; if flag = null and value = null it will be deleted
	 */
	public void setDebugFlags(Map<String, String> newDebugFlags);

	/**
	 * Set specific key-value flag
	 * @param key flag name
	 * @param value flag value; if flag = null and value = null it will be deleted
	 */
	public void setParameter(String key, String value);

	/**
	 * Remove all Xmx and Xms settings
	 */
	public void removeXmxAndXmsSettings() ;

	public String getParameter(String idIsJCEProviderRegistrationNecessaryFlag);
}
