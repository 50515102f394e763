package com.dynatrace.diagnostics.core.datacenter.filestore.metaclass;

/**
 * Where a method stands in a session file: the file reference of its class and its index there.
 */
public final class MethodRef {

	private long classReference;
	private int methodIndex;

	public MethodRef(long classReference, int methodIndex) {
		this.classReference = classReference;
		this.methodIndex = methodIndex;
	}

	public void set(long classReference, int methodIndex) {
		this.classReference = classReference;
		this.methodIndex = methodIndex;
	}

	public long getClassReference() {
		return classReference;
	}

	public int getMethodIndex() {
		return methodIndex;
	}
}
