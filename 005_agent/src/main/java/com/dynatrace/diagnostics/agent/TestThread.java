/*
 * Thread subclass whose constructor and run() do nothing, so it ends at once.
 */
package com.dynatrace.diagnostics.agent;

class TestThread extends Thread {

	public TestThread() {

	}
	
	public void run() {
	}
}
