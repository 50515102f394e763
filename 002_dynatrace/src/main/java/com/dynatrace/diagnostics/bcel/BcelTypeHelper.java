package com.dynatrace.diagnostics.bcel;

import org.apache.bcel.generic.Type;

/**
 * Helpers over the BCEL type model.
 */
public final class BcelTypeHelper {

	private BcelTypeHelper() {
	}

	/**
	 * Turns a JVM type descriptor into the type name as written in source, for example
	 * "Ljava/lang/String;" into "java.lang.String" and "[I" into "int[]".
	 */
	public static String getTypeName(String signature) {
		return Type.getType(signature).toString();
	}
}
