package com.dynatrace.diagnostics.core.analytics;

import java.util.Arrays;

/**
 * Map keys made of several parts. A key is filled in place by {@code with}, so one instance can be
 * reused for lookups; a key stored in a map must not be filled again.
 */
public final class GenericKeyProvider {

	private GenericKeyProvider() {
	}

	/**
	 * Key of object parts; parts are compared with equals, arrays by their elements.
	 */
	public static final class GenericKey {

		private Object[] parts = new Object[0];

		public GenericKey with(Object... parts) {
			this.parts = parts;
			return this;
		}

		public GenericKey withArray(Object[] parts) {
			this.parts = parts == null ? new Object[0] : parts;
			return this;
		}

		@Override
		public int hashCode() {
			return Arrays.deepHashCode(parts);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof GenericKey && Arrays.deepEquals(parts, ((GenericKey) obj).parts);
		}

		@Override
		public String toString() {
			return Arrays.deepToString(parts);
		}
	}

	/**
	 * Key of int parts.
	 */
	public static final class IntKey {

		private int[] parts = new int[0];

		public IntKey with(int... parts) {
			this.parts = parts;
			return this;
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(parts);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof IntKey && Arrays.equals(parts, ((IntKey) obj).parts);
		}

		@Override
		public String toString() {
			return Arrays.toString(parts);
		}
	}
}
