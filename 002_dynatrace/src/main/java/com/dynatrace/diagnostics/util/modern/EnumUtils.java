package com.dynatrace.diagnostics.util.modern;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A series of utility methods which should have existed in {@link EnumSet} or {@link Enum}
 * 
 */
public class EnumUtils {
	/**
	 * Special value for EnumSet string representation, which means EnumSet with all allowed values
	 */
	private static final String ALL_CONSTANTS = "all";

	/**
	 * Separator between values in string representation, which used when converting all values in the EnumSet to a String
	 */
	private static final String SEPARATOR = ",";

	/**
	 * Returns an EnumSet, which contains all enum constants values from given <code>String</code> representation
	 * of that EnumSet. If string representation of that EnumSet contains value in <a href=" {@link #ALL_CONSTANTS}">special format</a>
	 * the result EnumSet will contain all allowed values
	 * @see EnumSet
	 * @param enumType - Class type of an enum
	 * @param elements - String value which contains all values in the enum sets
	 * @return EnumSet
	 * @throws EnumConstantNotPresentException if one of the enum values is not present in the given enum type
	 */
	public static <E extends Enum<E>> EnumSet<E> fromString(Class<E> enumType, String elements) throws EnumConstantNotPresentException {
		// A null string yields null, not an empty set, so callers must handle both.
		if (elements == null) return null;

		// Only the whole string "all", after trimming, selects every constant. The match is
		// case-sensitive, and "all" inside a list such as "all,A" is looked up as a constant name.
		if (elements.trim().equals(ALL_CONSTANTS)) {
			return EnumSet.allOf(enumType);
		} else {
			// String.split drops trailing empty parts, so "A,B," gives two names. An empty string
			// gives one empty part, which is skipped below.
			return fromStringArray(enumType, elements.split(SEPARATOR));
		}
	}



	/**
	 * Returns an EnumSet with all elements contained in given array
	 * @see EnumSet
	 * @param enumType - Class type of an enum
	 * @param elements - String array with enum values
	 * @return EnumSet
	 * @throws EnumConstantNotPresentException if one of the enum values is not present in the given enum type
	 */
	public static <E extends Enum<E>> EnumSet<E> fromStringArray(Class<E> enumType, String [] elements) throws EnumConstantNotPresentException {
		EnumSet<E> result = EnumSet.noneOf(enumType);

		for (String element : elements) {
			// Blank entries are skipped and duplicates collapse in the set, so " A, ,A" gives {A}.
			element = element.trim();
			if (!(element.isEmpty())) {
				// One unknown name aborts the whole call, and no partial set is returned.
				result.add(EnumUtils.getEnumConstant(enumType, element));
			}
		}

		return result;
	}



	/**
	 * <p>
	 * Get enum value of the given enum class by enum name.
	 * </p>
	 * Note: this is helperfunction for Enum.valueOf(Class<T> enumType, String name), but it has an exception compatible with ordinal function
	 * 
	 * @param enumType
	 *        class type of an enum
	 * @param name
	 *        enum name
	 * @return enum value
	 * @throws EnumConstantNotPresentException
	 *         thrown when no enum constant exists for enum name
	 */
	public static <E extends Enum<E>> E getEnumConstant(Class<E> enumType, String name)
			throws EnumConstantNotPresentException {

		// Names are case-sensitive. A null name makes Enum.valueOf throw NullPointerException,
		// which is not converted here.
		try {
			return Enum.valueOf(enumType, name);
		} catch (IllegalArgumentException e) {
			throw new EnumConstantNotPresentException(enumType, name);
		}
	}



	/**
	 * <p>
	 * Get enum value of the given enum class by enum ordinal.
	 * </p>
	 * Note: this is helperfunction for enum.ordinal(), but it has an exception compatible with Enum.valueOf(Class<T> enumType, String name)
	 * 
	 * @param enumType
	 *        class type of an enum
	 * @param ordinal
	 *        enum ordinal
	 * @return enum value
	 * @throws EnumConstantNotPresentException
	 *         thrown when no enum constant exists for enum ordinal
	 */
	public static <E extends Enum<E>> E fromOrdinal(Class<E> enumType, int ordinal) throws EnumConstantNotPresentException {
		try {
			// getEnumConstants returns null when the class is not an enum type.
			E[] values = enumType.getEnumConstants();

			if (values == null) {
				throw new EnumConstantNotPresentException(enumType, "no enum type");
			}

			// Valid ordinals run from 0 to length - 1: an enum with three constants accepts 0, 1
			// and 2.
			if (ordinal < 0 || ordinal >= values.length) {
				throw new EnumConstantNotPresentException(enumType, "ordinal " + ordinal);
			}

			return values[ordinal];
		} catch (IllegalArgumentException e) {
			throw new EnumConstantNotPresentException(enumType, "ordinal " + ordinal);
		}
	}



	public static <E extends Enum<E>> String[] getApprovedNames(Class<E> enumClass) {
		return getNames(enumClass, true);
	}



	public static <E extends Enum<E>> String[] getNames(Class<E> enumClass) {
		return getNames(enumClass, false);
	}



	/**
	 * Names keep declaration order. A class that is not an enum yields null rather than an empty
	 * array.
	 */
	private static <E extends Enum<E>> String[] getNames(Class<E> enumClass, boolean excludeDeprecated) {
		E[] enumConstants = enumClass.getEnumConstants();
		if (enumConstants == null) return null;

		List<String> names = new ArrayList<String>(enumConstants.length);

		for (int i = 0; i < enumConstants.length; ++i) {
			E enumConstant = enumConstants[i];
			if (excludeDeprecated && isEnumConstantDeprecated(enumConstant)) continue;

			names.add(enumConstant.name());
		}

		return names.toArray(new String[names.size()]);
	}



	public static <E extends Enum<E>> boolean isEnumConstantDeprecated(E enumConstant) {
		// getDeclaringClass is used rather than getClass because a constant with its own body is
		// an anonymous subclass, which does not declare the constant's field.
		Class<E> enumClass = enumConstant.getDeclaringClass();

		try {
			// Each constant is a public static field of its enum, named after the constant.
			// @Deprecated is kept at runtime, so the annotation is visible here.
			Field field = enumClass.getField(enumConstant.name());
			return field.getAnnotation(Deprecated.class) != null;
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("Cannot get field for enum constant: " + enumConstant.name(), e);
		}
	}
}
