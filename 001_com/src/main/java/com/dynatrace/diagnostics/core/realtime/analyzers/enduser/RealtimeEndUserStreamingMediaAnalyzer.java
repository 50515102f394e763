/*
 * Turns streaming media events recorded on end-user paths into streaming media measurements.
 * analyzeExecPathNode keeps the first streaming attachment seen since the last analyzeExecPathEnd.
 * analyzeExecPathEnd then builds a matcher from that attachment's source and asks it to match
 * agent measures, with this object as the listener. Each match callback evaluates the measure it
 * receives against the kept attachment and records one value when the measure applies. The kept
 * attachment and the sub path identifiers are per-path state that is reset at the end of every
 * path.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.CallStackContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.MeasureAnalyzerBase;
import com.dynatrace.diagnostics.core.realtime.analyzers.MeasureMatcher2;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserStreamingMediaMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Root Path OR Sub Path EndUserStreamingMediaMeasure filter. Also calculates
 * and checks server side EndUserStreamingMedia(aggregated) measures.
 * 
 * @see MeasureAnalyzerBase
 */
public class RealtimeEndUserStreamingMediaAnalyzer extends MeasureAnalyzerBase<EndUserStreamingMediaMeasure> implements com.dynatrace.diagnostics.core.realtime.analyzers.MeasureMatcher2.MatchListener {
	protected static final Logger LOG = Logger.getLogger( RealtimeEndUserStreamingMediaAnalyzer.class.getName() );

	/**
	 * Null until a path with a streaming attachment ends, then rebuilt in analyzeExecPathEnd for
	 * each such path.
	 */
	private MeasureMatcher2<EndUserStreamingMediaMeasure> measureAnalyzer = null;
	private String applicationName;
	private final EndUserPageActionTreeAnalyzer pageActionTreeAnalyzer;
	/**
	 * A fixed agent identity with id 1 and no host or agent group, handed to matchAgentMeasures in
	 * analyzeExecPathEnd.
	 */
	private final AgentRecord agentRecord;
	/**
	 * The first streaming media attachment of the current path. evaluate and every sum helper read
	 * it, and analyzeExecPathEnd clears it after matching.
	 */
	private EuStreamingMediaNodeAttachment streamingAttachment;
	/**
	 * Identifiers of the sub paths started within the current root path, cleared in
	 * analyzeExecPathEnd.
	 */
	private final Set<PathIdentifier> subPathIdentifiers = new HashSet<PathIdentifier>();
	
	/**
	 * Passes the root page action to the page action tree analyzer, which also receives every path
	 * start and node from this class.
	 */
	public void setRootAction(EndUserPageAction action) {
		pageActionTreeAnalyzer.setRootAction(action);
	}

