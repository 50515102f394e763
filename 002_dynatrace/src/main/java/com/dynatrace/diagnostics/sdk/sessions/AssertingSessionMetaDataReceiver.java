package com.dynatrace.diagnostics.sdk.sessions;

/**
 * A {@link BlockingSessionMetaDataReceiver} for callers that need the meta data: not getting it
 * is an error.
 */
public class AssertingSessionMetaDataReceiver extends BlockingSessionMetaDataReceiver {

	/**
	 * @throws IllegalStateException if no meta data was received in time
	 */
	@Override
	public StoredSessionMetaData getReceivedSessionMetaData() {
		StoredSessionMetaData metaData = super.getReceivedSessionMetaData();
		if (metaData == null) {
			throw new IllegalStateException("session meta data not received");
		}
		return metaData;
	}
}
