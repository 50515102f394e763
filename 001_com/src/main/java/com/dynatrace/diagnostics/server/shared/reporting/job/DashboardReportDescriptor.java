package com.dynatrace.diagnostics.server.shared.reporting.job;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * This class represents a dashboard which will be reported. The descriptor only
 * holds a reference to an existing dashboard by its name.
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DashboardReportDescriptor extends AbstractStatefulObject implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	
	private String dashboardName;
	
	private static final String MEMENTO_TYPE_ID = "dashboardreportdescriptor";
	private static final String PROPERTY_NAME = "name";
	
	public DashboardReportDescriptor(String dashboardName) {
		this.dashboardName = dashboardName;
	}
	
	public DashboardReportDescriptor() {}
	
	
	
	/**
	 * 
	 * @return the dashboard's name. Can be null.
	 */
	public String getDashboardName() {
		return dashboardName;
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// An absent property restores as "", so a descriptor saved with a null name comes back
		// with "" rather than null.
		dashboardName = memento.getString(PROPERTY_NAME,"");
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// A null name writes no property at all; restore then yields "".
		if(dashboardName != null) {
			memento.putString(PROPERTY_NAME, dashboardName);
		}
	}
	
	/**
	 * 
	 * @return a cloned version of the current DashboardReportDescriptor. 
	 * note: does not perform a deep copy.
	 */
	@Override
	public DashboardReportDescriptor clone() {
		// Shallow copy; the only own field is an immutable String, so sharing it is harmless.
		return (DashboardReportDescriptor) super.clone();
	}
	
	

}
