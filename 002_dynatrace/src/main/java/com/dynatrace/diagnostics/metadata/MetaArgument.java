package com.dynatrace.diagnostics.metadata;

/**
 * One argument of a method: its type and, where known, its name.
 */
public final class MetaArgument implements java.io.Serializable {

	private final MetaType metaType;
	private final String name;

	public MetaArgument(MetaType metaType, String name) {
		this.metaType = metaType;
		this.name = name;
	}

	public MetaType getMetaType() {
		return metaType;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name == null ? String.valueOf(metaType) : metaType + " " + name;
	}

	/** like toString, with the packages left out of the type, also inside generic arguments */
	public String toShortString() {
		String type = String.valueOf(metaType).replaceAll("[\\w$]+\\.", "");
		return name == null ? type : type + " " + name;
	}
}
