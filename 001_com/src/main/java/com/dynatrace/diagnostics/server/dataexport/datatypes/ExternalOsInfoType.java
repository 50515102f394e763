/*
 * The two kinds an OS info entry can be: family or version.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public enum ExternalOsInfoType {
	FAMILY, VERSION
}
