package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;

/**
 * Base of the analyzer records kept per method.
 */
public abstract class AbstractMetaMethodRecord extends BaseRecord {

	private MetaMethod metaMethod;

	public MetaMethod getMetaMethod() {
		return metaMethod;
	}

	public void setMetaMethod(MetaMethod metaMethod) {
		this.metaMethod = metaMethod;
	}

	public abstract String getMethodName();

	public abstract String getClassName();

	/**
	 * A node matches on method and class name.
	 */
	public boolean compareTo(NodeInfo nodeInfo) {
		return getMethodName().equals(nodeInfo.getMethodName()) && getClassName().equals(nodeInfo.getClassName());
	}
}
