package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.server.shared.exceptions.PathHandlerException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

import java.io.IOException;

/**
 * Lifecycle of a writer for one stored session. T is the metadata type returned by startSession,
 * endSession and getMetaData.
 */
public interface BaseSessionWriterInterface<T extends StoredSessionMetaData> {

	public abstract T startSession() throws IOException, PathHandlerException;

	public abstract T endSession() throws IOException, PathHandlerException;

	public abstract void close() throws IOException;

	public abstract boolean isClosed();

	/**
	 * return the session meta data of the last written session.
	 */
	public abstract T getMetaData();

	/**
	 * can be used by incremental file writers to properly unregister and commit the session 
	 * 
	 * @param metaData
	 * @throws IOException
	 */
	public abstract void finishSession(T metaData) throws IOException;

	public abstract void abort();

	public abstract void makeFinishedDataAvailable(boolean incremental) throws IOException, SerializationException;

}
