package com.dynatrace.diagnostics.metadata;

/**
 * An annotation (attribute) on a method, known by its type name.
 */
public class MetaAnnotation implements java.io.Serializable {

	private final String typeName;

	public MetaAnnotation(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	@Override
	public String toString() {
		return typeName;
	}
}
