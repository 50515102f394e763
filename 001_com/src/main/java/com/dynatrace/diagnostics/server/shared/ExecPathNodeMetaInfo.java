package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

/**
 * The FLAG_ constants are consecutive, 0 through 6, and each is defined as the previous one plus
 * one. Inserting or reordering one shifts every later value. For example, FLAG_ERROR_DETECTED is 2
 * and FLAG_CORRUPTED is 6.
 */
public interface ExecPathNodeMetaInfo {

	/**
	 * ({@code byte})
	 * Node is active.
	 * @see ExecPathNode#isActive()
	 */
	byte FLAG_ACTIVE = 0;

	/**
	 * ({@code byte})
	 * Node is a part of a synchronization group.
	 * @see ExecPathNode#isSynchronizedNode()
	 */
	byte FLAG_SYNCHRONIZED_NODE = FLAG_ACTIVE + 1;

	/**
	 * ({@code byte})
	 * Node has detected errors.
	 * @see ExecPathNode#isErrorDetected()
	 */
	byte FLAG_ERROR_DETECTED = FLAG_SYNCHRONIZED_NODE + 1;

	/**
	 * ({@code byte})
	 * Node has detected errors that make transaction to fail.
	 */
	byte FLAG_ERROR_FAILING_TRANSACTION_DETECTED = FLAG_ERROR_DETECTED + 1;
	
	/**
	 * ({@code byte})
	 * Node has detected errors linked to UEM actions.
	 */
	byte FLAG_ERROR_FAILING_UEMACTION_DETECTED = FLAG_ERROR_FAILING_TRANSACTION_DETECTED + 1;

	
	/**
	 * ({@code byte})
	 * Node has detected errors somewhere under this node.
	 */
	byte	FLAG_DEEP_ERROR_DETECTED = FLAG_ERROR_FAILING_UEMACTION_DETECTED + 1;
	
	/**
	 * ({@code byte})
	 * Node has been corrupted by serialization error.
	 */
	byte	FLAG_CORRUPTED = FLAG_DEEP_ERROR_DETECTED + 1;

	/**
	 * See ExecPathNode.isActive()
	 * @return True when node was not finished yet so its information are partial. False when information from node is full and complete/finished.
	 */
	boolean isActive();

	/**
	 * See ExecPathNode.isSynchronizedNode()
	 * @return True when node is part of a synchronization group.
	 */
	boolean isSynchronizedNode();

	/**
	 * See ExecPathNode.isErrorDetected()
	 * @return True when node contains errors or exceptions spotted by agent.
	 */
	boolean isErrorDetected();

	/**
	 * See ExecPathNode.isErrorDetected()
	 * @return True when node contains errors or exceptions spotted by agent that are flagged as transaction failing.
	 */
	boolean isErrorFailingTransactionDetected();

	/**
	 * See ExecPathNode.isErrorDetected()
	 * @return True when node contains errors or exceptions spotted by agent that are flagged as UEM Action related.
	 */
	boolean isErrorFailingUEMActionDetected();
	
	/**
	 * see ExecPathNode.isDeepErrorDetected()
	 * @return True when node contains error somewhere under it. False otherwise.
	 */
	boolean isDeepErrorDetected();

	/**
	 * @return event type of last active child on path
	 */
	int getLastEventType();

	/**
	 * See ExecPathNode.isLinkNode()
	 */
	boolean isLinkNode();

	/**
	 * Get bitset of APIs used in the node.
	 */
	public OpenBitSet getApiBitSet();

}
