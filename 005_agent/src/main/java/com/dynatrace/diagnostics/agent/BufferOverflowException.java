package com.dynatrace.diagnostics.agent;

public class BufferOverflowException extends Exception {

	private static final long serialVersionUID = 1L;

	public BufferOverflowException(String msg) {
		super(msg);
	}
	
	// instances of this class should not produce stack traces, so we override this method
	@Override
	public Throwable fillInStackTrace() {
		return this;
	}

}
