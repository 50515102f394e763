/*
 * Holds the set of threshold violations behind a host health status, plus a threshold map that
 * starts as the default host group's thresholds. Only the violations are saved to and restored
 * from mementos. Restoring adds each child violation to the set, so equal violations merge into
 * one. Equality and hash depend only on the violation set.
 */
package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConstants;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HostHealthReason extends Reason {

	private Set<Violation> violations = new HashSet<Violation>();
	/**
	 * Thresholds are not written by saveState, so a restored reason holds the default thresholds
	 * until setThresholds is called.
	 */
	private Map<ThresholdType, BaseThreshold> thresholds = InfrastructureConstants.DEFAULT_HOSTGROUP.getThresholds();

	public HostHealthReason() {
		super(ReasonType.HostHealth);
	}

	public void addViolation(Violation violation) {
		violations.add(violation);
	}

	public Set<Violation> getViolations() {
		return violations;
	}

	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface mementoCache) {
		for (Violation violation : violations) {
			mementoCache.addMementoChild(memento, violation);
		}
	}

	@Override
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface statefulCache) {
		// Reads children named "violation". A null child memento still adds a default Violation.
		for(MementoInterface violationMemento : memento.getChildren("violation")) {
			Violation violation = new Violation();
			if(violationMemento != null){
				violation.restoreState(violationMemento);
			}
			violations.add(violation);
		}
	}

	public Map<ThresholdType, BaseThreshold> getThresholds() {
		return thresholds;
	}

	public void setThresholds(final Map<ThresholdType, BaseThreshold> thresholds) {
		this.thresholds = thresholds;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only violations, matching equals, so two reasons with different thresholds but
		// equal violations are equal.
		result = prime * result + (violations == null ? 0 : violations.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final HostHealthReason other = (HostHealthReason) obj;
		if (violations == null) {
			if (other.violations != null) {
				return false;
			}
		} else if (!violations.equals(other.violations)) {
			return false;
		}
		return true;
	}
}
