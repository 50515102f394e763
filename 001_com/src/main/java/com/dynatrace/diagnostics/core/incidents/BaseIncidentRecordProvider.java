/*
 * Adds a query for full incident records to the lightweight provider. Results are narrowed by
 * incident rule ids, an application filter and a time frame given as two long values, and the
 * query can be cancelled through the passed state.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;

import java.util.Collection;
import java.util.List;

public interface BaseIncidentRecordProvider extends LightweightIncidentRecordProvider
{
  public Collection<IncidentRecord> getIncidentRecords(CancelableState cancelableState,
                                                       List<String> incidentRuleIds,
                                                       Collection<ExtendedPathIdentifier> applicationFilter,
                                                       long timeFrameStart,
                                                       long timeFrameEnd);
}
