package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import java.util.Arrays;

/**
 * An int array that equals another with the same elements, so a pool writes equal arrays once.
 */
public final class HashableIntegerArray {

	private final int[] array;

	private HashableIntegerArray(int[] array) {
		this.array = array;
	}

	public static HashableIntegerArray valueOf(int[] array) {
		return new HashableIntegerArray(array);
	}

	public int[] intArray() {
		return array;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HashableIntegerArray && Arrays.equals(array, ((HashableIntegerArray) obj).array);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(array);
	}
}
