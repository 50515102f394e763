/*
 * Mutable holder for what the class browser shows of one method, filled through setters;
 * MetaClassBrowserInfo's constructor sets each field from a MetaMethod and links the method back
 * to its class. getFullQualifiedName is the only derived value, built from the class name, the
 * method name and the argument types.
 */
package com.dynatrace.diagnostics.metadata;

import com.dynatrace.diagnostics.ruleset.MethodRule;

/**
 * What the class browser shows of one method.
 */
public class MetaMethodBrowserInfo {

	private String name;
	private MethodRule.VisibilityType visibility;
	private String returnType;
	private boolean isNative;
	/**
	 * Type and name arrays are set separately; nothing here checks that their lengths agree.
	 */
	private String[] argumentTypeStrings;
	private String[] argumentNameStrings;
	/** the class the method belongs to */
	private MetaClassBrowserInfo metaClass;

	public MetaClassBrowserInfo getMetaClass() {
		return metaClass;
	}

	public void setMetaClass(MetaClassBrowserInfo metaClass) {
		this.metaClass = metaClass;
	}

	/**
	 * @return class name, method name and argument types, e.g. "a.B.run(int, java.lang.String)"
	 */
	public String getFullQualifiedName() {
		StringBuilder sb = new StringBuilder();
		// With no class or a class without a name the prefix is left out, giving e.g. "run(int)".
		if (metaClass != null && metaClass.getName() != null) {
			sb.append(metaClass.getName()).append('.');
		}
		sb.append(name).append('(');
		// Null argument types print as "()", the same as a method without arguments.
		if (argumentTypeStrings != null) {
			for (int i = 0; i < argumentTypeStrings.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(argumentTypeStrings[i]);
			}
		}
		return sb.append(')').toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MethodRule.VisibilityType getVisibility() {
		return visibility;
	}

	public void setVisibility(MethodRule.VisibilityType visibility) {
		this.visibility = visibility;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public boolean isNative() {
		return isNative;
	}

	public void setNative(boolean isNative) {
		this.isNative = isNative;
	}

	public String[] getArgumentTypeStrings() {
		return argumentTypeStrings;
	}

	public void setArgumentTypeStrings(String[] argumentTypeStrings) {
		this.argumentTypeStrings = argumentTypeStrings;
	}

	public String[] getArgumentNameStrings() {
		return argumentNameStrings;
	}

	public void setArgumentNameStrings(String[] argumentNameStrings) {
		this.argumentNameStrings = argumentNameStrings;
	}
}
