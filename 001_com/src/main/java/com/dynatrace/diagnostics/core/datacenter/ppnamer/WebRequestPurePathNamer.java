package com.dynatrace.diagnostics.core.datacenter.ppnamer;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;

/**
 * Instances of this class can create a name for a PurePath based on a detected web request
 */
public class WebRequestPurePathNamer extends AbstractPurePathNamer implements PurePathNamer {

	/**
	 * Creates a name for this PurePath based on a web request
	 */
	public String createName(ExecPathNodeInterface rootNode) {
		// Assertions only run when enabled; callers are expected to check canCreateName first,
		// which guarantees the attachment is there.
		assert (rootNode != null) : "rootNode must not null";

		WebRequestNodeAttachment webRequestAttachement = rootNode.getFirstNodeAttachment(
				WebRequestNodeAttachment.TYPE);
		assert (webRequestAttachement != null) : "WebRequestNodeAttachment not found";

		StringBuilder sb = new StringBuilder();
		sb.append(webRequestAttachement.getUri());
		
		return sb.toString();
	}
	
	/**
	 * The root node has an web request attachment
	 */
	public boolean canCreateName(ExecPathNodeInterface rootNode) {
		WebRequestNodeAttachment webRequestAttachement = rootNode.getFirstNodeAttachment(
				WebRequestNodeAttachment.TYPE);
		if (webRequestAttachement == null)
			return false;
		
		// An attachment without a URI is refused here, because createName would otherwise append
		// the text "null".
		return (webRequestAttachement.getUri() != null);
	}	
}
