package com.dynatrace.diagnostics.pdk;

/**
 * The conditions of an incident rule; its text is its toString.
 */
public interface Condition {
}
