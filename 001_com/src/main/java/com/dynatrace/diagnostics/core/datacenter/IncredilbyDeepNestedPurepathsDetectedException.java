/*
 * Package-private checked exception that carries no message or state of its own.
 */
package com.dynatrace.diagnostics.core.datacenter;

final class IncredilbyDeepNestedPurepathsDetectedException extends Exception {

	private static final long serialVersionUID = 1L;

	
}
