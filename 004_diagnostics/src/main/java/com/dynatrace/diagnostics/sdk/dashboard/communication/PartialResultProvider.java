package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * PartialResultProvider provides means for result partitioning. Result partitioning is beneficial when the client (co-)operator
 * requests big result object which will may take much time until sent through a communication link (net). When the result can be
 * handles meaningfully chunk-wise this interface can be used.
 * 
 * @param <T>
 *            Type that indicates the type of the result
 */
public interface PartialResultProvider<T> {

	/**
	 * Response code meaning everything was OK
	 */
	int RESPONSE_CODE_OK = 0;

	/**
	 * Code to be sent back from the client when it failed to handle the received partial result for one or more reasons.
	 */
	int RESPONSE_CODE_UNABLE_TO_HANDLE = 1;

	/**
	 * Used to handle a partial result
	 * 
	 * @param partialResult
	 *            A part of the whole result
	 * @return Integer indicating the result of the handling.
	 * @see #RESPONSE_CODE_OK
	 */
	int handlePartialResult(T partialResult);

}
