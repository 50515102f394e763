package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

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

	Iterable<? extends NodeAttachment> getNodeAttachments();

	OpenBitSet setApiBits(OpenBitSet api);

	/**
	 * @return the bit of the node's only API, negative if it has none or several
	 */
	int getSingleApiBit();

	boolean hasAnyApi();
}
