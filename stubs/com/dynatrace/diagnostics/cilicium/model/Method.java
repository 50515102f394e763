/*
 * Part of the stand-in for the .NET assembly reader (see Module): a method of an assembly. The
 * stand-in reads no assembly, so no method is ever made.
 */
package com.dynatrace.diagnostics.cilicium.model;

public interface Method {

	String getName();
}
