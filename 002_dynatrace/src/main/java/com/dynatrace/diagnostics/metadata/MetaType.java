package com.dynatrace.diagnostics.metadata;

import java.io.Serializable;

/**
 * The type of a method argument or return value: a base type, and for object and array types
 * the class name.
 */
public final class MetaType implements Serializable {

	public enum BaseType {
		voidType("void"),
		booleanType("boolean"),
		charType("char"),
		byteType("byte"),
		shortType("short"),
		intType("int"),
		longType("long"),
		floatType("float"),
		doubleType("double"),
		objectType(null),
		arrayType(null),
		// .NET kinds without a Java counterpart; like object types they are named by their class name
		referenceType(null),
		addressType(null),
		ubyteType(null),
		ushortType(null),
		uintType(null),
		ulongType(null),
		decimalType(null);

		private final String asString;

		private BaseType(String asString) {
			this.asString = asString;
		}

		/** the display name of a primitive type, null for object and array types */
		public String getAsString() {
			return asString;
		}

		public static BaseType getBaseTypeAt(int index) {
			return values()[index];
		}
	}

	public static final MetaType voidType = new MetaType(BaseType.voidType, null);
	public static final MetaType booleanType = new MetaType(BaseType.booleanType, null);
	public static final MetaType charType = new MetaType(BaseType.charType, null);
	public static final MetaType byteType = new MetaType(BaseType.byteType, null);
	public static final MetaType shortType = new MetaType(BaseType.shortType, null);
	public static final MetaType intType = new MetaType(BaseType.intType, null);
	public static final MetaType longType = new MetaType(BaseType.longType, null);
	public static final MetaType floatType = new MetaType(BaseType.floatType, null);
	public static final MetaType doubleType = new MetaType(BaseType.doubleType, null);

	public static final MetaType stringMetaType = new MetaType(BaseType.objectType, "java.lang.String");
	public static final MetaType objectType = new MetaType(BaseType.objectType, "java.lang.Object");
	public static final MetaType classType = new MetaType(BaseType.objectType, "java.lang.Class");

	private static final MetaType[] PRIMITIVES = { voidType, booleanType, charType, byteType, shortType, intType,
			longType, floatType, doubleType };

	private final BaseType baseType;
	private final String className;

	private MetaType(BaseType baseType, String className) {
		this.baseType = baseType;
		this.className = className;
	}

	/**
	 * Returns the shared instance for a primitive base type, else a new type of the given class.
	 */
	public static MetaType newMetaType(BaseType baseType, String className) {
		if (baseType.getAsString() != null) {
			return PRIMITIVES[baseType.ordinal()];
		}
		return new MetaType(baseType, className);
	}

	public BaseType getBaseType() {
		return baseType;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public String toString() {
		String s = baseType.getAsString();
		return s != null ? s : className;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MetaType)) {
			return false;
		}
		MetaType other = (MetaType) o;
		return baseType == other.baseType
				&& (className == null ? other.className == null : className.equals(other.className));
	}

	@Override
	public int hashCode() {
		return 31 * baseType.hashCode() + (className == null ? 0 : className.hashCode());
	}
}
