/*
 * Thread subclass with no members of its own, so its run does nothing.
 */
package com.dynatrace.diagnostics.agent;

class DummyThread extends Thread {
}
