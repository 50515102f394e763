/*
 * Declares the server-side contract for running one analyzer over a stored session. The caller
 * passes the session reference, the analyzer type, a path selector, the filter configuration,
 * parameters, a progress sink and a memory checker, and gets back an analyzer result.
 * Implementations must also provide the request/response handling of
 * RequestResponseHandlerAdapter.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

public interface AnalyzerTaskInterface extends RequestResponseHandlerAdapter{
  public AnalyzerResultInterface runAnalyzer(SessionReference dataSessionReference, AnalyzerType type,
	  DefaultExecPathSelector selector, FilterConfigInterface filterConfig,
	  AnalyzerParameters parameters, ProgressInfoInterface progressInfo, MemoryCheckerInterface memCheckerInterface);
}
