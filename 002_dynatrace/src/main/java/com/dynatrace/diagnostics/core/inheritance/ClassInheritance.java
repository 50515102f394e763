package com.dynatrace.diagnostics.core.inheritance;

/**
 * Where a class stands in its type hierarchy: its super class, the interfaces it implements, and
 * whether it is an interface, abstract, or the super class of another known class. A class is
 * known by its name and technology type.
 */
public class ClassInheritance {

	/** Simple names of the classes a Java dynamic proxy is made as: $Proxy0, $Proxy1, ... */
	private static final String JAVA_PROXY_PREFIX = "$Proxy";

	private String className;
	private byte techType;

	private ClassInheritance superClass;
	private ClassInheritance[] interfaces;

	private boolean isInterface;
	private boolean isSuperClass;
	private boolean isAbstract;

	public ClassInheritance() {
	}

	public ClassInheritance(String className, byte techType) {
		setKey(className, techType);
	}

	/**
	 * Sets what the class is known by.
	 */
	public void setKey(String className, byte techType) {
		this.className = className;
		this.techType = techType;
	}

	public String getClassName() {
		return className;
	}

	public byte getTechType() {
		return techType;
	}

	public ClassInheritance getSuperClass() {
		return superClass;
	}

	public void setSuperClass(ClassInheritance superClass) {
		this.superClass = superClass;
	}

	public ClassInheritance[] getInterfaces() {
		return interfaces;
	}

	public void setInterfaces(ClassInheritance[] interfaces) {
		this.interfaces = interfaces;
	}

	public boolean isInterface() {
		return isInterface;
	}

	public void setInterface(boolean isInterface) {
		this.isInterface = isInterface;
	}

	/**
	 * @return whether another known class extends this one
	 */
	public boolean isSuperClass() {
		return isSuperClass;
	}

	public void setSuperClass(boolean isSuperClass) {
		this.isSuperClass = isSuperClass;
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	public void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}

	/**
	 * @param className the name of the type to look for
	 * @param checkInterfaces whether the interfaces of the class and of its super classes count too
	 * @return whether this class is the named type or extends it
	 */
	public boolean isSubTypeOf(String className, boolean checkInterfaces) {
		for (ClassInheritance current = this; current != null; current = current.superClass) {
			if (current.className != null && current.className.equals(className)) {
				return true;
			}
			if (checkInterfaces && current.implementsInterface(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether this class is the given type or extends or implements it
	 */
	public boolean isSubTypeOf(ClassInheritance type) {
		return isSubTypeOf(type.getClassName(), type.isInterface());
	}

	private boolean implementsInterface(String className) {
		if (interfaces == null) {
			return false;
		}
		for (ClassInheritance itf : interfaces) {
			if (itf != null && itf.isSubTypeOf(className, true)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether the class is one the Java runtime made for a dynamic proxy
	 */
	public static boolean isJavaProxy(String className) {
		if (className == null) {
			return false;
		}
		return className.startsWith(JAVA_PROXY_PREFIX, className.lastIndexOf('.') + 1);
	}

	@Override
	public int hashCode() {
		return 31 * techType + (className == null ? 0 : className.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ClassInheritance)) {
			return false;
		}
		ClassInheritance other = (ClassInheritance) obj;
		return techType == other.techType && (className == null ? other.className == null : className.equals(other.className));
	}

	@Override
	public String toString() {
		return className;
	}
}
