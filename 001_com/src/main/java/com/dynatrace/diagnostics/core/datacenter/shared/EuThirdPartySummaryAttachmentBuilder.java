/*
 * Groups the resource timing attachments of one domain into five per-type accumulators and turns
 * them into a single third-party summary attachment. addResource sends each attachment, by its
 * EuResourceType, to one ResourceTypeSummaryBuilder. That builder counts it, adds its duration to
 * a StatCounter and adds its start and end to an IntervalSet. Every attachment, whatever its type,
 * is also appended to includedResources. build only reads the accumulators and never resets them,
 * so it can be called again after more resources are added.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.IntervalSet;

import java.util.ArrayList;
import java.util.List;

public class EuThirdPartySummaryAttachmentBuilder {

	private final String domain;
	private final ResourceTypeSummaryBuilder imagesSummary = new ResourceTypeSummaryBuilder();
	private final ResourceTypeSummaryBuilder scriptSummary = new ResourceTypeSummaryBuilder();
	private final ResourceTypeSummaryBuilder customSummary = new ResourceTypeSummaryBuilder();
	private final ResourceTypeSummaryBuilder cssSummary = new ResourceTypeSummaryBuilder();
	private final ResourceTypeSummaryBuilder otherSummary = new ResourceTypeSummaryBuilder();

	private final List<EuResourceTimingNodeAttachment> includedResources = new ArrayList<EuResourceTimingNodeAttachment>();

	public EuThirdPartySummaryAttachmentBuilder(final String domain) {
		this.domain = domain;
	}

	/**
	 * IMAGE_TAG and IMAGE_INPUT share imagesSummary. Any type without a case falls to default and
	 * is counted in no summary, but it is still stored in includedResources.
	 */
	public void addResource(final EuResourceType resourceType, final EuResourceTimingNodeAttachment attachment) {
		switch (resourceType) {
		case IMAGE_TAG:
		case IMAGE_INPUT:
			imagesSummary.addResource(attachment);
			break;
		case SCRIPT:
			scriptSummary.addResource(attachment);
			break;
		case CSS:
			cssSummary.addResource(attachment);
			break;
		case OTHER:
			otherSummary.addResource(attachment);
			break;
		case CUSTOM:
			customSummary.addResource(attachment);
			break;
		default:
			break;
		}

		includedResources.add(attachment);
	}

	public EuThirdPartySummaryNodeAttachment build() {
		final EuThirdPartySummaryNodeAttachment attachment = new EuThirdPartySummaryNodeAttachment(domain, null, true);
		// The per-type count is passed in two argument slots, and the remaining numeric slots get
		// zero or null. Average, minimum and maximum durations are rounded with Math.round.
		attachment.addImagesSummaryInformation(imagesSummary.count, 0, 0, 0, 0, imagesSummary.count, null, 0, 0, 0, imagesSummary.intervals,
				Math.round(imagesSummary.durationStats.getAvg()), Math.round(imagesSummary.durationStats.getMin()),
				Math.round(imagesSummary.durationStats.getMax()));
		attachment.addScriptSummaryInformation(scriptSummary.count, 0, 0, 0, 0, scriptSummary.count, null, 0, 0, 0, scriptSummary.intervals,
				Math.round(scriptSummary.durationStats.getAvg()), Math.round(scriptSummary.durationStats.getMin()),
				Math.round(scriptSummary.durationStats.getMax()));
		// Unlike the other types, the custom count is taken from the IntervalSet size, truncated
		// to int, rather than from customSummary.count.
		attachment.addCustomSummaryInformation(new Double(customSummary.intervals.getSize()).intValue(), customSummary.intervals,
				Math.round(customSummary.durationStats.getAvg()), Math.round(customSummary.durationStats.getMin()),
				Math.round(customSummary.durationStats.getMax()));
		attachment.addCSSSummaryInformation(cssSummary.count, 0, 0, 0, cssSummary.intervals, Math.round(cssSummary.durationStats.getAvg()),
				Math.round(cssSummary.durationStats.getMin()), Math.round(cssSummary.durationStats.getMax()));
		attachment.addOtherResourcesSummaryInformation(otherSummary.count, 0, 0, 0, otherSummary.intervals, Math.round(otherSummary.durationStats.getAvg()),
				Math.round(otherSummary.durationStats.getMin()), Math.round(otherSummary.durationStats.getMax()));
		return attachment;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Returns the live field rather than a copy, so callers see later additions and can modify the
	 * list.
	 */
	public List<EuResourceTimingNodeAttachment> getIncludedResources() {
		return includedResources;
	}

	/**
	 * Mutable accumulator for one resource type; build reads its three fields directly.
	 */
	private static class ResourceTypeSummaryBuilder {
		private int count = 0;
		private IntervalSet intervals = new IntervalSet();
		private StatCounter durationStats = new StatCounter();

		public void addResource(final EuResourceTimingNodeAttachment attachment) {
			count++;
			durationStats.add(attachment.getDuration());
			intervals.add(attachment.getStartTime(), attachment.getEndTime());
		}
	}

}
