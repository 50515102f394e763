/*
 * Holds one stack frame as four final values and gives it value-based equality, so frames compare
 * and hash by their content; toString renders a frame in the form the platform's StackTraceElement
 * uses.
 */
package com.dynatrace.diagnostics.types.purepath.nodeattachment;

import java.io.Serializable;

/**
 * One element of an exception's stack trace. Immutable, so equal elements can be shared through a
 * cache.
 */
public final class StackTraceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String className;
	private final String methodName;
	private final String fileName;
	private final int lineNumber;

	public StackTraceInfo(String className, String methodName, String fileName, int lineNumber) {
		this.className = className;
		this.methodName = methodName;
		this.fileName = fileName;
		this.lineNumber = lineNumber;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public int hashCode() {
		int result = 31 + ((className == null) ? 0 : className.hashCode());
		result = 31 * result + ((methodName == null) ? 0 : methodName.hashCode());
		result = 31 * result + ((fileName == null) ? 0 : fileName.hashCode());
		return 31 * result + lineNumber;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The instanceof test also rejects null, and since the class is final no subclass can make
		// equals one-sided.
		if (!(obj instanceof StackTraceInfo)) {
			return false;
		}
		StackTraceInfo other = (StackTraceInfo) obj;
		return lineNumber == other.lineNumber && equal(className, other.className) && equal(methodName, other.methodName)
				&& equal(fileName, other.fileName);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The form of {@link StackTraceElement#toString()}: class.method(file:line).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(className).append('.').append(methodName).append('(');
		// A missing file name prints "Unknown Source" and drops the line; with a file name a
		// negative line is left out, so line -1 gives Foo.bar(Foo.java). A null class or method
		// name is appended as the text null.
		if (fileName == null) {
			sb.append("Unknown Source");
		} else {
			sb.append(fileName);
			if (lineNumber >= 0) {
				sb.append(':').append(lineNumber);
			}
		}
		return sb.append(')').toString();
	}
}
