/*
 * Declares collector record operations: storing a collector's current state, looking up a
 * reference for a collector's info, and listing the required collectors.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.incidents.RequiredCollector;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbCollector;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbCollectorReference;

import java.util.Collection;

public interface CmdbManagerInterface {

    void updateCollectorState(CollectorInfo collectorInfo, CmdbCollector.State currentState);

    CmdbCollectorReference getCollector(CollectorInfo collectorInfo);

    Collection<RequiredCollector> getRequiredCollectors();

}
