package com.dynatrace.diagnostics.codelink;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's texts, read from stringresources.properties beside this class.
 */
public class StringResources extends NLS {

	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.codelink.stringresources";

	public static String javaproject_properties_page1_enableChk;

	static {
		NLS.initializeMessages(BUNDLE_NAME, StringResources.class);
	}
}
