/*
 * Holds a mutable bitmask of path categorization flags for one transaction. The all-categories
 * state is fixed at construction and, when true, is also written to its own bit in the mask. A
 * mask taken from getBitmask can therefore be passed to the long constructor to rebuild an equal
 * attachment.
 */
package com.dynatrace.diagnostics.core.datacenter.transactionattachments;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.types.purepath.AbstractTransactionAttachment;
import com.dynatrace.diagnostics.types.purepath.TransactionAttachment;
import com.dynatrace.diagnostics.util.modern.FlagUtils;

public class DefaultPathCategorizationAttachment extends AbstractTransactionAttachment implements PathCategorizationAttachment {
	private long bitmask;
	private final boolean allCategoriesEnabled;

	public DefaultPathCategorizationAttachment(boolean allCategoriesEnabled) {
		this.allCategoriesEnabled = allCategoriesEnabled;
		if (allCategoriesEnabled) {
			this.bitmask = FlagUtils.setFlag(0L, PathTagPosition.AreAllCategoriesEnabled.getPositionInBitmask());
		} else {
			this.bitmask = 0L;
		}
	}

	/**
	 * Restores an attachment from a stored mask, reading the all-categories state from its
	 * dedicated bit.
	 */
	public DefaultPathCategorizationAttachment(long bitmask) {
		this.allCategoriesEnabled = FlagUtils.isFlagSet(bitmask, PathTagPosition.AreAllCategoriesEnabled.getPositionInBitmask());
		this.bitmask = bitmask;
	}

	/**
	 * Later calls never change areAllCategoriesEnabled, even when bitPosition is the
	 * all-categories bit.
	 */
	public void setFlag(int bitPosition) {
		this.bitmask = FlagUtils.setFlag(this.bitmask, bitPosition);
	}

	@Override
	public boolean isBitSet(int bitPosition) {
		return FlagUtils.isFlagSet(this.bitmask, bitPosition);
	}

	@Override
	public Long getBitmask() {
		return bitmask;
	}

	@Override
	public boolean areAllCategoriesEnabled() {
		return allCategoriesEnabled;
	}

	@Override
	public Class<? extends TransactionAttachment> getKeyType() {
		return PathCategorizationAttachment.class;
	}
}
