package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

/**
 * A PurePath node as the server processes it: the read view plus the error marks analyzers set.
 */
public interface ProcessibleExecPathNode extends ExecPathNodeInterface {

	@Override
	ProcessibleExecPath getExecPath();

	void setErrorDetected();

	void setErrorFailingTransactionDetected();

	void setErrorFailingUEMActionDetected();

	void setDeepErrorDetected(boolean deepErrorDetected);

	void addErrorMeasureReference(MeasureReferenceInterface<?> mri);
}
