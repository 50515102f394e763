package com.dynatrace.diagnostics.util.modern;

import java.io.Serializable;

/**
 * Clones an object graph through Java serialization.
 */
public final class SerialClone {

	private SerialClone() {
	}

	/**
	 * @see SerializationTools#deepCopy(Serializable)
	 */
	public static Object clone(Serializable object) {
		return SerializationTools.deepCopy(object);
	}
}
