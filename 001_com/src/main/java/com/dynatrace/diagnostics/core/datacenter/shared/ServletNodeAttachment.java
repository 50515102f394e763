package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Map;

/**
 * Registered under both the long id and 16, so either id resolves to this class; getId reports 16.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ServletNodeAttachment extends WebRequestNodeAttachment {

	private static final long serialVersionUID = 1L;
	private static final int ID1_SERVLETATTACHMENT_NAME = 1448232275;

	@Confidential(Confidential.Kind.Map)
	private Map<String, String> requestAttributes;

	static {
		AbstractNodeAttachment.registerAttachement(ServletNodeAttachment.class, ID1_SERVLETATTACHMENT_NAME);
		AbstractNodeAttachment.registerAttachement(ServletNodeAttachment.class, 16);
	}

	public String getRequestAttribute(String attrName) {
		Map<String, String> attributes = getRequestAttributes();
		return attributes == null ? null : attributes.get(attrName);
	}

	/**
	 * A null map is ignored. The first non-null map is stored as given, not copied, and later maps
	 * are merged into that same map, overwriting equal keys.
	 */
	public void setRequestAttributes(Map<String, String> requestAttributesVal) {
		if (requestAttributesVal == null) {
			return;
		}
		if (requestAttributes == null) {
			requestAttributes = requestAttributesVal;
		} else {
			requestAttributes.putAll(requestAttributesVal);
		}
	}

	public Map<String, String> getRequestAttributes() {
		return this.requestAttributes;
	}

	/**
	 * All request attributes, as {@link #getRequestAttributes()}.
	 */
	public Map<String, String> getAllRequestAttributes() {
		return getRequestAttributes();
	}


	/**
	 * Used attachment applyOnExit method.<br>
	 * This method contains logic how path node attachments apply on parent attachment on node exiting.
	 * If path node contains more then one of this type of node attachment,
	 * all of them will be applied into one attachment of the same type before node are exited.
	 * After that, applied node attachments are removed from path node.
	 * @param pathNode is ExecPathNode object
	 * @param agentRecord is AgentRecord object
	 */
	@Override
	public void applyOnExit(ExecPathNode pathNode, AgentRecord agentRecord) {
		// Copies this attachment's values into the next attachment of the same class. Which fields
		// are copied depends on the agent version. This attachment is removed in every case, even
		// when it is empty or has no target.
		if (!isEmpty()) {
			ServletNodeAttachment servletAttachment = pathNode.getNextNodeAttachmentWithSameClass(this);
			if (servletAttachment != null) {
				// Agents older than 3.5.0 pass request headers; newer ones pass response status
				// and headers instead.
				if (agentRecord.getAgentVersion().isVersionLess(Version.version_3_5_0_release)) {
					//before 3.5.0
					servletAttachment.setRequestHeaderSize(getRequestHeaderSize());
					servletAttachment.setRequestHeaders(getRequestHeadersArray());
				} else {
					//since 3.5.0
					servletAttachment.setResponseStatus(getResponseStatus());
					servletAttachment.setResponseHeaderSize(getResponseHeaderSize());
					servletAttachment.setResponseHeaders(getResponseHeadersArray());
				}
				servletAttachment.setResponseBodySize(getResponseBodySize());
				servletAttachment.setParameters(getParametersArray());
				// Application id and servlet name are set on the target before
				// doApplicationDetection runs on it.
				if (agentRecord.getAgentVersion().isVersionGreaterOrEqual(Version.version_4_0_0_release)) {
					servletAttachment.setApplicationId(getApplicationId());
					servletAttachment.setServletName(getServletName());
					servletAttachment.doApplicationDetection(pathNode, agentRecord);
				}
				
				if (agentRecord.getAgentVersion().isVersionGreaterOrEqual(Version.version_5_6_0_release)) {
					servletAttachment.setSessionAttributes(getSessionAttributes());
				}
			}
		}
		pathNode.removeNodeAttachment(this);
	}

	/**
	 * Returns common unique id for all AbstractNodeAttachment classes.
	 * @return Returns unique id.
	 */
	@Override
	public byte getId() {
		return 16;
	}

	@Override
	public byte getCommunicationSide() {
		return 1;
	}

	public CommunicationSideAttachment.CommunicationTechnology getCommunicationTechnology() {
		return CommunicationSideAttachment.CommunicationTechnology.Webrequest;
	}

}
