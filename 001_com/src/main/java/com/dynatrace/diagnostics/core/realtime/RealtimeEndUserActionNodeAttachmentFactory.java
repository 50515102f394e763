/*
 * Looks up or builds the end-user action attachment for an execution path node. An existing
 * EuActionNodeAttachment is returned first. Otherwise one is built from the node's info-type
 * attachment, or failing that from a streaming media attachment, and null is returned when the
 * node has none of these. A built attachment copies the session, remote IP, URL and user agent
 * from its source and is flagged as a custom info node. It is returned without being added to the
 * node, so each call builds a new object.
 */
package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionCategory;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuValueNodeAttachment;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;

// Factory that is creating the nodeAttachments to the Browser Error Nodes 
public class RealtimeEndUserActionNodeAttachmentFactory {
	
	public static EuActionNodeAttachment getOrCreateActionNodeAttachment(ProcessibleExecPathNode execPathNode){
		// first try to just return the element if it exists:
		EuActionNodeAttachment euActionAttachment = execPathNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);		
		if (euActionAttachment != null) {
			return euActionAttachment;		
		} 
		
		// if attachment not found, try to create one of it  
		AbstractEuInfoNodeAttachment euInfoAttachment =  execPathNode.getFirstNodeAttachment(AbstractEuInfoNodeAttachment.TYPE);
		if (euInfoAttachment != null) {
			return createActionNodeFromInfo(execPathNode, euInfoAttachment);		
		}
		
		// check if node is a streaming node
		EuStreamingMediaNodeAttachment euStreamingAttachment = execPathNode.getFirstNodeAttachment(EuStreamingMediaNodeAttachment.TYPE);
		if (euStreamingAttachment != null) {
			return createActionNodeFromStreaming(execPathNode, euStreamingAttachment);		
		}
		
		return null;
	}
	
	private static EuActionNodeAttachment createActionNodeFromInfo(ProcessibleExecPathNode execPathNode, AbstractEuInfoNodeAttachment euInfoAttachment) {
		EuActionNodeAttachment euActionAttachment = new EuActionNodeAttachment(euInfoAttachment.getSessionId(), euInfoAttachment.getPageId(), euInfoAttachment.getRemoteIp());
		euActionAttachment.setFrameId(euInfoAttachment.getFrameId());
		euActionAttachment.setTitle(euInfoAttachment.getTitle());
		euActionAttachment.setUrl(euInfoAttachment.getUrl());
		euActionAttachment.setUserAgent(euInfoAttachment.getUserAgent());
		euActionAttachment.setName(euInfoAttachment.getInfoAsString());
		euActionAttachment.setCustomInfoNode(true);
		// The three instanceof checks are not exclusive. Each match overwrites the type, so the
		// last matching check decides it, and the severity switch below can replace a type set
		// earlier.
		if (euInfoAttachment instanceof EuValueNodeAttachment) 
			euActionAttachment.setType(EuActionCategory.CUSTOM_VALUE.getActionCategoryKey());
		if (euInfoAttachment instanceof EuStringNodeAttachment) 
			euActionAttachment.setType(EuActionCategory.STRING_VALUE.getActionCategoryKey());
		if (euInfoAttachment instanceof EuInfoNodeAttachment) {
			// Switching on a null severity throws NullPointerException, so an EuInfoNodeAttachment
			// must carry a severity.
			ClientServerConstants.Severity severity = ((EuInfoNodeAttachment) euInfoAttachment).getSeverity();
			switch (severity) {
			// Warning and severe entries each count as one occurrence; informational entries set
			// only the type.
			case warning:
				euActionAttachment.setWarningCount(1);
				euActionAttachment.setType(EuActionCategory.BROWSER_WARNING.getActionCategoryKey());
				break;
			case severe:
				euActionAttachment.setClientErrorCount(1);
				euActionAttachment.setType(EuActionCategory.BROWSER_ERROR.getActionCategoryKey());
				break;
			case informational:
				euActionAttachment.setType(EuActionCategory.BROWSER_INFO.getActionCategoryKey());
				break;
			// Any other severity leaves the type as set by the checks above, or unset if none of
			// them matched.
			default:
				break;
			}
		}
		return euActionAttachment;
	}
	
	private static EuActionNodeAttachment createActionNodeFromStreaming(ProcessibleExecPathNode execPathNode, EuStreamingMediaNodeAttachment euStreamingAttachment) {		
		// Streaming sources have no page id, so null is passed; frame id and title are not set
		// either.
		EuActionNodeAttachment euActionAttachment = new EuActionNodeAttachment(euStreamingAttachment.getSessionId(), null, euStreamingAttachment.getRemoteIp());
		euActionAttachment.setUrl(euStreamingAttachment.getUrl());
		euActionAttachment.setUserAgent(euStreamingAttachment.getUserAgent());
		euActionAttachment.setCustomInfoNode(true);
		// Audio is checked first, so a stream that reports both audio and video is named and typed
		// as audio.
		if (euStreamingAttachment.isAudio()) {
			euActionAttachment.setName(com.dynatrace.diagnostics.core.datacenter.Messages.ExecPathNode_ENDUSER_DESCRIPTION_AUDIO_STREAM);
			euActionAttachment.setType(EuActionCategory.STREAMING_AUDIO.getActionCategoryKey());
		} else if (euStreamingAttachment.isVideo()) {
			euActionAttachment.setName(com.dynatrace.diagnostics.core.datacenter.Messages.ExecPathNode_ENDUSER_DESCRIPTION_VIDEO_STREAM);
			euActionAttachment.setType(EuActionCategory.STREAMING_VIDEO.getActionCategoryKey());
		} else {
			// When the stream is neither audio nor video, the name falls back to the attachment's
			// toString and no type is set.
			euActionAttachment.setName(euStreamingAttachment.toString());
		}
		
		return euActionAttachment;
	}
  
}
