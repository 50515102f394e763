/*
 * Estimates the bytes taken by an object graph by walking it with reflection and adding fixed
 * sizes: 4 per reference, 1 to 8 per primitive and 8 per object header, with padding to multiples
 * of 8. A visited identity set makes each object count once and lets cycles end, and objects of
 * listed classes are skipped. Each static entry point builds a fresh calculator that holds the
 * running result and visited set for one walk. Any exception is wrapped together with the partial
 * result reached so far.
 */
package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.util.collections.IdentityHashSet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class calculates the dynamic memory size of an object and it's reachable child objects through Reflection.  
 */

public class ReflectiveDynamicSizeCalculator {

	public static class ReflectiveDynamicSizeCalculationException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Holds the totals accumulated up to the failure, so callers can still read a partial
		 * size.
		 */
		private ReflectiveDynamicSizeResult untilResult;

		public ReflectiveDynamicSizeCalculationException(Throwable cause, ReflectiveDynamicSizeResult untilResult) {
			super(cause);
			this.untilResult = untilResult;
		}

		public ReflectiveDynamicSizeResult getUntilResult() {
			return untilResult;
		}
	}

	public static class ReflectiveDynamicSizeResult {
		// Size in bytes
		public long size;
		/**
		 * Counts visited objects plus one per non-static enum-typed field; calculationTime is in
		 * milliseconds.
		 */
		public long reachableObjectCount;
		public long calculationTime;
	}

	public static class ReflectiveDynamicSizeFieldResult extends ReflectiveDynamicSizeResult {
		public Field field;
	}

	private ReflectiveDynamicSizeResult result;
	private IdentityHashSet<Object> reachableObjects;

	private Set<Class<?>> classesToIgnore;

	// var-args allows arrays AND individual parameters
	public static ReflectiveDynamicSizeResult calculateDynamicSize(Object object)
			throws ReflectiveDynamicSizeCalculationException {
		return calculateDynamicSize(object, (Class<?>[]) null);
	}

	public static ReflectiveDynamicSizeResult calculateDynamicSize(Object object, Class<?>... classesToIgnore)
			throws ReflectiveDynamicSizeCalculationException {
		return new ReflectiveDynamicSizeCalculator(classesToIgnore).calcDynSize(object);
	}

	public static void calculateDynamicSize(Object object, ReflectiveDynamicSizeResult result)
			throws ReflectiveDynamicSizeCalculationException {
		calculateDynamicSize(object, result, (Class<?>[]) null);
	}

	public static void calculateDynamicSize(Object object, ReflectiveDynamicSizeResult result,
			Class<?>... classesToIgnore) throws ReflectiveDynamicSizeCalculationException {
		new ReflectiveDynamicSizeCalculator(classesToIgnore).calcDynSize(object, result);
	}

	public static List<ReflectiveDynamicSizeFieldResult> calculateDynamicSizeOfFields(Object object)
			throws ReflectiveDynamicSizeCalculationException {
		return new ReflectiveDynamicSizeCalculator().calcDynSizeOfFields(object);
	}

	private ReflectiveDynamicSizeCalculator() {
		this((Class<?>[]) null);
	}

	/**
	 * A null or empty list leaves classesToIgnore null, which the recursion checks for. Matching
	 * uses the exact runtime class, so subclasses of a listed class are still measured.
	 */
	private ReflectiveDynamicSizeCalculator(Class<?>... classesToIgnore) {
		if (classesToIgnore != null && classesToIgnore.length > 0) {
			this.classesToIgnore = new HashSet<Class<?>>();
			this.classesToIgnore.addAll(Arrays.asList(classesToIgnore));
		}
	}

	private void calcDynSize(Object object, ReflectiveDynamicSizeResult result)
			throws ReflectiveDynamicSizeCalculationException {
		try {
			// Resets size and count but reuses the caller's object; a new visited set is made on
			// every call.
			this.result = result;

			this.result.size = 0;
			this.result.reachableObjectCount = 0;

			long start = System.currentTimeMillis();

			this.reachableObjects = new IdentityHashSet<Object>();

			calcDynSizeRecursive(object);

			result.calculationTime = System.currentTimeMillis() - start;
		} catch (Exception e) {
			throw new ReflectiveDynamicSizeCalculationException(e, result);
		}
	}

	private ReflectiveDynamicSizeResult calcDynSize(Object object) throws ReflectiveDynamicSizeCalculationException {
		calcDynSize(object, new ReflectiveDynamicSizeResult());
		return result;
	}

	/**
	 * Lists every declared field of the class and its superclasses, static ones included, and
	 * measures each non-null value separately. Each measurement starts a fresh visited set, so an
	 * object reachable from two fields counts in both results, and null fields keep zero.
	 */
	private List<ReflectiveDynamicSizeFieldResult> calcDynSizeOfFields(Object object)
			throws ReflectiveDynamicSizeCalculationException {
		try {
			List<ReflectiveDynamicSizeFieldResult> result = new ArrayList<ReflectiveDynamicSizeCalculator.ReflectiveDynamicSizeFieldResult>();

			List<Field> allFields = getAllFields(object);

			ReflectiveDynamicSizeFieldResult fieldResult;
			for (Field field : allFields) {
				fieldResult = new ReflectiveDynamicSizeFieldResult();
				result.add(fieldResult);

				fieldResult.field = field;

				checkAccessible(field);

				Object o = field.get(object);
				if (o != null) {
					calcDynSize(o, fieldResult);
				}
			}

			return result;
		} catch (Exception e) {
			throw new ReflectiveDynamicSizeCalculationException(e, this.result);
		}
	}

	private void calcDynSizeRecursive(Object o) throws IllegalArgumentException, IllegalAccessException {
		// we only calculate new objects; every child object of 'o' anyway has been reached by a previous call
		if (reachableObjects.contains(o) || (classesToIgnore != null && classesToIgnore.contains(o.getClass()))) {
			return;
		}

		this.result.reachableObjectCount++;

		// add the object to the reached objects and calculate the child sizes
		this.reachableObjects.add(o);

		// 4 Bytes for an array
		// 4 Bytes array-length
		// 8 Bytes array header object
		if (o.getClass().isArray()) {
			// Example: an int[3] adds 4 here plus alignTo8(8 + 3 * 4 = 20) = 24, so 28 for the
			// array; that sum is not padded again.
			this.result.size += 4;
			Class<?> arrayElementType = o.getClass().getComponentType();
			if (arrayElementType.isPrimitive()) {
				this.result.size += alignTo8(handlePrimitiveArray(arrayElementType, o));
			} else {
				Object[] objectArray = (Object[]) o;

				/*
				 * Calculate: 4 bytes per element + 8 bytes for the array header.
				 * Note: As the array could be empty, the + 8 bytes must be added here. (alignment will be done
				 * after the elements have been handled)
				 */
				this.result.size += (4 * objectArray.length) + 8;

				// Elements are measured into the same running total before padding, so the
				// alignment applies to the whole accumulated size, not to this array alone.
				for (Object element : objectArray) {
					if (element == null) {
						continue;
					}

					calcDynSizeRecursive(element);
				}
				// this size should be 8 byte aligned!
				result.size = alignTo8(result.size);
			}
			return;
		}

		List<Field> allFields = getAllFields(o);

		for (Field field : allFields) {
			Class<?> fieldType = field.getType();

			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}

			// Enum-typed fields count as reachable but add no bytes, not even the 4-byte
			// reference, and their value is not visited.
			if (fieldType.isEnum()) {
				// There should be just the enum-object given back again, no difference in size to increment
				this.result.reachableObjectCount++;
				continue;
			}

			if (fieldType.isPrimitive()) {
				this.result.size += handlePrimitive(fieldType);
			} else {
				// the size of this field alone is 4 bytes (one pointer)
				this.result.size += 4;

				checkAccessible(field);

				Object object = field.get(o);

				if (object == null) {
					continue;
				}

				// The visited set stops the walk at objects already counted, so shared or cyclic
				// references add only their 4-byte pointer here.
				calcDynSizeRecursive(object);
			}
		}

		// size of empty object is equal 8 byte
		this.result.size += 8;

		// As with arrays, the padding applies to the running total: starting from 0, an object
		// with one int and one null reference gives 4 + 4 + 8 = 16.
		this.result.size = alignTo8(this.result.size);
	}

	/**
	 * Returns the bytes per primitive field; boolean and byte fall through to the default of 1.
	 */
	private int handlePrimitive(Class<?> type) {
		int primitiveTypeSize = 1;
		if ((type == char.class) || (type == short.class)) {
			primitiveTypeSize = 2;
		} else if ((type == int.class) || (type == float.class)) {
			primitiveTypeSize = 4;
		} else if ((type == long.class) || (type == double.class)) {
			primitiveTypeSize = 8;
		}

		return primitiveTypeSize;
	}

	/**
	 * Returns 8 header bytes plus element size times length; the caller adds a separate 4 bytes
	 * and pads the sum.
	 */
	private long handlePrimitiveArray(Class<?> componentType, Object array) {
		int arrayLenth = 0;
		int primitiveTypeSize = 0;

		if (componentType == boolean.class) {
			primitiveTypeSize = 1;
			arrayLenth = ((boolean[]) array).length;
		} else if (componentType == char.class) {
			primitiveTypeSize = 2;
			arrayLenth = ((char[]) array).length;
		} else if (componentType == byte.class) {
			primitiveTypeSize = 1;
			arrayLenth = ((byte[]) array).length;
		} else if (componentType == short.class) {
			primitiveTypeSize = 2;
			arrayLenth = ((short[]) array).length;
		} else if (componentType == int.class) {
			primitiveTypeSize = 4;
			arrayLenth = ((int[]) array).length;
		} else if (componentType == long.class) {
			primitiveTypeSize = 8;
			arrayLenth = ((long[]) array).length;
		} else if (componentType == float.class) {
			primitiveTypeSize = 4;
			arrayLenth = ((float[]) array).length;
		} else if (componentType == double.class) {
			primitiveTypeSize = 8;
			arrayLenth = ((double[]) array).length;
		}

		// 8 bytes header for every array
		return 8 + (primitiveTypeSize * arrayLenth);
	}

	/**
	 * Rounds up to the next multiple of 8: 13 becomes 21, then clearing the low three bits gives
	 * 16. Multiples of 8 are left unchanged.
	 */
	private long alignTo8(long value) {
		if ((value & 7) != 0) {
			value += 8;
			value &= ~7;
		}

		return value;
	}

	/**
	 * setAccessible can throw when access is refused; the exception reaches the calling try block
	 * and is wrapped with the partial result.
	 */
	private void checkAccessible(Field field) {
		if (!field.isAccessible()) {
			field.setAccessible(true);
		}
	}

	/**
	 * Walks from the runtime class up to Object, so inherited private fields are included. Static
	 * fields are returned too, and only the recursion filters them out.
	 */
	private List<Field> getAllFields(Object o) {
		List<Field> fields = new ArrayList<Field>();
		Class<?> clazz = o.getClass();
		while (clazz != null) {
			Collections.addAll(fields, clazz.getDeclaredFields());

			clazz = clazz.getSuperclass();
		}
		return fields;
	}

}
