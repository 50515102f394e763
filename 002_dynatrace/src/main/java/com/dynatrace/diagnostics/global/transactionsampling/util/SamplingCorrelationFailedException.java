package com.dynatrace.diagnostics.global.transactionsampling.util;

/**
 * Thrown when a slice cannot be stitched onto the sample before it, so the samples of a sequence
 * no longer correlate. Unchecked, because it leaves the sample iterator.
 */
public class SamplingCorrelationFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SamplingCorrelationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
