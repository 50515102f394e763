/*
 * Static helpers that turn qualified class names and method signatures into short display forms by
 * cutting at the last dot.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;

public class ClassNameUtil {

	public static String getPackageName(SamplingMethodInfo methodInfo) {
		if (methodInfo == null) {
			return null;
		}
		String className = methodInfo.getClassName();
		// "com.x.Foo" gives "com.x", and a name with no dot or only a leading dot gives "".
		int packageEnd = className.lastIndexOf('.');
		if (packageEnd > 0) {
			return className.substring(0, packageEnd);
		}
		return "";
	}

	public static String getNiceClassName(String packageAndClassName) {
		int classNameIndex = packageAndClassName.lastIndexOf('.');
		// A leading dot at index 0 leaves the name unchanged.
		if (classNameIndex > 0) {
			return packageAndClassName.substring(classNameIndex + 1, packageAndClassName.length());
		}
		return packageAndClassName;
	}

	public static String getNiceMethodName(String internMethodName) {
		int braceIndex = internMethodName.indexOf('(') + 1;
		if (braceIndex == 0) { // leave unchanged if no '(' is found
			return internMethodName;
		}
		StringBuilder b = new StringBuilder(internMethodName.length());
		b.append(internMethodName.substring(0, braceIndex)); // copy "xyz("
		// The last character is dropped as the closing brace. "run(java.lang.String, int)" splits
		// into "java.lang.String" and "int", giving "run(String, int)". "run()" splits into one
		// empty entry and stays "run()".
		String[] args = internMethodName.substring(braceIndex, internMethodName.length() - 1).split(", ?"); // split at ','
		// remove namespace and add ", " between entries
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			int nsIndex = arg.lastIndexOf('.');
			if (nsIndex >= 0) { // remove namespace
				b.append(arg.substring(nsIndex + 1));
			} else {
				b.append(arg);
			}
			if (i < args.length - 1) {
				b.append(", ");
			}
		}
		b.append(')');
		return b.toString();
	}

	public static String getNiceQualifiedMethodName(String className, String methodName) {
		// For example, "a.Foo" with "bar(a.B)" gives "Foo.bar(B)".
		return getNiceClassName(className) + "." + getNiceMethodName(methodName);
	}

	public static String getFullName(String namespace, String classname) {
		return namespace + "." + classname;
	}

}
