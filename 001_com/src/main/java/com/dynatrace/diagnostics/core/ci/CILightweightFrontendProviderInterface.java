package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Collection;

/**
 * <p>
 * The interface providing access to the collected test results. This interface must be used by the frontend. The frontend must not implement it on its own. The implementing class must be the
 * same as for {@link CIFacadeInterface}.
 * </p>
 */
public interface CILightweightFrontendProviderInterface {

    /**
     * Load all records using the filters in {@link CancelableState}
     * 
     * @param state
     *            the state
     * @param allTestPathUUIDs
     *            all test path uuids (folders)
     * @return test results for all tests
     */
    public CIDataContainer loadAllRecords(CancelableState state, Collection<String> allTestPathUUIDs, long minTimestamp, long maxTimeStamp);

    /**
     * Load the records which belong to a certain session
     * 
     * @param sessionReference
     *            the session reference (used for loading the tests)
     * @return test results for those tests
     */
    public CIDataContainer loadRecords(StoredSessionReference sessionReference, long minTimestamp, long maxTimeStamp);
}
