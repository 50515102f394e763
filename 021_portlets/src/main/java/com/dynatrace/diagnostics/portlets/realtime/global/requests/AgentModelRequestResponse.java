/*
 * A response carrying a collection of agent descriptions and a performance measurement map for the
 * custom request id passed to the constructor.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.requests;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.realtime.model.PerformanceMeasurementMap;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AgentModelRequestResponse extends CustomPortletResponse {
	/**
	 * Starts as an empty list, so getData returns non-null until setData is called, possibly with
	 * null.
	 */
	private Collection<AgentInfo> data = new ArrayList<AgentInfo>(0);
	/**
	 * Stays null until setPerformanceMeasurementMap is called.
	 */
	private PerformanceMeasurementMap performanceMeasurementMap;
	
	public AgentModelRequestResponse(int customRequestId) {
		super(customRequestId);
	}

	public void setData(Collection<AgentInfo> newData) {
		this.data = newData;
	}

	public Collection<AgentInfo> getData() {
		return data;
	}
	
	public void setPerformanceMeasurementMap(PerformanceMeasurementMap performanceMeasurementMap) {
		this.performanceMeasurementMap = performanceMeasurementMap;
	}
	
	public PerformanceMeasurementMap getPerformanceMeasurementMap() {
		return performanceMeasurementMap;
	}
}
