/*
 * Callback that is handed one non-null RecordChunk per call.
 */
package com.dynatrace.diagnostics.server.analysiscache;

import javax.annotation.Nonnull;

public interface RecordChunkVisitor {
	void visitRecordChunk(@Nonnull RecordChunk recordChunk);
}