	public RealtimeEndUserStreamingMediaAnalyzer(CallStackContext callStackContext) {
		super(callStackContext, "Streaming Media", new EndUserStreamingMediaMeasure());

		pageActionTreeAnalyzer = new EndUserPageActionTreeAnalyzer(callStackContext.getCallStack());
		
		agentRecord = new AgentRecord() {
			
			@Override
			public String getHostName() {
				return null;
			}
			
			@Override
			public AgentGroupReference getAgentGroup() {
				return null;
			}
			
			@Override
			public int getId() {
				return 1;
			}
		};
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nii) {
		return nii != null && nii.isStreamingMediaNode();
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nii, boolean bJustCheck) {
		// When only checking, unsupported nodes yield null. When bJustCheck is false,
		// canAnalyzeNodeInfo is not consulted and the attachment lookup below decides the result.
		if (bJustCheck && !canAnalyzeNodeInfo(nii)) {
			return null;
		}

		final EuStreamingMediaNodeAttachment nodeAttachmentByClass = nii.getNodeAttachmentByClass(EuStreamingMediaNodeAttachment.class);
		if (nodeAttachmentByClass != null) {
			ArrayList<MeasureReferenceInterface<?>> result = new ArrayList<MeasureReferenceInterface<?>>(0);
			// Builds one measure per metric of the inherited metric group, each bound to the
			// node's media type. A node without the attachment gets an empty list.
			for (MetricReferenceInterface mri : metricGroupReference.values()) {
				result.add(new MeasureReference(new EndUserStreamingMediaMeasure(mri, nodeAttachmentByClass.getMediaType())));
			}
			return result;
		}

		return Collections.<MeasureReferenceInterface<?>>emptyList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath processibleExecutionPath) {
		pageActionTreeAnalyzer.analyzeExecPathStart(processibleExecutionPath);
		applicationName = ApplicationNameBeautifier.getApplicationName(processibleExecutionPath);

		// A path whose first node lacks a streaming attachment returns false, and a path with no
		// first node returns true. The tree analyzer and the application name are updated in both
		// cases before this check.
		if (processibleExecutionPath.getFirstNode() != null) {
			EuStreamingMediaNodeAttachment attachment = processibleExecutionPath.getFirstNode().getFirstNodeAttachment(EuStreamingMediaNodeAttachment.TYPE);
			if (attachment == null) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void analyzeSubPathStart(ProcessibleExecPath subEspath, ProcessibleExecPathNode node) {
		subPathIdentifiers.add(subEspath.getPathIdentifier());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void analyzeExecPathEnd() {
		if (streamingAttachment != null) {
			final EndUserStreamingMediaMeasure measure = new EndUserStreamingMediaMeasure();
			// The matcher's measure selects by the kept attachment's source, used as the URL
			// pattern.
			measure.getMediaUrlMatch().setPattern(streamingAttachment.getSource());

			// measure aggregator for server end user measures
			measureAnalyzer = new MeasureMatcher2<EndUserStreamingMediaMeasure>(measure, systemIdProvider, this);

			// evaluate reads streamingAttachment, so the reset below must stay after this call.
			measureAnalyzer.matchAgentMeasures(agentRecord, applicationName, this);
		}

        // The reset runs for every path, with or without an attachment, so the next path starts
        // with no kept attachment and no sub path identifiers.
        streamingAttachment = null;
        subPathIdentifiers.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		pageActionTreeAnalyzer.analyzeExecPathNode(node);

		EuStreamingMediaNodeAttachment attachment = node.getFirstNodeAttachment(EuStreamingMediaNodeAttachment.TYPE);

		// only use first streaming node for aggregation
		if (streamingAttachment == null) {
			// Because attachment may be null, this keeps the first non-null attachment of the
			// path, not necessarily the first node's.
			streamingAttachment = attachment;
		}
	}

	@Override
	public void match(UniqueMeasureIdentifierInterface umi) {
		final MeasureReferenceInterface mri = umi.getMeasureReference();
		// The classes are compared directly rather than with instanceof, so only measures of
		// exactly this class are evaluated and subclasses are skipped.
		if (EndUserStreamingMediaMeasure.class != mri.getMeasure().getClass()) {
			return;
		}

		final EndUserStreamingMediaMeasure measureRef = (EndUserStreamingMediaMeasure) mri.getMeasure();
	    // A fresh counter is made for each match, and evaluate resets it again before filling it.
	    final StatCounter reusableStatCounter = new StatCounter();
	    if (evaluate(measureRef, reusableStatCounter)) {
	        addPathMeasurement(umi, reusableStatCounter);
	    }
    }

	/**
	 * Filters on media URL and media type, then adds one value chosen by the evaluation criterion.
	 * Returns true only when a value was added. It needs streamingAttachment to be set.
	 */
	public boolean evaluate(final EndUserStreamingMediaMeasure measureRef, StatCounter reusableStatCounter) {
		reusableStatCounter.reset();
		if (!measureRef.getMediaUrlMatch().matches(streamingAttachment.getSource())) {
		    return false;
		}

		// Only AUDIO and VIDEO restrict the attachment; any other media type passes unchecked.
		switch (measureRef.getMediaType()) {
		case AUDIO:
			if (!streamingAttachment.isAudio()) {
				return false;
			}
			break;

		case VIDEO:
			if (!streamingAttachment.isVideo()) {
				return false;
			}
			break;
		}

		switch (measureRef.getEvaluationCriterion()) {
		case Count:
			return countPlays(reusableStatCounter);

		case Duration:
			return sumDuration(reusableStatCounter);

		case PlayTime:
			return sumPlayTime(reusableStatCounter);

		case ViewedPercentage:
			return sumViewedPercentage(reusableStatCounter);

		case BufferTime:
			return sumBufferingTime(reusableStatCounter);

		case BufferEvents:
			return sumBufferingCount(reusableStatCounter);

		case PlayRatio:
			return sumPlayRatio(reusableStatCounter);

		case BufferRatio:
			return sumBufferRatio(reusableStatCounter);

		}

		// Criteria not handled above record nothing.
		return false;
	}

	/**
	 * Every helper except sumBufferRatio records a value only when the duration is positive, so a
	 * zero duration adds nothing.
	 */
	private boolean countPlays(StatCounter reusableStatCounter) {
		if (streamingAttachment != null && streamingAttachment.getDuration() > 0) {
		    // Adds 1 for this path's play.
		    reusableStatCounter.add(1.0D);
		    return true;
		}

		return false;
	}

	private boolean sumDuration(StatCounter reusableStatCounter) {
		if (streamingAttachment != null && streamingAttachment.getDuration() > 0) {
            reusableStatCounter.add(streamingAttachment.getDuration());
            return true;
		}

		return false;
	}

	private boolean sumPlayTime(StatCounter reusableStatCounter) {
		if (streamingAttachment != null && streamingAttachment.getDuration() > 0) {
            reusableStatCounter.add(streamingAttachment.getPlayTime());
            return true;
		}

		return false;
	}

	private boolean sumViewedPercentage(StatCounter reusableStatCounter) {
		if (streamingAttachment != null && streamingAttachment.getDuration() > 0) {
			// Example: a max play time of 30 and a duration of 120 give 30 * 100 / 120 = 25
			// percent. The positive duration check rules out division by zero.
			float duration = streamingAttachment.getDuration();
			reusableStatCounter.add(streamingAttachment.getMaxPlayTime() * 100.0F / duration);
			return true;
		}

		return false;
	}

	private boolean sumBufferingTime(StatCounter reusableStatCounter) {
		if (streamingAttachment != null && streamingAttachment.getDuration() > 0) {
            reusableStatCounter.add(streamingAttachment.getBufferingTime());
            return true;
		}

		return false;
	}

	private boolean sumBufferingCount(StatCounter reusableStatCounter) {
		if (streamingAttachment != null && streamingAttachment.getDuration() > 0) {
            reusableStatCounter.add(streamingAttachment.getBufferingCount());
            return true;
		}

		return false;
	}

	private boolean sumPlayRatio(StatCounter reusableStatCounter) {
		if (streamingAttachment != null && streamingAttachment.getDuration() > 0) {
            reusableStatCounter.add(streamingAttachment.getPlayRatio());
            return true;
		}

		return false;
	}

	private boolean sumBufferRatio(StatCounter reusableStatCounter) {
		// Gated on play time rather than duration, so a buffer ratio is recorded only once
		// something was played.
		if (streamingAttachment != null && streamingAttachment.getPlayTime() > 0) {
            reusableStatCounter.add(streamingAttachment.getBufferRatio());
            return true;
		}

		return false;
	}
}
