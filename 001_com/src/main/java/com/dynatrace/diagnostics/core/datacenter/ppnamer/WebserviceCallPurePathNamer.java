package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;

import org.apache.commons.lang3.StringUtils;

/**
 * Instances of this class can create a name for a PurePath based on a detected web service call
 */
public class WebserviceCallPurePathNamer extends AbstractPurePathNamer {
	/**
	 * Creates a name for this PurePath based on a web service call
	 */
	public String createName(ExecPathNodeInterface rootNode) {
		assert (rootNode != null) : "rootNode must not null";

		WebserviceCallNodeAttachment wsAttachment = (WebserviceCallNodeAttachment)rootNode.getFirstNodeAttachment(
				WebserviceCallNodeAttachment.TYPE);
		assert (wsAttachment != null) : "WebserviceCallNodeAttachment not found";

		StringBuilder sb = new StringBuilder();
		
		// determine start index of the endpoint path following the host name
		int startIndex0 = 0;
		String endPoint = wsAttachment.getEndpoint();
		int startIndex = endPoint.indexOf("//");
		if (startIndex >= 0) {
			startIndex0 = startIndex;
			if (endPoint.indexOf('/', startIndex) > 0) {
				startIndex0 = endPoint.indexOf('/', startIndex + 2);
			}
		}
		else {
			startIndex0 = endPoint.indexOf('/');
			if (startIndex0 < 0) {
				startIndex0 = 0;
			}
		}

		sb.append(endPoint.substring(startIndex0 > 0 ? startIndex0 : 0));
		
		// append operation name if exists
		String operationName = wsAttachment.getOperationName();
		if (StringUtils.isNotEmpty(operationName)) {
			sb.append("#");
			
			// Argument lists are dropped: "getOrder(int)" is appended as "#getOrder".
			int endIndex0 = operationName.indexOf('(');
			if (endIndex0 < 0) {
				endIndex0 = operationName.length();
			}
			
			sb.append(operationName, 0, endIndex0);
		}
		
		return sb.toString();
	}
	
	/**
	 * The root node has an web service call attachment
	 */
	public boolean canCreateName(ExecPathNodeInterface rootNode) {
		WebserviceCallNodeAttachment attachment = (WebserviceCallNodeAttachment)rootNode.getFirstNodeAttachment(
				WebserviceCallNodeAttachment.TYPE);
		if (attachment == null)
			return false;
		
		// createName reads the endpoint without a null check, so only a non-empty endpoint
		// qualifies.
		return StringUtils.isNotEmpty(attachment.getEndpoint());
	}
}
