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
	 * @return the method name without its argument list, as {@link AbstractRecord#getMethodNameWithoutArguments()}
	 */
	public String getMethodNameWithoutArguments() {
		return AbstractRecord.methodNameWithoutArguments(getMethodName());
	}

	/**
	 * @return the argument types of the method name, as {@link AbstractRecord#getArguments_2()}
	 */
	public String[] getArguments_2() {
		return AbstractRecord.argumentsOf(getMethodName());
	}

	/**
	 * A node matches on method and class name.
	 */
	public boolean compareTo(NodeInfo nodeInfo) {
		return getMethodName().equals(nodeInfo.getMethodName()) && getClassName().equals(nodeInfo.getClassName());
	}
}
