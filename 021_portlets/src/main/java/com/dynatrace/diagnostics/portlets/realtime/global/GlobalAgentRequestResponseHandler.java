/*
 * Answers dashboard requests for the global agent view on the server side, picking a branch by the
 * request's numeric id. Id 0 returns the live agents plus the latest self-monitoring averages,
 * sorted into server, collector and agent slots. Id 1 returns an agent's transformation infos, id
 * 2 shuts down agents and id 4 toggles an agent's license. Each call first resolves the base
 * server through the adapter and, when it is a full ServerInterface, stores it in the field that
 * the later branches call. Every branch drives the passed progress object from start to done and
 * fills the passed response.
 */
package com.dynatrace.diagnostics.portlets.realtime.global;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentModelRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentModelRequestResponse;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentToggleLicenseActionRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.AgentToggleLicenseRequestResponse;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.MethodModelRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.MethodModelRequestResponse;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.ShutdownAgentsRequest;
import com.dynatrace.diagnostics.portlets.realtime.global.requests.ShutdownAgentsRequestResponse;
import com.dynatrace.diagnostics.portlets.realtime.model.PerformanceMeasurementMap;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.server.interfaces.BaseServerInterface;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class GlobalAgentRequestResponseHandler extends AbstractRequestResponseHandler {
	private static final Logger logger = Logger.getLogger(GlobalAgentRequestResponseHandler.class.getName());

	/**
	 * Set only when the adapter yields a ServerInterface. It is never cleared, so a call that gets
	 * a plain base server keeps the value from an earlier call.
	 */
	private ServerInterface server;

	@Override
	public final PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo, PortletTypeInterface portletType,
		PortletRequestInterface portletRequest, PortletResponseInterface portletResponse) {
		
		int requestId = portletRequest.getRequestId();

		BaseServerInterface baseServer = getBaseServer();		
		if (baseServer instanceof ServerInterface) {
			server = (ServerInterface) baseServer;
		}

		// Ids with no case, such as 3, fall through and get the response back untouched.
		switch (requestId) {
			case 0: // agent model request
				progressInfo.startProgress(100);
				progressInfo.setProgress(0);
				AgentModelRequest agentModelRequest = (AgentModelRequest) portletRequest;
				AgentModelRequestResponse agentsModelResponse = (AgentModelRequestResponse) portletResponse;
				SessionReference requestSessionReference = agentModelRequest.getSessionReference();
				
				// With no session reference the check runs against the caller's own permission
				// rather than a system permission for that session. Without the permission the
				// response stays empty but progress still completes.
				boolean hasPermission = false;
				if (requestSessionReference != null) {
					hasPermission = baseServer.hasSystemPermission(requestSessionReference, Permission.AnalyzeSystem);
				} else {
					hasPermission = baseServer.hasPermission(Permission.AnalyzeSystem);				
				}
				
				if (hasPermission) {
					// The agent list is set on the response even when the server is not a full
					// ServerInterface; only the performance map is skipped then.
					List<AgentInfo> agents = baseServer.getLiveConnectedAgents(requestSessionReference, true);

					if (server != null) {
						// get the performance measures for servers, collectors and agents
						ServerInterface server = (ServerInterface) baseServer;

						MeasureCenterInterface measureCenter = server.getMeasureCenter();
						List<UniqueMeasureIdentifierInterface> measures = measureCenter.getMeasuresForMetricGroup(
								"dynaTrace Self-Monitoring",
								"Server Performance", true);

						Map<String, Double[]> agentMeasurementMap = new HashMap<String, Double[]>();
						Map<String, Double[]> collectorMeasurementMap = new HashMap<String, Double[]>();
						// One slot per server metric; slots with no matching record stay null.
						Double[] serverMeasurements = new Double[PerformanceMeasurementMap.getNrOfServerMetrics()];
						Map<String, Unit> unitMap = new HashMap<String, Unit>();
						
						Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> latestStatisticalRecords = server.getTimeSeriesCenter().getLatestStatisticalRecords(
								measures);
						for (Map.Entry<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> entry : latestStatisticalRecords.entrySet()) {
							UniqueMeasureIdentifierInterface key = entry.getKey();
							@SuppressWarnings("rawtypes")
							MeasureReference measureReference = (MeasureReference) key.getMeasureReference();
							String agentName = measureReference.getAgentName();
							String metricKeyId = measureReference.getMetricKeyId();
							String collectorId = measureReference.getCollectorId();
							// Only the average of the first record in the latest sequence is used.
							double value = entry.getValue().getRecordsAsShallowCopy().get(0).getAvg();
							@SuppressWarnings("rawtypes")
							Measure measure = measureReference.getMeasure();
							Unit unit = measure.getDisplayUnit();
							
							// save the unit for later
							unitMap.put(metricKeyId, unit);
							Metric metric = measure.getMetric();
							if (metric == null) {
								logger.warning("Failed to load metric for measure '" + measure.getDescription() + '\'');
								continue;
							}
							Unit baseUnit = metric.getUnit();
							// The raw value is in the metric's base unit and is converted to the
							// measure's display unit, so the stored numbers match the units in
							// unitMap.
							value = UnitConverter.convertUnitToDisplayUnit(baseUnit, unit, value);

							// check if value is a server metric
							Integer index = PerformanceMeasurementMap.getServerMetricIndex(metricKeyId);
							if (index != null) {
								serverMeasurements[index.intValue()] = value;
								continue;
							}

							// check if value is a collector metric
							index = PerformanceMeasurementMap.getCollectorMetricIndex(metricKeyId);
							// A collector metric is kept only when the collector id begins with
							// the record's agent name. Otherwise it drops through to the agent
							// lookup below.
							if (index != null && collectorId != null && collectorId.startsWith(agentName)) {
								Double[] values = collectorMeasurementMap.get(collectorId);
								if (values == null) {
									values = new Double[PerformanceMeasurementMap.getNrOfCollectorMetrics()];
									collectorMeasurementMap.put(collectorId, values);
								}
								values[index.intValue()] = value;
								continue;
							}

							// check if value is an agent metric
							index = PerformanceMeasurementMap.getAgentMetricIndex(metricKeyId);
							if (index == null) {
								logger.warning("Unknown agent performance metric: '" + metricKeyId + '\'');
								continue;
							}

							// Agent values are keyed by collector id and agent name, so agent "a1"
							// on collector "c1" goes under "c1@a1". A null collector id gives
							// "null@a1". Two records for the same key and metric leave the later
							// one.
							Double[] values = agentMeasurementMap.get(collectorId + '@' + agentName);
							if (values == null) {
								values = new Double[PerformanceMeasurementMap.getNrOfAgentMetrics()];
								agentMeasurementMap.put(collectorId + '@' + agentName, values);
							}
							values[index.intValue()] = value;

						}

						// set the results to the response.
						PerformanceMeasurementMap map = new PerformanceMeasurementMap(
								serverMeasurements, collectorMeasurementMap, agentMeasurementMap, unitMap);
						agentsModelResponse.setPerformanceMeasurementMap(map);
					}

					agentsModelResponse.setData(agents);
				}
				progressInfo.setProgress(100);
				progressInfo.done();
				break;

			case 1: // method model request
				progressInfo.startProgress(100);
				MethodModelRequest typedRequest = (MethodModelRequest) portletRequest;
				// Progress jumps from 20 to 90 around the single server call, since there is no
				// finer step to report.
				progressInfo.setProgress(20);
				Collection<TransformationInfo> transformationInfos;
				try {
					transformationInfos = server.getTransformationInfos(typedRequest.getAgentInfo());
				} catch (PermissionDeniedException e) {
					// without the permission the request fails like a failed task: no response
					progressInfo.error(e.getMessage());
					// Returns null rather than the response object, so the caller sees no response
					// for this request.
					return null;
				}
				progressInfo.setProgress(90);
				MethodModelRequestResponse methodModelResponse = (MethodModelRequestResponse) portletResponse;
				methodModelResponse.setData(transformationInfos);
				progressInfo.done();
				break;

			case 2: // shutdown agents request
				ShutdownAgentsRequest shutdownRequest = (ShutdownAgentsRequest) portletRequest;
				Collection<AgentInfo> agents = shutdownRequest.getAgentInfos();
				ShutdownAgentsRequestResponse shutdownAgentResponse = (ShutdownAgentsRequestResponse) portletResponse;
				// Declared in the switch scope, so the license branch below reuses this variable.
				int progress = 0;
				// The progress range equals the agent count, and each agent adds one step.
				progressInfo.startProgress(agents.size());
				for (AgentInfo agent : agents) {
					try {
						// Only agents the server reports as shut down are named in the response.
						// The finally block still advances progress when shutdownAgent throws,
						// before the exception leaves the method.
						if (server.shutdownAgent(agent)) {
							shutdownAgentResponse.addRemovedAgentName(agent.getInstanceName());
						}
					} finally {
						progress++;
						progressInfo.setProgress(progress);
					}
				}
				progressInfo.done();
				break;
				
			case 4: // toggle license request
				AgentToggleLicenseActionRequest agentToggleLicenseActionRequest = (AgentToggleLicenseActionRequest) portletRequest;
				AgentInfo agent = agentToggleLicenseActionRequest.getAgentInfo();
				AgentToggleLicenseRequestResponse agentToggleLicenseRequestResponse = (AgentToggleLicenseRequestResponse) portletResponse;
				boolean isLicenseOk = agentToggleLicenseActionRequest.isLicenseOk();
				progress = 0;
				progressInfo.startProgress(1);
				try {
					// If toggleLicense throws, setLicensed is skipped, but the finally block still
					// moves progress to its single step.
					server.toggleLicense(agent, isLicenseOk);
					agentToggleLicenseRequestResponse.setLicensed(isLicenseOk);
				} finally {
					progress++;
					progressInfo.setProgress(progress);
				}
				progressInfo.done();
				break;				
			
		}
		return portletResponse;
	}

	private BaseServerInterface getBaseServer() {
		// Looks up the server under the adapter key "baseServerInterface" and casts it, so an
		// adapter of another type would fail with a ClassCastException.
		return (BaseServerInterface) getAdapter("baseServerInterface");
	}

}
