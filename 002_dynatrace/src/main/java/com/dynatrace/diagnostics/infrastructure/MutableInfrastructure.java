package com.dynatrace.diagnostics.infrastructure;

/**
 * An infrastructure whose hosts can be added and labelled at runtime.
 */
public interface MutableInfrastructure<HOST_TYPE extends Host> extends Infrastructure<HOST_TYPE> {
}
