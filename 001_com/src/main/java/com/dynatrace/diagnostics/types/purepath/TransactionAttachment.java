package com.dynatrace.diagnostics.types.purepath;

/**
 * Data attached to a whole PurePath (e.g. by post processing). A root path keeps at most one
 * attachment per key type.
 */
public interface TransactionAttachment {

	/**
	 * @return the type under which the root path keeps this attachment
	 */
	Class<? extends TransactionAttachment> getKeyType();
}
