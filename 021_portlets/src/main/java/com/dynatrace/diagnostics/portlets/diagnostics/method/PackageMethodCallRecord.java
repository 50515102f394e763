package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * A package level implementation of the {@link MethodCallRecord}, built on the class level aggregation of
 * {@link ClassMethodCallRecord}.
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PackageMethodCallRecord extends ClassMethodCallRecord {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of the {@link PackageMethodCallRecord} for the data of the given {@link MethodCallRecord}
	 * and the given package.
	 *
	 * @param methodCallRecord
	 *            The {@link MethodCallRecord} containing the unaggregated data.
	 * @param packageName
	 *            The package to aggregate the data for.
	 */
	public PackageMethodCallRecord(MethodCallRecord methodCallRecord, String packageName) {
		// This type adds no state or behaviour of its own; all aggregation is done by the
		// class-level parent, which receives the package name as its grouping argument.
		super(methodCallRecord, packageName);
	}
}
