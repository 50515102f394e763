package com.dynatrace.diagnostics.types.visit;

/**
 * A level of detail at which the operating system of a visit is told apart (e.g. family or
 * version).
 */
public interface OperatingSystemDetailLevelInterface {
}
