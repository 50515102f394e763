package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Mutable wrapper class for long values.
 */
@SerializedBy("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
public class LongWrapper implements Comparable<LongWrapper> {

	/**
	 * Value.
	 */
	protected long value = 0;

	/**
	 * Constructor.
	 * 
	 * @param value value.
	 */
	public LongWrapper(long value) {
		this.value = value;
	}

	/**
	 * Retrieve the long value of this object.
	 * 
	 * @return long value.
	 */
	public long getValue() {
		return value;
	}

	/**
	 * Increment the contained long value by <code>1</code>.
	 */
	public void inc() {
		// Long.MAX_VALUE wraps to Long.MIN_VALUE, as with dec in the opposite direction.
		value++;
	}

	/**
	 * Decrement the contained long value by <code>1</code>.
	 */
	public void dec() {
		value--;
	}

	/**
	 * Add a long to the long value of this object. <p>
	 * <p>
	 * Note that this method does not perform verification for overflows!
	 *
	 * @param value a long to add.
	 */
	public void addLong(long value) {
		this.value += value;
	}

	/**
	 * Subtract a long from the long value of this object.
	 *
	 * @param value a long to subtract.
	 */
	public void subLong(long value) {
		this.value -= value;
	}

	/**
	 * Add an integer to the long value of this object. <p>
	 * <p>
	 * Note that this method does not perform verification for overflow!
	 *
	 * @param value an integer to add.
	 */
	public void addInt(int value) {
		// The int is widened to long before adding, so only the long sum can overflow.
		this.value += value;
	}

	/**
	 * Subtract an integer from the long value of this object.
	 *
	 * @param value an integer to subtract.
	 */
	public void subInt(int value) {
		this.value -= value;
	}

	/**
	 * Returns the long value as a byte value (if fitting). <p>
	 * <p>
	 * Will throw an {@link java.lang.UnsupportedOperationException} if the long value exceeds the range of a signed byte value.
	 *
	 * @return long as byte.
	 */
	public byte asByte() {
		if (value > 127 || value < -128) {
			throw new UnsupportedOperationException("Unable to return value " + value + " as byte, as the value exceeds the range of the type int.");
		}
		return (byte) getValue();
	}

	/**
	 * Returns the long value as a short value (if fitting). <p>
	 * <p>
	 * Will throw an {@link java.lang.UnsupportedOperationException} if the long value exceeds the range of a signed short value.
	 *
	 * @return long as short.
	 */
	public short asShort() {
		if (value > 32767 || value < -32768) {
			throw new UnsupportedOperationException("Unable to return value " + value + " as short, as the value exceeds the range of the type int.");
		}
		return (short) getValue();
	}

	/**
	 * Returns the long value as an integer value (if fitting). <p>
	 * <p>
	 * Will throw an {@link java.lang.UnsupportedOperationException} if the long value exceeds the range of a signed 32-bit integer value.
	 *
	 * @return long as int.
	 */
	public int asInt() {
		if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
			throw new UnsupportedOperationException("Unable to return value " + value + " as int, as the value exceeds the range of the type int.");
		}
		return (int) getValue();
	}

	/**
	 * Set the byte value to the long value.
	 *
	 * @param value the byte this long value is to correspond to.
	 */
	public void setByte(byte value) {
		// The value is sign-extended: setByte((byte) -1) stores -1.
		this.value = value;
	}

	/**
	 * Set the short value to the long value.
	 *
	 * @param value the short this long value is to correspond to.
	 */
	public void setShort(short value) {
		this.value = value;
	}

	/**
	 * Set the 32 bit integer value to the long value.
	 *
	 * @param value the 32 bit integer this long value is to correspond to.
	 */
	public void setInt(int value) {
		this.value = value;
	}

	public long asLong() {
		return getValue();
	}

	/**
	 * Sets the long value.
	 *
	 * @param value the new long value
	 */
	public void setLong(long value) {
		this.value = value;
	}

	/**
	 * Same ordering as Long.compare. A null argument throws NullPointerException.
	 */
	@Override
	public int compareTo(LongWrapper o) {
		long thisVal = this.value;
		long anotherVal = o.value;
		return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
	}

	@Override
	public int hashCode() {
		// Same formula as Long.hashCode, so equal values hash alike. Because the value is mutable,
		// changing it while the object is in a hash or sorted collection breaks lookups.
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LongWrapper))
			return false;

		return this.value == ((LongWrapper) o).value;
	}
}
