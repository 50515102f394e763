/*
 * Narrows UEM-configured application detection to nodes that carry an attachment of one type. The
 * inherited hook looks up the node's first attachment of that type and, if one is found, passes it
 * with the cached configuration value to the subclass's typed detectApplication. Nodes without
 * such an attachment yield NONE, so other detectors keep looking.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.google.common.base.Function;

/**
 * Base class for Application detectors on certain {@link NodeAttachment}s.
 * Subclasses implement the detection on the first attachment of the configured type of a node.
 */
public abstract class AttachmentBasedApplicationAutoDetector<A extends NodeAttachment, T> extends UEMConfigApplicationDetector<T> {

	private final AttachmentType<A> attachmentType;
	  
    public AttachmentBasedApplicationAutoDetector(
		final AttachmentType<A> attachmentType,
		final ApplicationDetectionConfigurationCache.Key cacheKey,
		final Function<UEMConfig, T> producer,
		boolean applyInEndToEndMode,
		boolean updateAutoDetectionCache) {
        
    	// The cache key, producer and both flags go unchanged to the superclass; this class keeps
    	// only the attachment type.
    	super(cacheKey, producer, applyInEndToEndMode, updateAutoDetectionCache);
        this.attachmentType = attachmentType;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    protected ApplicationDetector.DetectionResult detectApplication(
        final ProcessibleExecPathNode execPathNode,
        final ProcessibleRootExecPath path,
        final T value,
        final UEMConfig config,
        final ApplicationDetectionState currentState
    ) {
        
        final NodeAttachment attachment = execPathNode.getFirstNodeAttachment(attachmentType);
		if (attachment == null) {
			return ApplicationDetector.DetectionResult.NONE;
		}
        // The cast is unchecked, but the attachment was fetched using attachmentType, whose type
        // parameter is A.
        return detectApplication(execPathNode, (A) attachment, path, value, config, currentState);
    }
    
    protected abstract ApplicationDetector.DetectionResult detectApplication(
        final ProcessibleExecPathNode execPathNode,
        final A attachment,
        final ProcessibleRootExecPath path,
        final T value,
        final UEMConfig uemConfig,
        final ApplicationDetectionState currentState
    );
}
