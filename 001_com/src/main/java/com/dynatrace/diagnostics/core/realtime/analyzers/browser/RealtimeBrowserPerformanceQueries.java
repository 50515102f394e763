/*
 * Finds the unique measure identifiers of browser performance measures that match a query for the
 * current agent, and subscribes per-agent copies of dynamically configured measures along the way.
 * The constructor builds one reusable template measure per kind (generic, JavaScript, network,
 * rendering, server) and wraps each in a reference and in an identifier bound to the system id.
 * setCurrentAgent must be called first to set the agent context. Each find method then writes its
 * arguments into the template of its kind and hands that template to collectMatchingUmis. That
 * method scans a list of identifiers from the analyzer, cached per agent runtime id and shared by
 * all kinds, and collects the entries whose class, source group and reference match.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.browser;

import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceJavaScriptMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceNetworkMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceRenderingMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.BrowserPerformanceServerMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RealtimeBrowserPerformanceQueries {
	
	private final RealtimeBrowserPerformanceAnalyzer analyzer;
	private final MeasureCenterInterface measureCenter;
	
	/**
	 * Template measures reused by every query of their kind; each find method overwrites the
	 * fields it queries on before matching.
	 */
	private final BrowserPerformanceMeasure genericMeasure;
	private final BrowserPerformanceJavaScriptMeasure javaScriptMeasure;
	private final BrowserPerformanceNetworkMeasure networkMeasure;
	private final BrowserPerformanceRenderingMeasure renderingMeasure;
	private final BrowserPerformanceServerMeasure serverMeasure;
	
	private final MeasureReference<MeasureConfig> genericMeasureReference;
	private final MeasureReference<MeasureConfig> javaScriptMeasureReference;
	private final MeasureReference<MeasureConfig> networkMeasureReference;
	private final MeasureReference<MeasureConfig> renderingMeasureReference;
	private final MeasureReference<MeasureConfig> serverMeasureReference;
	
	/**
	 * Lookup identifiers whose references collectMatchingUmis refills with agent and key ids
	 * before asking the analyzer and the measure center whether a dynamic measure is already
	 * subscribed.
	 */
	private final UniqueMeasureIdentifier genericUmi;
	private final UniqueMeasureIdentifier javaScriptUmi;
	private final UniqueMeasureIdentifier networkUmi;
	private final UniqueMeasureIdentifier renderingUmi;
	private final UniqueMeasureIdentifier serverUmi;
	
	/**
	 * Identifiers from the analyzer for the last agent runtime id. The list is refetched only when
	 * it is null or the runtime id changes, so one list serves all five measure kinds, and it
	 * grows as dynamic copies are subscribed.
	 */
	private List<UniqueMeasureIdentifier> cachedUmis = null;
	private int cachedRuntimeId = 0;
	
	/**
	 * Agent context set by setCurrentAgent and read by every find method; until that call the
	 * runtime id is 0 and the other values are null.
	 */
	private int agentRuntimeId;
	private String agentName;
	private String agentHost;
	private AgentGroupReference agentGroup;
	private String application;

	public RealtimeBrowserPerformanceQueries(RealtimeBrowserPerformanceAnalyzer analyzer, SystemIdAware systemIdAware,
			MeasureCenterInterface measureCenter) {
		
		this.analyzer = analyzer;
		this.measureCenter = measureCenter;
		
		this.genericMeasure = new BrowserPerformanceMeasure();
		this.javaScriptMeasure = new BrowserPerformanceJavaScriptMeasure();
		this.networkMeasure = new BrowserPerformanceNetworkMeasure();
		this.renderingMeasure = new BrowserPerformanceRenderingMeasure();
		this.serverMeasure = new BrowserPerformanceServerMeasure();
		
		this.genericMeasureReference = new MeasureReference<MeasureConfig>(genericMeasure);
		this.javaScriptMeasureReference = new MeasureReference<MeasureConfig>(javaScriptMeasure);
		this.networkMeasureReference = new MeasureReference<MeasureConfig>(networkMeasure);
		this.renderingMeasureReference = new MeasureReference<MeasureConfig>(renderingMeasure);
		this.serverMeasureReference = new MeasureReference<MeasureConfig>(serverMeasure);

		this.genericUmi = new UniqueMeasureIdentifier(systemIdAware.getSystemId(), this.genericMeasureReference);
		this.javaScriptUmi = new UniqueMeasureIdentifier(systemIdAware.getSystemId(), this.javaScriptMeasureReference);
		this.networkUmi = new UniqueMeasureIdentifier(systemIdAware.getSystemId(), this.networkMeasureReference);
		this.renderingUmi = new UniqueMeasureIdentifier(systemIdAware.getSystemId(), this.renderingMeasureReference);
		this.serverUmi = new UniqueMeasureIdentifier(systemIdAware.getSystemId(), this.serverMeasureReference);
	}

	/**
	 * Must run before the find methods and again whenever the agent changes; a different runtime
	 * id makes the next query reload the cached identifier list.
	 */
	public void setCurrentAgent(int agentRuntimeId, String agentName, String agentHost, AgentGroupReference agentGroup,
			String application) {
		this.agentRuntimeId = agentRuntimeId;
		this.agentName = agentName;
		this.agentHost = agentHost;
		this.agentGroup = agentGroup;
		this.application = application;
	}

	public Set<UniqueMeasureIdentifier> findGenericUmis(String sectionName) {
		
		genericMeasure.setSectionName(sectionName);
		
		return collectMatchingUmis(genericMeasure, genericMeasureReference, genericUmi, agentRuntimeId, agentName, agentHost, application, agentGroup);
	}
	
	public Set<UniqueMeasureIdentifier> findJavaScriptUmis(String sectionName, String trigger) {
		
		javaScriptMeasure.setSectionName(sectionName);
		javaScriptMeasure.setTrigger(trigger);

		// The JavaScript template is shared with findJavaScriptFunctionUmis, so the function name
		// left by that method is replaced with an empty string before matching.
		javaScriptMeasure.setFunctionName("");
		
		return collectMatchingUmis(javaScriptMeasure, javaScriptMeasureReference, javaScriptUmi, agentRuntimeId, agentName, agentHost, application, agentGroup);
	}

	public Set<UniqueMeasureIdentifier> findJavaScriptFunctionUmis(String sectionName, String functionName) {
		
		javaScriptMeasure.setSectionName(sectionName);
		
		// Likewise, the trigger left by findJavaScriptUmis is replaced with an empty string.
		javaScriptMeasure.setTrigger("");
		
		javaScriptMeasure.setFunctionName(functionName);
		
		return collectMatchingUmis(javaScriptMeasure, javaScriptMeasureReference, javaScriptUmi, agentRuntimeId, agentName, agentHost, application, agentGroup);
	}
	
	public Set<UniqueMeasureIdentifier> findNetworkUmis(String sectionName, String responseCode, String contentType, boolean xhr,
			boolean cached) {
		
		networkMeasure.setSectionName(sectionName);
		networkMeasure.setContentType(contentType);
		networkMeasure.setResponseCode(responseCode);
		// The flags pick enum values: xhr true gives XHR and false gives NORMAL; cached true gives
		// CACHE and false gives NETWORK.
		networkMeasure.setRequestSource(xhr ? BrowserPerformanceNetworkMeasure.RequestSource.XHR
				: BrowserPerformanceNetworkMeasure.RequestSource.NORMAL);
		networkMeasure.setResponseSource(cached ? BrowserPerformanceNetworkMeasure.ResponseSource.CACHE
				: BrowserPerformanceNetworkMeasure.ResponseSource.NETWORK);
		
		return collectMatchingUmis(networkMeasure, networkMeasureReference, networkUmi, agentRuntimeId, agentName, agentHost, application, agentGroup);
	}

	public Set<UniqueMeasureIdentifier> findRenderingUmis(String sectionName, String kind) {
		
		renderingMeasure.setSectionName(sectionName);
		renderingMeasure.setKind(kind);
		
		return collectMatchingUmis(renderingMeasure, renderingMeasureReference, renderingUmi, agentRuntimeId, agentName, agentHost, application, agentGroup);
	}
	
	public Set<UniqueMeasureIdentifier> findServerUmis(String sectionName, String className, String methodName) {
		
		serverMeasure.setSectionName(sectionName);
		serverMeasure.setClassName(className);
		serverMeasure.setMethodName(methodName);
		
		return collectMatchingUmis(serverMeasure, serverMeasureReference, serverUmi, agentRuntimeId, agentName, agentHost, application, agentGroup);
	}
	
	/**
	 * Every caller passes the template of one kind with its reference and identifier, plus the
	 * current agent fields. The returned set is new on each call and holds each identifier once.
	 */
	private Set<UniqueMeasureIdentifier> collectMatchingUmis(Measure<?> genericMeasure,
			MeasureReference<MeasureConfig> genericMeasureReference2, UniqueMeasureIdentifier genericUmi2,
			int agentRuntimeId2, String agentName2, String agentHost2, String application2, AgentGroupReference agentGroup2) {
		
		final Set<UniqueMeasureIdentifier> collectedUmis = new HashSet<UniqueMeasureIdentifier>();
		
		// The query reference and the template measure get the agent context, so the match checks
		// below compare entries against the current agent and its group.
		genericMeasureReference2.setAgentName(agentName2);
		genericMeasureReference2.setAgentHost(agentHost2);
		genericMeasureReference2.setApplication(application2);
		
		genericMeasure.setFirstSourceGroupIdUnSynced(agentGroup2);
		genericMeasure.setFirstSourceApplicationUnSynced(application2);
		
		// The candidate list is loaded through the query reference only on the first call or after
		// the runtime id changes; later calls of any kind reuse it. The null check forces the
		// first load even for runtime id 0, which equals the initial cachedRuntimeId.
		if (cachedUmis == null || cachedRuntimeId != agentRuntimeId2) {
			cachedUmis = analyzer.measureLookUpValues(genericMeasureReference2);
			cachedRuntimeId = agentRuntimeId2;
		}
		// The size is read once, so copies appended to the cache during this loop are not visited
		// in the same call; with 10 entries and one copy added, only the first 10 are scanned.
		for (int i = 0, n = cachedUmis.size(); i < n; i++) {
			UniqueMeasureIdentifier umi = cachedUmis.get(i);
			if (umi == null || umi.getMeasureReference() == null)
				continue;
			MeasureReference measureRef = umi.getMeasureReference();
			if (measureRef.getMeasure() == null)
				continue;
			Measure<?> measure = measureRef.getMeasure();
			// Exact class comparison, so a subclass of the template's class is skipped too.
			if (measure.getClass() != genericMeasure.getClass()) // same class of measures
				continue;
			if (!measure.matchesSourceGroup(genericMeasure))
				continue;
			// Dynamic entries need matchesExact; non-dynamic ones use matches below.
			if (measureRef.isDynamic()) {
				if (measureRef.matchesExact(genericMeasureReference2, true))
					collectedUmis.add(umi);
			} else {
				if (measureRef.isDynamicConfig()) {
					// A dynamic config entry yields a per-agent copy only if the analyzer has
					// nothing subscribed for this agent and these key ids.
					String keyId = measureRef.getKeyId();
					// prepare the lookup identifier for this measure reference
					genericUmi2.getMeasureReference().setAgentName(agentName2);
					genericUmi2.getMeasureReference().setAgentHost(agentHost2);
					genericUmi2.getMeasureReference().setApplication(application2);
					genericUmi2.getMeasureReference().setKeyId(keyId);
					genericUmi2.getMeasureReference().setParentKeyId(measureRef.getParentKeyId());
					genericUmi2.getMeasureReference().setMetricKeyId(measureRef.getMetricKeyId());
					genericUmi2.getMeasureReference().setMetricGroupKeyId(measureRef.getMetricGroupKeyId());
					if (!analyzer.isDynamicMeasureSubscribed(genericUmi2.getMeasureReference())) {
						// A null answer from the measure center marks the measure as new, and that
						// flag is passed to subscribeMeasure.
						boolean newMeasure = measureCenter.isDynamicMeasureSubscribed(genericUmi2) == null;
						MeasureReference newMeasureRef = measureRef.clone();
						// Before it is subscribed, the copy gets runtime id 0, the entry's key id,
						// non-aggregated measuring, and the agent's dynamic properties and group.
						newMeasureRef.setRuntimeId(0);
						newMeasureRef.setKeyId(keyId);
						newMeasureRef.getMeasure().setAggregated(false);
						RealtimeAbstractAnalyzer.setDynamicProperties(measureRef, newMeasureRef, agentName2,
								agentGroup2, agentHost2, application2);
						newMeasureRef.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup2);
						UniqueMeasureIdentifier storeUmi = analyzer.subscribeMeasure(newMeasureRef, newMeasure); // subscribe the copy
						// Keeps the subscribed copy in the cache for later queries with the same
						// runtime id; the contains check stops duplicates.
						if (!cachedUmis.contains(storeUmi))
							cachedUmis.add(storeUmi); // add to cache
						if (newMeasureRef.matches(genericMeasureReference2, true)) // and match as well
							collectedUmis.add(storeUmi);
					}
				}
				// Every non-dynamic entry, a dynamic config included, is collected when it
				// matches the query reference.
				if (measureRef.matches(genericMeasureReference2, true))
					collectedUmis.add(umi);
			}
		}
		
		// Empty when no cached entry matches; never null.
		return collectedUmis;
	}
}
