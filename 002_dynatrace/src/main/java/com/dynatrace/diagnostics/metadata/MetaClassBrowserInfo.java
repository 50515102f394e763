package com.dynatrace.diagnostics.metadata;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public List<String> getInterfaces() {
		return interfaces;
	}

	public void setInterfaces(List<String> interfaces) {
		this.interfaces = interfaces;
	}
}
