package com.dynatrace.diagnostics.core.datacenter.filestore.classcache;

import java.util.Arrays;

/**
 * Names one class in the class cache: its name, the MD5 sum of its byte code (one class name can
 * stand for several versions of a class) and its technology type.
 */
public final class MetaClassKey {

	private final String className;

	private final byte[] md5Sum;

	private final byte type;

	public MetaClassKey(String className, byte[] md5Sum, byte type) {
		this.className = className;
		this.md5Sum = md5Sum;
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public byte[] getMd5Sum() {
		return md5Sum;
	}

	public byte getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MetaClassKey)) {
			return false;
		}
		MetaClassKey other = (MetaClassKey) obj;
		return type == other.type && (className == null ? other.className == null : className.equals(other.className))
				&& Arrays.equals(md5Sum, other.md5Sum);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * type + (className == null ? 0 : className.hashCode())) + Arrays.hashCode(md5Sum);
	}

	@Override
	public String toString() {
		return className;
	}
}
