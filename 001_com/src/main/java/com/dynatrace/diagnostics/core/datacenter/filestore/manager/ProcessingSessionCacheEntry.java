package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

import com.dynatrace.diagnostics.core.datacenter.BaseSessionFileWriter;
import com.dynatrace.diagnostics.core.datacenter.FileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.PurePathSessionSimpleDataCache;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

/**
 * This class is needed to store the {@link BaseSessionFileWriter} so that it can be directly shared with
 * {@link com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader} instances. It is needed in the case
 * if a session is still being written while it starts to be read.
 * 
 */
public class ProcessingSessionCacheEntry<T extends StoredSessionMetaData> {
	
	/**
	 * The writer is fixed per entry. Metadata can be replaced, and the cache and session stay null
	 * until createProcessingFileSession sets them.
	 */
	private final BaseSessionFileWriter<T> sessionWriter;
	private T metaData;
	private PurePathSessionSimpleDataCache simpleDataCache;
	/**
	 * the single FileSessionInterface created for this cache entry
	 */
	private FileSessionInterface<?> session;

	public ProcessingSessionCacheEntry(T metaData, BaseSessionFileWriter<T> sessionWriter) {
		this.metaData = metaData;
		this.sessionWriter = sessionWriter;
	}
	
	public T getMetaData() {
		return metaData;
	}
	
	public void updateMetaData(T metaData) {
		this.metaData = metaData;
	}
		
	public BaseSessionFileWriter<T> getSessionWriter() {
		return sessionWriter;
	}
	
	/**
	 * Returns null until setSession has run.
	 */
	public FileSessionInterface<?> getExistingSession() {
		return session;
	}
	
	public void setSession(FileSessionInterface<?> session) {
		this.session = session;
	}

	public PurePathSessionSimpleDataCache getSimpleDataCache() {
		return simpleDataCache;
	}

	public void setSimpleDataCache(PurePathSessionSimpleDataCache simpleDataCache) {
		this.simpleDataCache = simpleDataCache;
	}
}
