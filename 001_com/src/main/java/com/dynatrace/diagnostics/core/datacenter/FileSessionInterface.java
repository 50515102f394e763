package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.SessionInterface;

import java.io.IOException;

/**
 * Session stored on disk, described by metadata of type T.
 */
public interface FileSessionInterface<T extends StoredSessionMetaData> extends SessionInterface {

	/**
	 * Updates the metadata object of this session.
	 * @param data instance of meta-data
	 */
	void updateSessionMetaData(T data);

	/**
	 * The session's meta-data, which contains
	 * all relevant information about the session.
	 *
	 * @return meta-data
	 */
	T getSessionMetaData();

	/**
	 * ignoreMissingH2 tells the implementation whether a missing H2 store may be tolerated.
	 */
	boolean close(boolean ignoreMissingH2) throws IOException;

	boolean closeForever(boolean ignoreMissingH2) throws IOException;

	int getCloseTimeout();

	void setReusable(boolean reusable);

	boolean isReusable();

	/**
	 * Returns the size of the stored session.
	 */
	long getStoredSessionSize();

	StoredSessionReference getSessionReference();

}
