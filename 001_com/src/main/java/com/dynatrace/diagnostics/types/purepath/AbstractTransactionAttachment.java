package com.dynatrace.diagnostics.types.purepath;

/**
 * Base of transaction attachments that are kept under their own class.
 */
public abstract class AbstractTransactionAttachment implements TransactionAttachment {

	@Override
	public Class<? extends TransactionAttachment> getKeyType() {
		return getClass();
	}
}
