/*
 * Sends an end-user visit's metadata and measurements to a CI facade. notifyVisit skips a null
 * facade and any path that is not an end-user root path. It first sends the metadata map of the
 * first node's action, then collects measurements from the linked server paths and merges them
 * with the client's agent counters before sending them with the visit. Client counters win on
 * duplicate identifiers. Any exception is logged at SEVERE through a throttled logger and does not
 * reach the caller.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.ci.CIFacadeInterface;
import com.dynatrace.diagnostics.core.ci.Measurement;
import com.dynatrace.diagnostics.core.datacenter.EndUserRootPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.MapEntryCounters;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.uem.RootExecPathInfoForUemCorrelationInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.collections.MapEntryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

class EndUserVisitNotifier {
	
	@SuppressWarnings("unused")
	private static final ThrottlingLogger logger = ThrottlingLogger.useLoggerOfThisClass()
			.throttleInterval(10, TimeUnit.MINUTES)
			.consideredMessages(25)
			.throttleUpToLevel(Level.SEVERE)
			.create();
	
	void notifyVisit(CIFacadeInterface ciFacadeInstance, ProcessibleRootExecPath path, MapEntryCounters agentMeasureCounters, ApplicationConfig appConfig) {
		
		// A failure in any step is caught below. Metadata that was already sent stays sent even
		// when the measurement step fails.
		try {
			if (ciFacadeInstance == null) {
				return;
			}
			if ( ! (path instanceof EndUserRootPath)) {
				return;
			}
			
			EndUserRootPath visit = (EndUserRootPath) path;
			
			// Metadata goes first. That step returns silently when anything is missing, so
			// measurements are still collected and sent.
			notifyVisitMetadata(ciFacadeInstance, visit, appConfig);

			List<Measurement> linkedMeasurements = collectLinkedMeasurements(visit);
			
			List<Measurement> merged = mergeMeasurements(agentMeasureCounters, linkedMeasurements);
			
			ciFacadeInstance.notifyVisitMeasurements(path.getVisit(), merged, appConfig);

		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Error in testrun creation from visit", ex);
		}
	}

	private void notifyVisitMetadata(CIFacadeInterface ciFacadeInstance, EndUserRootPath path, ApplicationConfig appConfig) {
		
		// Each missing link ends this step without notifying: the visit, the first node, its
		// action attachment or the metadata map. Only the first node's action is read.
		final VisitInterface visit = path.getVisit();
		if (visit == null) {
			return;
		}
		
		final ExecPathNode current = path.getFirstNode();
		if (current == null) {
			return;
		}
		
		final EuActionNodeAttachment action = current.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if (action == null) {
			return;
		}
		
		final HashMap<String, String> metaDataMap = action.getMetaDataMap();
		if (metaDataMap == null) {
			return;
		}
		
		if (ciFacadeInstance != null) {
			ciFacadeInstance.notifyVisitMetadata(visit, metaDataMap, appConfig);
		}
	}

	private List<Measurement> collectLinkedMeasurements(EndUserRootPath visit) {
		
		List<Measurement> linkedMeasurements = new ArrayList<>();
		
		// put agent measure measurements from linked server paths to the list
		final List<RootExecPathInfoForUemCorrelationInterface> linkedPathsInfos = visit.getLinkedPathsInfos();
		if (linkedPathsInfos != null) {

			for (RootExecPathInfoForUemCorrelationInterface linkedPathInfo : linkedPathsInfos) {
		     		
		     	// Reads each linked path's CI measurements through a get-and-reset call. A null
		     	// map skips that path.
		     	final Map<UniqueMeasureIdentifierInterface, StatCounter> linkedPathMeasurements = linkedPathInfo.getAndResetMeasurementsCI();
		     	if (linkedPathMeasurements == null) {
		     		continue;
		     	}

		     	// add linked path measurements to linked
		 		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry : linkedPathMeasurements.entrySet()) {
		 			Measurement measurement = new Measurement(entry.getKey(), entry.getValue());
		 			linkedMeasurements.add(measurement);
		 		}

			}
		}
		
		return linkedMeasurements;
	}

	private List<Measurement> mergeMeasurements(MapEntryCounters agentMeasureCounters, List<Measurement> linkedMeasurements) {
		
		final MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> _agentMeasureCounters = agentMeasureCounters.getEntryList();

		// fetch the keys from the client, so we know which measures come from client
		Set<UniqueMeasureIdentifierInterface> clientUmiCollection = new HashSet<>(_agentMeasureCounters.size());
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> clientEntry : _agentMeasureCounters) {
			clientUmiCollection.add(clientEntry.getKey());
		}
		
		// merge client and server measurements together
		List<Measurement> merged =  new ArrayList<>(_agentMeasureCounters.size() + linkedMeasurements.size());
		
		// put all client measurements to the list
		for (Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> clientEntry : _agentMeasureCounters) {
			Measurement measurement = new Measurement(clientEntry.getKey(), clientEntry.getValue());
			merged.add(measurement);
		}
		// put all additional server measurements to the list
		for (Measurement measurement : linkedMeasurements) {
			UniqueMeasureIdentifierInterface umi = measurement.getUmi();
			if (clientUmiCollection.contains(umi)) {
				continue; // already added with the client measurements above
			}
			// A new Measurement is built from the identifier and counter instead of adding the
			// collected object itself.
			merged.add(new Measurement(umi, measurement.getCounter()));
		}
		
		return merged;
	}

}
