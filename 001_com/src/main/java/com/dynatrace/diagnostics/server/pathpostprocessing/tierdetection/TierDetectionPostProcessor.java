/*
 * Runs tier detection on each pure path during post-processing and collects the tier-to-tier edges
 * found. At path start it checks a debug flag, clears old edges and picks a detector: the one
 * stored for the path's system profile name, or a default with no W3C helper or custom tier rules.
 * Sub-path and node callbacks go to that detector, which reports edges back through onEdge. At
 * path end the edges are attached to the path as InvolvedTiers. A system profile listener keeps
 * the per-profile detectors in step with configuration changes. The edge set and active detector
 * belong to the path in progress, so each path's calls must run from start to end before the next
 * path begins.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.tierdetection;

import com.dynatrace.diagnostics.core.analytics.W3CResourceMatchingHelper;
import com.dynatrace.diagnostics.core.analytics.puremodel.CachingTierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierEdge;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.CompoundTierDetector;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.EdgeDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.NoopTierDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListenerAdapter;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathProcessingDebugFlags;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRuleEvaluator;
import com.dynatrace.diagnostics.server.pathpostprocessing.PathPostProcessor;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TierDetectionPostProcessor implements EdgeDetectionHandler,
	PathPostProcessor {

    /**
     * Filled by onEdge while a path is analysed and cleared at both path start and path end; being
     * a set, edges that TierEdge treats as equal are kept once.
     */
    private final Set<TierEdge> detectedEdges = new HashSet<TierEdge>();
    /**
     * Keyed by system profile name and updated only by the listener from
     * getSystemProfileChangeListener.
     */
    private final Map<String, CompoundTierDetector> profileDetectors =
	new HashMap<String, CompoundTierDetector>();
    /**
     * Passing this object as the edge handler sends the default detector's edges into
     * detectedEdges, just like the per-profile detectors.
     */
    private final CompoundTierDetector defaultDetector = new CompoundTierDetector(
	    null,
	    null,
	    this,
	    NoopTierDetectionHandler.INSTANCE,
	    new CachingTierKeyFactory());
    /**
     * Set once per path in selectDetector; every later callback for that path uses it.
     */
    private CompoundTierDetector activeDetector;

    @Override
    public boolean analyzeExecPathStart(ProcessibleRootExecPath execPath) {
	// When tier detection is turned off, this returns false before touching any state.
	if (!PurePathProcessingDebugFlags.POST_PROCESSING_TIER_DETECTION_ENABLED.getValue()) {
	    return false;
	}
	// These checks run only with assertions enabled; selectDetector still handles a missing tag
	// agent.
	assert execPath.getEntryPath().getTagAgent() != null;
	assert execPath.getEntryPath().getTagAgent().getSystemProfileMatchInfo() != null;
	// Drops edges left over from a path that never reached analyzeExecPathEnd.
	this.detectedEdges.clear();

	this.selectDetector(execPath);
	this.activeDetector.analyzeExecPathStart(execPath);
	return true;
    }

    private void selectDetector(ProcessibleRootExecPath execPath) {
	// Reset first so the previous path's detector is never reused by mistake.
	this.activeDetector = null;
	if (execPath.getEntryPath().getTagAgent() != null) {
	    this.activeDetector = this.profileDetectors.get(execPath
		    .getEntryPath().getTagAgent().getSystemProfileMatchInfo()
		    .getSystemProfileName());
	}
	// Covers both a missing tag agent and a profile name not in the map, for example a profile
	// that has not been reported by the listener yet.
	if (this.activeDetector == null) {
	    this.activeDetector = this.defaultDetector;
	}
    }

    @Override
    public void analyzeSubPathStart(ProcessibleExecPath subPath, ProcessibleExecPathNode tagNode) {
	this.activeDetector.analyzeSubPathStart(subPath);
    }

    @Override
    public void analyzeExecPathNode(ProcessibleExecPathNode node) {
	this.activeDetector.analyzeExecPathNode(node);
    }

    @Override
    public void analyzeSubPathEnd(ProcessibleExecPath subPath, ProcessibleExecPathNode tagNode) {
	this.activeDetector.analyzeSubPathEnd(subPath);
    }

    @Override
    public void analyzeExecPathEnd(ProcessibleRootExecPath execPath) {
	// The detector finishes first, so any edges it reports on completion are in the set before it
	// is turned into the attachment.
	this.activeDetector.analyzeExecPathEnd(execPath);
	execPath.addTransactionAttachment(InvolvedTiers
		.create(this.detectedEdges));
	this.detectedEdges.clear();
    }

    @Override
    public void onEdge(Tier tierA, Tier tierB) {
	// Only the two tier keys are stored, in the order the detector gives them.
	this.detectedEdges.add(new TierEdge(tierA.getKey(), tierB.getKey()));
    }

    @Override
    public Optional<SystemProfileChangeListener> getSystemProfileChangeListener() {
	return Optional.<SystemProfileChangeListener> of(new SystemProfileChangeListenerAdapter() {

	    @Override
	    public void systemProfileChanged(
		    ApplicationConfig oldConfig,
		    ApplicationConfig newConfig) {
		// Replaces any detector stored under the new name with one built from the new
		// configuration; oldConfig is not read.
		TierDetectionPostProcessor.this.profileDetectors.put(newConfig
			.getName(), TierDetectionPostProcessor.this
			.createDetector(newConfig));
	    }

	    @Override
	    public void systemProfileRemoved(ApplicationConfig config) {
		TierDetectionPostProcessor.this.profileDetectors.remove(config
			.getName());
	    }

	    @Override
	    public void systemProfileRenamed(
		    String oldName,
		    ApplicationConfig config) {
		// The old key is removed first; renaming profile A to B drops A's detector and builds a
		// fresh one under B.
		TierDetectionPostProcessor.this.profileDetectors.remove(oldName);
		TierDetectionPostProcessor.this.profileDetectors
			.put(config.getName(), TierDetectionPostProcessor.this
				.createDetector(config));
	    }
	});
    }

    /**
     * Each detector gets its own W3C matcher from the profile's UEM domain config and a rule
     * evaluator from its custom tier rules.
     */
    private CompoundTierDetector createDetector(ApplicationConfig newConfig) {
	W3CResourceMatchingHelper w3cResourceMatchingHelper = new W3CResourceMatchingHelper(
		newConfig.getUEMConfig().getUEMDomainConfig());
	CustomTierRuleEvaluator customTierRuleEvaluator = new CustomTierRuleEvaluator(
		newConfig.getCustomTierConfig().getRules());

	return new CompoundTierDetector(
		w3cResourceMatchingHelper,
		customTierRuleEvaluator,
		this,
		NoopTierDetectionHandler.INSTANCE,
		new CachingTierKeyFactory());
    }

}
