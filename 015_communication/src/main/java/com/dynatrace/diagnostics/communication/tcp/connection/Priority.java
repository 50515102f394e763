/*
 * Two priority levels, High and Low, taken by connection fetch calls.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

public enum Priority {

    High,
    Low
}
