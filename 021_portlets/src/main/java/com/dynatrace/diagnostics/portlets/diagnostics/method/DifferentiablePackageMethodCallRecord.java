/*
 * Gives package-level aggregate rows the same behavior as class-level ones, reporting the package
 * name as both class and method name, with no state or overrides of its own.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * class to augment method records aggregated by package
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiablePackageMethodCallRecord extends DifferentiableClassMethodCallRecord
{

	/**
	 * @param packageName
	 */
	public DifferentiablePackageMethodCallRecord(DifferentiableMethodCallRecord mc, String packageName)
	{
		super(mc, packageName);
	}

}
