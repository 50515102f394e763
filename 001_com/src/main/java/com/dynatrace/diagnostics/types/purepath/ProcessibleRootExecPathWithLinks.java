package com.dynatrace.diagnostics.types.purepath;

/**
 * A root path that other PurePaths are linked to (through its link nodes).
 */
public interface ProcessibleRootExecPathWithLinks extends ProcessibleRootExecPath {

	void addCountFailedTransaction(int count);

	void setCountFailedTransaction(int count);
}
