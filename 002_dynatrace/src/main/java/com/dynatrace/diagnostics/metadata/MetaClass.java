package com.dynatrace.diagnostics.metadata;

import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassKey;
import com.dynatrace.diagnostics.global.ClientServerConstants;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A class as the agents report it: its name, technology type, byte code checksum, source file and
 * methods.
 */
public class MetaClass implements Serializable {

	public static final byte TYPE_UNKNOWN = -1;
	public static final byte TYPE_JAVA = 1;
	public static final byte TYPE_DOTNET = 2;
	public static final byte TYPE_SDK = 4;
	public static final byte TYPE_BROWSER = 8;
	public static final byte TYPE_PHP = -128;

	private static final MetaMethod[] NO_METHODS = new MetaMethod[0];

	public static final MetaClass UNKNOWN_CLASS = new MetaClass("<unknown>", null, TYPE_UNKNOWN);

	private final String name;
	private final byte[] md5ByteCodeHash;
	private final byte type;
	private String sourceFileName;
	private MetaMethod[] methods = NO_METHODS;

	public MetaClass(String name, byte[] md5ByteCodeHash, byte type) {
		this.name = name;
		this.md5ByteCodeHash = md5ByteCodeHash;
		this.type = type;
	}

	/** the class of the given class cache key, with no methods yet */
	public MetaClass(MetaClassKey key) {
		this(key.getClassName(), key.getMd5Sum(), key.getType());
	}

	/**
	 * @return the key of the class in the class cache: name, byte code hash and type
	 */
	public MetaClassKey getKey() {
		return new MetaClassKey(name, md5ByteCodeHash, type);
	}

	public String getName() {
		return name;
	}

	/** the name without its package */
	public String getShortName() {
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1) : name;
	}

	/** the package, empty for a class in no package */
	public String getPackageName() {
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(0, dot) : "";
	}

	public byte getType() {
		return type;
	}

	public boolean isJavaClass() {
		return type == TYPE_JAVA;
	}

	public boolean isDotNetType() {
		return type == TYPE_DOTNET;
	}

	/**
	 * @return the technology of the class: java or dotnet, unknown for the other types
	 */
	public ClientServerConstants.TechnologyType getTechnologyType() {
		if (isJavaClass()) {
			return ClientServerConstants.TechnologyType.java;
		}
		if (isDotNetType()) {
			return ClientServerConstants.TechnologyType.dotnet;
		}
		return ClientServerConstants.TechnologyType.unknown;
	}

	/**
	 * The meta data the agents report for a class carries no class modifiers (unlike
	 * {@link MetaClassBrowserInfo#isInterface()}), so a meta class is never known as an interface.
	 */
	public boolean isInterface() {
		return false;
	}

	public boolean isPhpType() {
		return type == TYPE_PHP;
	}

	public boolean isRiaType() {
		return type == TYPE_BROWSER;
	}

	public byte[] getMd5ByteCodeHash() {
		return md5ByteCodeHash;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}

	public void setSourceFileName(String sourceFileName) {
		this.sourceFileName = sourceFileName;
	}

	public MetaMethod[] getMethods() {
		return methods;
	}

	/** takes the methods and tells each its index in this class */
	public void setMethods(MetaMethod[] methods) {
		this.methods = methods == null ? NO_METHODS : methods;
		for (int i = 0; i < this.methods.length; i++) {
			this.methods[i].setMethodIndex(this, i);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MetaClass)) {
			return false;
		}
		MetaClass other = (MetaClass) o;
		return type == other.type && (name == null ? other.name == null : name.equals(other.name))
				&& Arrays.equals(md5ByteCodeHash, other.md5ByteCodeHash);
	}

	/** The hash of type, name and byte code hash, the same as {@link #hashCode()}. */
	public int hashCodeIncludingMd5() {
		return hashCode();
	}

	@Override
	public int hashCode() {
		return 31 * (31 * type + (name == null ? 0 : name.hashCode())) + Arrays.hashCode(md5ByteCodeHash);
	}

	@Override
	public String toString() {
		return name;
	}
}
