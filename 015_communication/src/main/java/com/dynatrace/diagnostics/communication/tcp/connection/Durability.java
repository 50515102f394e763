/*
 * Enum with two values, Static and Dynamic, carrying no behaviour of its own.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

public enum Durability {
    Static,
    Dynamic
}
