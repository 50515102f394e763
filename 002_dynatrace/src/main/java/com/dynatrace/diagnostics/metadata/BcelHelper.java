package com.dynatrace.diagnostics.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Java class file helpers: access flags and arguments parsed from a method signature as shown,
 * e.g. "run(int, java.lang.String[] args)".
 */
public final class BcelHelper {

	/** ACC_PRIVATE of the class file format */
	private static final int ACC_PRIVATE = 0x0002;

	private BcelHelper() {
	}

	public static int getPrivateAccessFlag() {
		return ACC_PRIVATE;
	}

	public static MetaArgument[] parseArguments(String methodSignature) {
		List<String[]> args = splitArguments(methodSignature);
		MetaArgument[] ret = new MetaArgument[args.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = new MetaArgument(toMetaType(args.get(i)[0]), args.get(i)[1]);
		}
		return ret;
	}

	static MetaType toMetaType(String typeName) {
		for (MetaType.BaseType bt : MetaType.BaseType.values()) {
			if (typeName.equals(bt.getAsString())) {
				return MetaType.newMetaType(bt, null);
			}
		}
		if (typeName.endsWith("]")) {
			return MetaType.newMetaType(MetaType.BaseType.arrayType, typeName);
		}
		return MetaType.newMetaType(MetaType.BaseType.objectType, typeName);
	}

	/**
	 * Splits the text between the first '(' and the last ')' at the commas outside of generic
	 * brackets; each entry is {type, name}, name null where the argument has none. A signature
	 * without parentheses has no arguments.
	 */
	static List<String[]> splitArguments(String methodSignature) {
		List<String[]> ret = new ArrayList<String[]>();
		int open = methodSignature.indexOf('(');
		int close = methodSignature.lastIndexOf(')');
		if (open < 0 || close < open) {
			return ret;
		}
		String list = methodSignature.substring(open + 1, close);
		int depth = 0;
		int start = 0;
		for (int i = 0; i <= list.length(); i++) {
			char ch = i < list.length() ? list.charAt(i) : ',';
			if (ch == '<') {
				depth++;
			} else if (ch == '>') {
				depth--;
			} else if (ch == ',' && depth == 0) {
				String arg = list.substring(start, i).trim();
				start = i + 1;
				if (arg.length() == 0) {
					continue;
				}
				int space = arg.lastIndexOf(' ');
				if (space > arg.lastIndexOf('>') && space > arg.lastIndexOf(']')) {
					ret.add(new String[] { arg.substring(0, space).trim(), arg.substring(space + 1) });
				} else {
					ret.add(new String[] { arg, null });
				}
			}
		}
		return ret;
	}
}
