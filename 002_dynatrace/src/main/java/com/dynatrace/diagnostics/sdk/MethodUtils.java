package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.metadata.MetaMethod;

/**
 * Helpers for the class names of captured methods. Class names of every technology are fully
 * qualified with '.' between the package and the class.
 */
public final class MethodUtils {

	private MethodUtils() {
	}

	/**
	 * @param techType the agent technology type of the method
	 * @return the class name without its package, the whole name if it has no package
	 */
	public static String getShortClassName(byte techType, String className) {
		if (className == null) {
			return null;
		}
		int pos = className.lastIndexOf('.');
		return pos < 0 ? className : className.substring(pos + 1);
	}

	/**
	 * @param techType the agent technology type of the method
	 * @param defaultPackage returned if the class name has no package
	 * @return the package of the class name
	 */
	public static String getPackageName(byte techType, String className, String defaultPackage) {
		if (className == null) {
			return defaultPackage;
		}
		int pos = className.lastIndexOf('.');
		return pos <= 0 ? defaultPackage : className.substring(0, pos);
	}

	/**
	 * @param techType the agent technology type of the method
	 * @return true if the method analyzers count the method: it has a meta method with a class name
	 */
	public static boolean shouldAnalyzeMethod(byte techType, MetaMethod metaMethod) {
		return metaMethod != null && metaMethod.getClassName() != null;
	}
}
