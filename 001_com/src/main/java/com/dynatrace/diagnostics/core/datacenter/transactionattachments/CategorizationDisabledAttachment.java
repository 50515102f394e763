/*
 * A shared singleton attachment meaning categorization is off: every bit query returns false, the
 * bitmask is zero and the all-categories flag is false.
 */
package com.dynatrace.diagnostics.core.datacenter.transactionattachments;

import com.dynatrace.diagnostics.types.purepath.AbstractTransactionAttachment;
import com.dynatrace.diagnostics.types.purepath.TransactionAttachment;

public class CategorizationDisabledAttachment extends AbstractTransactionAttachment implements PathCategorizationAttachment {
	/**
	 * This is the only instance, since the constructor is private; it is keyed under
	 * PathCategorizationAttachment like the default implementation.
	 */
	public static final CategorizationDisabledAttachment instance = new CategorizationDisabledAttachment();

	private CategorizationDisabledAttachment() {}

	@Override
	public boolean isBitSet(int bitPosition) {
		return false;
	}

	@Override
	public Long getBitmask() {
		return 0L;
	}

	@Override
	public boolean areAllCategoriesEnabled() {
		return false;
	}

	@Override
	public Class<? extends TransactionAttachment> getKeyType() {
		return PathCategorizationAttachment.class;
	}
}
