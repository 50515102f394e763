/*
 * Read-only view of a transaction's path categorization bitmask, stored as a post-processing
 * attachment and keyed by this interface.
 */
package com.dynatrace.diagnostics.core.datacenter.transactionattachments;

import com.dynatrace.diagnostics.server.pathpostprocessing.PostProcessingTransactionAttachment;
import com.dynatrace.diagnostics.types.purepath.TransactionAttachment;

public interface PathCategorizationAttachment extends PostProcessingTransactionAttachment, TransactionAttachment {
	boolean isBitSet(int bitPosition);
	Long getBitmask();
	boolean areAllCategoriesEnabled();
}
