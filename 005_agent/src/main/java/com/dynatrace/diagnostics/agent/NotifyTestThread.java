package com.dynatrace.diagnostics.agent;

/**
 * Thread that waits on an internal monitor until it is ended;
 * notifyMe() wakes it up once.
 *
 */
class NotifyTestThread  extends Thread {

	private Object waitObj = new Object();
	private volatile boolean running = true;
	
	public void run() {
		// running is checked only after a wakeup, so end() takes effect after the next notifyMe()
		// or interrupt.
		while (running) {
			try {
				synchronized (waitObj) {
					waitObj.wait();
				}
			} catch (Exception ex) {
				
			}
			
		}
	}
	
	public void end() {
		running = false;
	}
	
	public void notifyMe() {
		synchronized (waitObj) {
			waitObj.notify();
		}
	}
}
