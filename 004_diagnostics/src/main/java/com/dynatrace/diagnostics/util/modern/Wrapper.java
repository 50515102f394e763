package com.dynatrace.diagnostics.util.modern;

/**
 * Mutable pair. Equality and the hash code depend on both fields, and both must be non-null
 * because they are dereferenced.
 */
public class Wrapper<First, Second> {
	private First first;
	private Second second;
	/**
	 * 0 means "not computed yet". The value is filled lazily by hashCode().
	 */
	private int hash;

	public Wrapper() {
	}

	public Wrapper(First input, Second output) {
		first = input;
		second = output;
	}

	public static <F, S> Wrapper<F, S> newInstance(F first, S second) {
		return new Wrapper<F, S>(first, second);
	}

	/**
	 * Changing the values while the wrapper is a key in a hash collection makes that key
	 * unfindable.
	 */
	public void setValues(First first, Second second) {
		this.first = first;
		this.second = second;

		hash = 0; // lazy hashCode() init will set the correct value later
	}

	/**
	 * Returns whether this pair is equal to the given object.
	 *
	 * @param a_obj the object to compare
	 *
	 * @return true, if the given object is a wrapper with equal first and second values, false otherwise.
	 */
	public boolean equals(Object a_obj) {
		if (a_obj == null) {
			return false;
		}

		if (!(a_obj instanceof Wrapper)) {
			return false;
		}

		return first.equals(((Wrapper) a_obj).first) &&
			   second.equals(((Wrapper) a_obj).second);
	}

	public int hashCode() {
		if (hash == 0){
			hash = first.hashCode();
			// Example: first hash 1 and second hash 2 give 1 * 31 + 2 = 33.
			hash = hash * 31 + second.hashCode();
		}
		return hash;
	}

    public String toString() {
        return getFirst() + " / " + getSecond();
    }

	public First getFirst() {
		return first;
	}

	public Second getSecond() {
		return second;
	}

	/**
	 * Clones the data of this wrapper.
	 *
	 * @return the clone of this wrapper
	 */
	public Wrapper<First, Second> clone() {
		// Shallow copy: the clone shares the same first and second objects.
		return WRAP(first, second);
	}

	/**
	 * Alias for constructor
	 *
	 * @param first the first value
	 * @param second the second value
	 * @return a new wrapper holding both values
	 */
	public static <F, S> Wrapper<F, S> WRAP(F first, S second) {
		return new Wrapper<F, S>(first, second);
	}
}
