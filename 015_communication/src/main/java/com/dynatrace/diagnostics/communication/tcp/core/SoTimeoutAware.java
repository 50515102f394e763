/*
 * Implementers report an int timeout value through one getter.
 */
package com.dynatrace.diagnostics.communication.tcp.core;

public interface SoTimeoutAware {

	public int getSoTimeout();

}
