package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import java.util.Arrays;

/**
 * A long array that equals another with the same elements, so a pool writes equal arrays once.
 */
public final class HashableLongArray {

	private final long[] array;

	private HashableLongArray(long[] array) {
		this.array = array;
	}

	public static HashableLongArray valueOf(long[] array) {
		return new HashableLongArray(array);
	}

	public long[] longArray() {
		return array;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HashableLongArray && Arrays.equals(array, ((HashableLongArray) obj).array);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(array);
	}
}
