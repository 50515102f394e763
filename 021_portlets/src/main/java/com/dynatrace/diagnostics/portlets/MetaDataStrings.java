/*
 * Holds a shared string constant that names the methods tree.
 */
package com.dynatrace.diagnostics.portlets;

public interface MetaDataStrings {
	public static final String METHODS_TREE_NAME = "Methods";


}
