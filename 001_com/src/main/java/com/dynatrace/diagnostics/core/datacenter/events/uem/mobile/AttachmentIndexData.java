/*
 * Adds an attachment type, hidden from Jackson JSON, to an entity's completeness state.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import org.codehaus.jackson.annotate.JsonIgnore;

public interface AttachmentIndexData extends CompletenessState {

    @JsonIgnore
    AttachmentType getType();
}
