package com.dynatrace.diagnostics.metadata;

/**
 * A changeable pointer to a meta method. The nodes of a path share one reference, so resolving
 * the method once updates all of them.
 */
public class MetaMethodReference {

	private volatile MetaMethod metaMethod;

	public MetaMethodReference(MetaMethod metaMethod) {
		this.metaMethod = metaMethod;
	}

	public MetaMethod getMetaMethod() {
		return metaMethod;
	}

	public void setMetaMethod(MetaMethod metaMethod) {
		this.metaMethod = metaMethod;
	}

	@Override
	public String toString() {
		return String.valueOf(metaMethod);
	}
}
