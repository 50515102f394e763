package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import java.util.List;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRootPathAnalysisResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/*
 * 	response carrying the root path analysis result of a mem dump record
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpRootPathResponse extends MemoryDumpContentResponse {

	/**
	 * Separate from the inherited class info list, which stays empty unless it is set too. Null
	 * until set.
	 */
	private MemoryDumpRootPathAnalysisResult result = null;

	public MemoryDumpRootPathResponse(int requestId) {
		super(requestId);
	}

	public void setResult(MemoryDumpRootPathAnalysisResult result) {
		this.result = result;
	}

	public MemoryDumpRootPathAnalysisResult getResult() {
		return result;
	}

	/** @return the root paths found, those of the result; null without a result */
	public List<MemoryDumpRootPath> getRootPaths() {
		return result != null ? result.getRootPaths() : null;
	}

	/** Keeps the root paths found as those of the result. */
	public void setRootPaths(List<MemoryDumpRootPath> rootPaths) {
		if (result == null) {
			result = new MemoryDumpRootPathAnalysisResult();
		}
		result.setRootPaths(rootPaths);
	}
}
