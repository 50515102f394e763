package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * This interface serves to identify Node attachments that depict actions
 * happening within a single execution path that can be considered for being
 * shown within the tree as multiple parts of the same node - heap changes for
 * instance
 */
public interface MultipartNodeAttachment {

}
