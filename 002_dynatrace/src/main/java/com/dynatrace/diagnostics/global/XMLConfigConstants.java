/*
 * Shared string names for the root element, the version values, and the plugin and extension
 * elements with their id and point attributes.
 */
package com.dynatrace.diagnostics.global;

/**
 * Constants for the structure of the XML configuration file
 */
public class XMLConfigConstants {
	
	public static final String ELEMENT_ROOT = "dynatrace";
	
	public static final String VERSION_21 = "2.1";
	public static final String VERSION_20 = "2.0";
	public static final String VERSION_10 = "1.0";
	
	public static final String ELEMENT_PLUGIN = "plugin";
	public static final String ELEMENT_EXTENSION = "extension";
	public static final String ATTRIBUTE_EXTENSION_ID = "id";
	public static final String ATTRIBUTE_EXTENSION_POINT = "point";
	
}
