/*
 * Classifies one visit into an experience zone with a reason by running a fixed chain of checks
 * over the visit's Apdex calculator, where the first check that matches decides the result.
 * Construct it with the visit, then call getZoneWithReason with the thresholds to apply.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.global.configuration.VisitExperienceZoneConfig;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReasons;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneWithReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

public class VisitExperienceZoneClassifier {

	private final VisitInterface visit;

	public VisitExperienceZoneClassifier(final VisitInterface visit_) {
		this.visit = visit_;
	}

	public VisitZoneWithReason getZoneWithReason(final VisitExperienceZoneConfig customExperienceZoneConfig) {
		// The config must be non-null; the assertion only fires with assertions enabled, otherwise
		// a null config goes unnoticed until a threshold is read.
		assert(customExperienceZoneConfig != null);

		if (this.visit == null) {
			return VisitZoneReasons.UNKNOWN;
		}

		ApdexCalculator apdexCalculator = this.visit.getApdexCalculator();
		if (apdexCalculator == null) {
			return VisitZoneReasons.SATISFIED;
		} else if (apdexCalculator.getTotalCount() == 0) {
			// A visit with no counted actions is satisfied; this also keeps the ratio checks below
			// from comparing against a zero total.
			return VisitZoneReasons.SATISFIED;
		} else if (apdexCalculator.isFrustratedDueToCrash()) {
			return VisitZoneReasons.FRUSTRATED_DUE_TO_CRASH_IN_LAST_ACTION;
		} else if (apdexCalculator.isFrustratedDueToError()) {
			return VisitZoneReasons.FRUSTRATED_DUE_TO_ERROR_IN_LAST_ACTION;
		} else if (Zone.FRUSTRATED.equals(apdexCalculator.getLastExperienceZone())) {
			return VisitZoneReasons.FRUSTRATED_LAST_ACTION_WAS_FRUSTRATED;
		} else if ((apdexCalculator.getCountFrustrating() * 100) >= (apdexCalculator.getTotalCount() * customExperienceZoneConfig.getFrustratedMaximum())) {
			return VisitZoneReasons.FRUSTRATED_HALF_OF_ACTIONS_WERE_FRUSTRATED;
		} else if (0 < this.visit.getNumFailedActions()) {
			return VisitZoneReasons.TOLERATING_THERE_ARE_FAILED_ACTIONS;
		} else if ((apdexCalculator.getCountSatisified() * 100) < (apdexCalculator.getTotalCount() * customExperienceZoneConfig.getSatisfiedMinimum())) {
			return VisitZoneReasons.TOLERATING_LESS_THAN_HALF_SATISFIED;
		} else {
			return VisitZoneReasons.SATISFIED;
		}
	}

}
