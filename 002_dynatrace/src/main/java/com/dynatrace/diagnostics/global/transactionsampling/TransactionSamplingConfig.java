package com.dynatrace.diagnostics.global.transactionsampling;

/**
 * The transaction sampling settings of an agent.
 */
public class TransactionSamplingConfig {

	private boolean transactionSampling;

	/** Whether transactions of the agent are sampled. */
	public boolean isTransactionSampling() {
		return transactionSampling;
	}

	public void setTransactionSampling(boolean transactionSampling) {
		this.transactionSampling = transactionSampling;
	}
}
