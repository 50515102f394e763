package com.dynatrace.diagnostics.util.interfaces;

/**
 * Common super type of the interfaces that hold name constants (measures, metrics, metric groups,
 * business transactions).
 */
public interface Identifiers {
}
