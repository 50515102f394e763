/*
 * Serves as the base for writers that dump resource data as a stored session. It passes the
 * session manager and the session metadata to BaseSessionFileWriter, but reports no session start
 * or end, supplies no primitive emitters and turns file reference compression off.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.exceptions.PathHandlerException;

import java.io.IOException;

public abstract class ResourceDumpFileWriter<T> extends BaseSessionFileWriter<StoredSessionMetaData> {

	public ResourceDumpFileWriter(StoredSessionManagerInterface ssmi, StoredSessionMetaData meta) throws IOException {
		super(ssmi, meta);
	}

	/**
	 * Returns null in place of session info, so starting a dump gives callers no
	 * PurePathSessionInfo; endSession behaves the same way.
	 */
	@Override
	public PurePathSessionInfo startSession() throws PathHandlerException {
		return null;
	}

	@Override
	public PurePathSessionInfo endSession() throws PathHandlerException {
		return null;
	}

	/**
	 * The base class receives null here instead of an emitter set.
	 */
	@Override
	protected FileSessionPrimitiveEmitterInterface getEmitters() {
		return null;
	}

	@Override
	protected boolean useFileReferenceCompression() {
		return false;
	}

}
