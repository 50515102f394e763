package com.dynatrace.diagnostics.keystore;

/**
 * Unchecked, so the throws clauses in this package document failures without forcing callers to
 * catch them.
 */
public class DynaTraceKeyStoreException extends RuntimeException{


	private static final long serialVersionUID = 5260826969717603606L;


	/**
	 * Default Constructor
	 */
	public DynaTraceKeyStoreException() {
		super();
	}

	
	/**
	 * @param msg the message
	 * @param cause the cause for the new {@link Throwable}
	 */
	public DynaTraceKeyStoreException(String msg, Throwable cause) {
		super(msg, cause);
	}

	
	/**
	 * @param msg the message for the new {@link Throwable}
	 */
	public DynaTraceKeyStoreException(String msg) {
		super(msg);
	}

	
	/**
	 * @param cause the cause for the new {@link Throwable}
	 */
	public DynaTraceKeyStoreException(Throwable cause) {
		super(cause);
	}

}
