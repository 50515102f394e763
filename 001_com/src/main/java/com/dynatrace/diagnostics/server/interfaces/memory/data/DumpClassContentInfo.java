/*
 * Empty marker type for the elements of DumpClassInfo's class content collection.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

public interface DumpClassContentInfo {

}
