package com.dynatrace.diagnostics.metadata;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Names a method as a stack frame or a sample sees it: the class, the method name with its
 * signature, and the MD5 sum of the byte code (null when unknown). Equal descriptions name the
 * same class, method and byte code.
 */
public class MethodDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String className;
	private final String methodName;
	private final byte[] md5Sum;

	public MethodDescription(String className, String methodName, byte[] md5Sum) {
		this.className = className;
		this.methodName = methodName;
		this.md5Sum = md5Sum;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public byte[] getMd5Sum() {
		return md5Sum;
	}

	@Override
	public int hashCode() {
		int hashCode = className == null ? 0 : className.hashCode();
		hashCode = hashCode * 31 + (methodName == null ? 0 : methodName.hashCode());
		return hashCode * 31 + Arrays.hashCode(md5Sum);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		MethodDescription other = (MethodDescription) obj;
		return (className == null ? other.className == null : className.equals(other.className))
				&& (methodName == null ? other.methodName == null : methodName.equals(other.methodName))
				&& Arrays.equals(md5Sum, other.md5Sum);
	}
}
