package com.dynatrace.diagnostics.core.analytics.puremodel;

/**
 * Tuple with value equality. The hash is computed once in the constructor, so values must not
 * change their own hash afterwards or map lookups fail.
 */
public class ImmutableTuple<T1, T2> {
	
	private final T1 value1;
	
	private final T2 value2;
	
	private final int hash;
	
	/**
	 * Creates a new instance of this class.
	 * @param value1 The first part of the tuple
	 * @param value2 The second part of the tuple
	 */
	public ImmutableTuple(T1 value1, T2 value2) {
		this.value1 = value1;
		this.value2 = value2;
		hash = computeHash();
	}

	/**
	 * Returns the first part of the tuple.
	 * @return the first part of the tuple
	 */
	public T1 getValue1() {
		return value1;
	}

	/**
	 * Returns the second part of the tuple.
	 * @return the second part of the tuple
	 */
	public T2 getValue2() {
		return value2;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a plain tuple with the same
		// values.
		if (getClass() != obj.getClass())
			return false;
		ImmutableTuple<?, ?> other = (ImmutableTuple<?, ?>) obj;
		if (value1 == null) {
			if (other.value1 != null)
				return false;
		} else if (!value1.equals(other.value1))
			return false;
		if (value2 == null) {
			if (other.value2 != null)
				return false;
		} else if (!value2.equals(other.value2))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ImmutableTuple [value1=" + value1 + ", value2=" + value2 + "]";
	}

	private int computeHash() {
		final int prime = 31;
		int result = 1;
		// For example, two null values give 31 * (31 * 1 + 0) + 0 = 961.
		result = prime * result + ((value1 == null) ? 0 : value1.hashCode());
		result = prime * result + ((value2 == null) ? 0 : value2.hashCode());
		return result;
	}
}
