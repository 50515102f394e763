package com.dynatrace.diagnostics.util;

/**
 * 
 * This class examines the objects in a null save manner. It provides the equals() operation to compare two different
 * objects which may be null. The contributeHashCode() methods are used in order to calculate a hash
 * code from values which may be null. <br>
 *
 *
 */
public class ObjectUtil {

	/**
	 * Hidden constructor.
	 */
	private ObjectUtil() {

	}

	/**
	 * Compares by using the equals() method. If one of the parameters is null the other object has also to be null to
	 * be equal.
	 *
	 * This method is used because objects are equal if they both are null without causing a NullPointerException.
	 *
	 * @param obj1
	 *            the first object
	 * @param obj2
	 *            the second object
	 * @return true, if both objects are <code>null</code> or if the objects equals each other. Otherwise, false will be
	 *         returned.
	 */
	public static <T1, T2> boolean equals(T1 obj1, T2 obj2) {
		// obj1's equals decides, so an asymmetric equals gives results that depend on argument
		// order. The separate type parameters let unrelated types be compared.
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	/**
	 * This method contributes the current object to a hash code calculation. A null object contributes 0.
	 *
	 * @param result
	 *            a primitive type of the current hash code.
	 * @param obj
	 *            the object to be added to the hash code calculation.
	 * @return the new hash code.
	 */
	public static int contributeHashCode(int result, Object obj) {
		final int prime = 31;
		// Same scheme as the usual generated hashCode. Starting from 1, a null contributes 31*1+0
		// = 31.
		return prime * result + ((obj == null) ? 0 : obj.hashCode());
	}

	/**
	 * This method contributes the current long to a hash code calculation.
	 *
	 * @param result
	 *            a primitive type of the current hash code.
	 * @param longValue
	 *            the long to be added to the hash code calculation.
	 * @return the new hash code.
	 */
	public static int contributeHashCode(int result, long longValue) {
		final int prime = 31;
		// Folds the high 32 bits onto the low 32, as Long.hashCode does; e.g. 1L<<32 contributes
		// 1.
		return prime * result + ((int) (longValue ^ (longValue >>> 32)));
	}

	/**
	 * This method contributes the current double to a hash code calculation.
	 *
	 * @param result
	 *            a primitive type of the current hash code.
	 * @param doubleValue
	 *            the double to be added to the hash code calculation.
	 * @return the new hash code.
	 */
	public static int contributeHashCode(int result, double doubleValue) {
		// Raw bits are hashed, so 0.0 and -0.0 differ while all NaNs collapse to one value,
		// matching Double.equals.
		return contributeHashCode(result, Double.doubleToLongBits(doubleValue));
	}
}
