package com.dynatrace.diagnostics.server.pathpostprocessing;

import com.dynatrace.diagnostics.types.purepath.TransactionAttachment;

/**
 * Marker interface for post-processing-related Transaction Attachments.
 *
 */
public interface PostProcessingTransactionAttachment extends TransactionAttachment {
}
