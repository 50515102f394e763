package com.dynatrace.diagnostics.types.purepath.nodeattachment;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;

/**
 * An exception attachment of a node: a single exception (id 21) or an aggregate of exceptions
 * (id 61).
 */
public interface ExceptionNodeAttachmentInterface extends ExceptionInfoInterface, NodeAttachment {

	AttachmentType<ExceptionNodeAttachmentInterface> TYPE = AttachmentType.anyOf(21, 61);

	/**
	 * @return true for an aggregate of several exceptions
	 */
	boolean isAggregated();

	/**
	 * @return how many exceptions the attachment stands for (1 for a single exception)
	 */
	int getCount();

	/**
	 * @return the stack trace, empty if none was recorded
	 */
	StackTraceInfo[] getStackTrace();

	/**
	 * @return the PHP error type, -1 if the exception is no PHP error
	 */
	int getPhpErrorType();
}
