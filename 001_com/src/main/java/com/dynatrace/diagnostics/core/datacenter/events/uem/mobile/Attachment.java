package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Attachments contain data, which is used for service detection and node building.
 */
public interface Attachment extends AttachmentIndexData {

    /**
     * Does this attachment contain data which is needed for service detection.
     * @return true if the data is needed for service detection.
     */
    @JsonIgnore
    boolean isServiceDetectionRelevant();

    /**
     * Excluded from JSON so that each attachment serializes alone, without the rest of the chain.
     */
    @JsonIgnore
    Attachment getNextAttachment();

    /**
     * Links attachments into a singly linked chain; null ends it.
     */
    void setNextAttachment(Attachment next);
}
