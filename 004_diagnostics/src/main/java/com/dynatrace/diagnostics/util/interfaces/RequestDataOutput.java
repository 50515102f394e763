package com.dynatrace.diagnostics.util.interfaces;

/**
 * The output a request writes its data to.
 */
public interface RequestDataOutput extends DataOutputInterface {
}
