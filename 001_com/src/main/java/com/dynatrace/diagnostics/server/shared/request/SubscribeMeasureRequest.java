package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Subscribes a measure or a set of measures
 * 
 */
public class SubscribeMeasureRequest extends InteractiveSessionBasedRequest {
	
	/**
	 * Subscription mode on single measure
	 */
	public static final byte RECORD = 0;
	
	/**
	 * Subscription mode on all measures related to a method or a node
	 */
	public static final byte NODE = 1;
	
	/**
	 * Subscription mode on all measures related to a path
	 */
	public static final byte PATH = 2;
	
	/**
	 * RECORD, NODE and PATH share this byte with the values 3 to 6 declared in TransactionRequest,
	 * so any new mode needs an unused value.
	 */
	private byte mode = RECORD;
	/**
	 * The payload fields start null, and no setter checks them against the chosen mode.
	 */
	private Record record = null;
	private Collection<NodeInfoInterface> nodeInfos = null;
	private Collection<PathInfoInterface> pathInfos = null;
	/**
	 * Protected, so subclasses can read it directly. It stays 0 when never set.
	 */
	protected byte agentTechType = 0;
	private List<MetaMethod> metaMethods;
	
	/**
	 * Class constructor
	 * 
	 * @param sessionId
	 *            user's session ID
	 */
	public SubscribeMeasureRequest(UUID sessionId) {
		// Defaults the request type to MeasureSubscription. TransactionRequest uses the
		// two-argument constructor to pass its own type.
		this(sessionId, InteractiveRequestResponseIdentifier.MeasureSubscription);
	}
	
	/**
	 * Class constructor
	 * 
	 * @param sessionId user's session ID
	 * @param requestType request type identifier
	 */
	public SubscribeMeasureRequest(UUID sessionId, InteractiveRequestResponseIdentifier requestType) {
		super(sessionId, requestType);
	}
	
	/**
	 * Returns the subscription mode
	 * 
	 * @return the subscription mode
	 */
	public byte getMode() {
		return mode;
	}
	
	/**
	 * Returns record related to the measure
	 * 
	 * @return record related to the measure
	 */
	public Record getRecord() {
		return record;
	}
	
	/**
	 * Sets the subscription mode
	 * 
	 * @param mode
	 *            subscription mode
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	/**
	 * Sets the measure that will be subscribed
	 * 
	 * @param record
	 *            measure record
	 */
	public void setRecord(Record record) {
		this.record = record;
	}

	/**
	 * Returns the node info which is beeing subscribed
	 * 
	 * @return the node info which is beeing subscribed
	 */
	public Collection<NodeInfoInterface> getNodeInfos() {
		return nodeInfos;
	}

	/**
	 * Returns the path info which is beeing subscribed
	 * 
	 * @return the path info which is beeing subscribed
	 */
	public Collection<PathInfoInterface> getPathInfos() {
		return pathInfos;
	}

	/**
	 * @param nodeInfos the nodeInfos to set
	 */
	public void setNodeInfos(Collection<NodeInfoInterface> nodeInfos) {
		this.nodeInfos = nodeInfos;
	}

	/**
	 * @param pathInfos the pathInfos to set
	 */
	public void setPathInfos(Collection<PathInfoInterface> pathInfos) {
		this.pathInfos = pathInfos;
	}
	
	public PathInfoInterface getPathInfo() {
		// Returns the first element in the collection's iteration order, or null when the
		// collection is null or empty.
		if(pathInfos != null && !pathInfos.isEmpty()) {
			return pathInfos.iterator().next();
		}
		return null;
	}
	
	public void setPathInfo(PathInfoInterface pathInfo) {
		// Replaces any earlier collection with a new one-element list. A null pathInfo becomes
		// that element, so getPathInfo returns null while getPathInfos is not empty.
		this.pathInfos = new ArrayList<PathInfoInterface>(1);
		this.pathInfos.add(pathInfo);
	}

	/**
	 * sets the agent tech type, see {@link AnalysisMetricInterface} AGENT_TYPE* and {@link ApplicationConfigInterface}.SUPPORTED_TYPE*
	 * @param agentTechType
	 */
	public void setAgentTechType(byte agentTechType) {
		this.agentTechType = agentTechType;
	}
	
	/**
	 * gets the agent tech type, see {@link AnalysisMetricInterface} AGENT_TYPE* and {@link ApplicationConfigInterface}.SUPPORTED_TYPE*
	 * @return
	 */
	public byte getAgentTechType() {
		return agentTechType;
	}

	public void setMetaMethods(List<MetaMethod> metaMethods) {
		// Stored by reference and left null when never set.
		this.metaMethods = metaMethods;
	}

	public List<MetaMethod> getMetaMethods() {
		return metaMethods;
	}
}
