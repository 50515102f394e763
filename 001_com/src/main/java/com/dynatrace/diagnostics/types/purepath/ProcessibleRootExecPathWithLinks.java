package com.dynatrace.diagnostics.types.purepath;


/**
 * A root path that other PurePaths are linked to (through its link nodes).
 */
public interface ProcessibleRootExecPathWithLinks extends ProcessibleRootExecPath {

	void addCountFailedTransaction(int count);

	void setCountFailedTransaction(int count);

	void setPurePathErrorDetected(boolean purePathErrorDetected);

	void setPurePathErrorFailingTransactionDetected(boolean purePathErrorFailingTransactionDetected);

	void setPurePathErrorFailingUEMActionDetected(boolean purePathErrorFailingUEMActionDetected);
}
