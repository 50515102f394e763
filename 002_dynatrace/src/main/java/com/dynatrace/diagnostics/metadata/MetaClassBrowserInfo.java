package com.dynatrace.diagnostics.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * What the class browser shows of one class: name, type, access flags, methods, parents and interfaces.
 */
public class MetaClassBrowserInfo {

	private String name;
	private byte type;
	private int accessFlags;
	private boolean dynatraceAgentClass;
	private MetaMethodBrowserInfo[] methods;
	private List<String> parents;
	private List<String> interfaces;

	public MetaClassBrowserInfo() {
	}

	/**
	 * The browser view of a class the agents reported, with its methods.
	 */
	public MetaClassBrowserInfo(MetaClass metaClass) {
		this.name = metaClass.getName();
		this.type = metaClass.getType();
		MetaMethod[] metaMethods = metaClass.getMethods();
		this.methods = new MetaMethodBrowserInfo[metaMethods.length];
		for (int i = 0; i < metaMethods.length; i++) {
			MetaMethodBrowserInfo info = new MetaMethodBrowserInfo();
			info.setName(metaMethods[i].getName());
			info.setVisibility(metaMethods[i].getVisibility());
			info.setReturnType(metaMethods[i].getReturnType() == null ? null : metaMethods[i].getReturnTypeForInfo());
			info.setNative(metaMethods[i].isNative());
			info.setArgumentTypeStrings(metaMethods[i].getArgumentTypeStrings());
			info.setArgumentNameStrings(metaMethods[i].getArgumentNameStrings());
			info.setMetaClass(this);
			this.methods[i] = info;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** the name without its package */
	public String getShortName() {
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1) : name;
	}

	public boolean isJavaClass() {
		return type == MetaClass.TYPE_JAVA;
	}

	public boolean isDotNetType() {
		return type == MetaClass.TYPE_DOTNET;
	}

	/**
	 * @return whether the access flags mark the class as an interface (0x0200, as in class files)
	 */
	public boolean isInterface() {
		return (accessFlags & 0x0200) != 0;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public int getAccessFlags() {
		return accessFlags;
	}

	public void setAccessFlags(int accessFlags) {
		this.accessFlags = accessFlags;
	}

	public boolean isDynatraceAgentClass() {
		return dynatraceAgentClass;
	}

	public void setDynatraceAgentClass(boolean dynatraceAgentClass) {
		this.dynatraceAgentClass = dynatraceAgentClass;
	}

	public MetaMethodBrowserInfo[] getMethods() {
		return methods;
	}

	public void setMethods(MetaMethodBrowserInfo[] methods) {
		this.methods = methods;
	}

	public List<String> getParents() {
		return parents;
	}

	public void setParents(List<String> parents) {
		this.parents = parents;
	}

	public void addParent(String parent) {
		if (parents == null) {
			parents = new ArrayList<String>();
		}
		parents.add(parent);
	}

	/**
	 * @return the super classes, comma separated, for display; empty if there are none
	 */
	public String getSuperclassList() {
		return join(parents);
	}

	/**
	 * @return the interfaces, comma separated, for display; empty if there are none
	 */
	public String getInterfaceList() {
		return join(interfaces);
	}

	private static String join(List<String> names) {
		if (names == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(name);
		}
		return sb.toString();
	}

	public List<String> getInterfaces() {
		return interfaces;
	}

	public void setInterfaces(List<String> interfaces) {
		this.interfaces = interfaces;
	}
}
