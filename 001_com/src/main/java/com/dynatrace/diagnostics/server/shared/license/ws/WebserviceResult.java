/*
 * Carries a web-service return value together with an OK, TIMEOUT or ERROR state. The value-only
 * constructor implies OK, and the state-only one leaves the value null. The two-argument form sets
 * both, as logIn does with false and TIMEOUT. The isState helpers delegate to the enum, so a null
 * state would throw when they are called.
 */
package com.dynatrace.diagnostics.server.shared.license.ws;

public final class WebserviceResult<T> {
	
	public static enum State {
		OK, 
		TIMEOUT, 
		ERROR;
		
		public boolean isOk() {
			return this == OK;
		}
		
		public boolean isTimeout() {
			return this == TIMEOUT;
		}
		
		public boolean isError() {
			return this == ERROR;
		}
	}
	
	private final T result;
	private final State state;

	public WebserviceResult(T result, State state) {
		this.result = result;
		this.state = state;
	}

	public WebserviceResult(State state) {
		this.result = null;
		this.state = state;
	}

	public WebserviceResult(T result) {
		this.result = result;
		this.state = State.OK;
	}
	
	public T getResult() {
		return this.result;
	}

	public State getState() {
		return this.state;
	}
	
	public boolean isStateOk() {
		return this.state.isOk();
	}
	
	public boolean isStateTimeout() {
		return this.state.isTimeout();
	}

	public boolean isStateError() {
		return this.state.isError();
	}
}
