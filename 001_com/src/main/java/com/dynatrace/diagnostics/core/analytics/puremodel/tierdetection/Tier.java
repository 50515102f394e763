/*
 * Holds one detected tier: its key, the context object it was created from, its detector and a
 * leaf flag, all fixed at construction. It also holds mutable metrics that handlers fill in while
 * the tier is on the stack. Metrics start at zero or false until a handler sets them.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors.TierDetector;

import java.util.Objects;

/**
 * Tier & context with metrics collected during analysis.<p/>
 *
 * The metrics collected here are per tier. For further aggregation see
 * {@link com.dynatrace.diagnostics.core.analytics.puremodel.AbstractPureModelAnalyzerRecordCollector#collectEdge edge collection}.
 */
public class Tier {

	/**
	 * When the stack top has an equal key, a newly detected tier is skipped rather than stacked.
	 */
	private final TierKey key;
	private final TierCreationContext creationContext;
	private final TierDetector tierDetector;
	/**
	 * A leaf node tier on the stack top may be dropped in favour of a non-leaf node tier, or a
	 * subpath tier of another agent.
	 */
	private final boolean leafTier;
	private double responseTime;
	/**
	 * Handlers add to this through get then set, for example each node's exec time or the time of
	 * a dropped child tier.
	 */
	private double execTime;
	private boolean hasError;
	private int execCount;

	public Tier(
			TierKey key,
			TierCreationContext creationContext,
			TierDetector detector,
			boolean isLeafTier
	) {
		// A null key, context or detector fails here with a NullPointerException.
		this.key = Objects.requireNonNull(key);
		this.creationContext = Objects.requireNonNull(creationContext);
		this.tierDetector = Objects.requireNonNull(detector);
		this.leafTier = isLeafTier;
	}

	public TierKey getKey() {
		return key;
	}

	public TierCreationContext getCreationContext() {
		return creationContext;
	}

	public TierDetector getTierDetector() {
		return tierDetector;
	}

	public boolean isLeafTier() {
		return leafTier;
	}

	public double getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}

	public double getExecTime() {
		return execTime;
	}

	public void setExecTime(double execTime) {
		this.execTime = execTime;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public boolean hasError() {
		return hasError;
	}

	public int getExecCount() {
		return execCount;
	}

	public void setExecCount(int execCount) {
		this.execCount = execCount;
	}

	@Override
	public String toString() {
		return "Tier [key=" + key + ", creationContext=" + creationContext + ", tierDetector="
				+ tierDetector + ", isLeafTier=" + leafTier + ", responseTime=" + responseTime + ", execTime=" + execTime + ", hasError=" + hasError + ", execCount=" + execCount + "]";
	}

}
