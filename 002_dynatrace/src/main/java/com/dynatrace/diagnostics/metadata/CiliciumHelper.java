/*
 * Maps .NET runtime type names to their language keywords and to Java-side primitive meta types,
 * both tables built once in the static block through keyword(). parseArguments takes the pairs
 * BcelHelper.splitArguments yields, with the first entry as the type name and the second as the
 * argument name. A type listed in TYPES gets the shared primitive; any other type becomes an array
 * type when it ends in "]", else an object type.
 */
package com.dynatrace.diagnostics.metadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * .NET metadata helpers: access flags, arguments parsed from a method signature as shown, and the
 * language keywords of the primitive runtime types.
 */
public final class CiliciumHelper {

	/** the "Private" member access kind of .NET metadata */
	private static final int PRIVATE = 0x0001;

	/**
	 * Runtime name to keyword; TYPES instead holds both the runtime name and the keyword of each
	 * entry with a meta type.
	 */
	private static final Map<String, String> KEYWORDS = new HashMap<String, String>();
	private static final Map<String, MetaType> TYPES = new HashMap<String, MetaType>();

	static {
		keyword("System.Void", "void", MetaType.voidType);
		keyword("System.Boolean", "bool", MetaType.booleanType);
		keyword("System.Char", "char", MetaType.charType);
		// Signed and unsigned runtime types share one Java meta type, so parsed arguments lose
		// their signedness.
		keyword("System.SByte", "sbyte", MetaType.byteType);
		keyword("System.Byte", "byte", MetaType.byteType);
		keyword("System.Int16", "short", MetaType.shortType);
		keyword("System.UInt16", "ushort", MetaType.shortType);
		keyword("System.Int32", "int", MetaType.intType);
		keyword("System.UInt32", "uint", MetaType.intType);
		keyword("System.Int64", "long", MetaType.longType);
		keyword("System.UInt64", "ulong", MetaType.longType);
		keyword("System.Single", "float", MetaType.floatType);
		keyword("System.Double", "double", MetaType.doubleType);
		// String and object get a keyword but no TYPES entry, so parseArguments makes "string" an
		// object type named "string".
		keyword("System.String", "string", null);
		keyword("System.Object", "object", null);
	}

	private static void keyword(String typeName, String keyword, MetaType type) {
		KEYWORDS.put(typeName, keyword);
		if (type != null) {
			TYPES.put(typeName, type);
			TYPES.put(keyword, type);
		}
	}

	private CiliciumHelper() {
	}

	public static int getPrivateAccessFlag() {
		return PRIVATE;
	}

	/** "System.Int32" gives "int"; a type that is no primitive runtime type is returned as given */
	public static String stringTypeToPrimitiveStringType(String type) {
		if (type == null) {
			return null;
		}
		// The key is trimmed, but when no keyword matches, the untrimmed input is returned.
		String keyword = KEYWORDS.get(type.trim());
		return keyword != null ? keyword : type;
	}

	public static MetaArgument[] parseArguments(String methodSignature) {
		List<String[]> args = BcelHelper.splitArguments(methodSignature);
		MetaArgument[] ret = new MetaArgument[args.size()];
		for (int i = 0; i < ret.length; i++) {
			String typeName = args.get(i)[0];
			MetaType type = TYPES.get(typeName);
			if (type == null) {
				// For example "System.Int32[]" is not in TYPES and becomes an array type named
				// "System.Int32[]".
				type = typeName.endsWith("]") ? MetaType.newMetaType(MetaType.BaseType.arrayType, typeName)
						: MetaType.newMetaType(MetaType.BaseType.objectType, typeName);
			}
			ret[i] = new MetaArgument(type, args.get(i)[1]);
		}
		return ret;
	}
}
