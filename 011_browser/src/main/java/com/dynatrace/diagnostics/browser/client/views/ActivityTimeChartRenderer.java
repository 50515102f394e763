package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.ColorManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.timechart.TimeChartRenderer;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;

import org.eclipse.swt.widgets.Table;

/** Renders activities on a time chart. */
public abstract class ActivityTimeChartRenderer<T> extends TimeChartRenderer<T> {

	private Page page;

	/** Instantiates a new activity time chart renderer on the given chart. */
	public ActivityTimeChartRenderer(final Table table, final int column) {
		super(table, column);
	}

	/** Returns the transparency levels to render the activity. */
	public static double[] calculateAlphaLevels(final long start, final long end, final Activity activity, final int width) {
		/* sum up the alpha level of each theoretical pixel in the time interval */
		final long total = end - start;
		// There is one alpha slot per pixel, and each path adds the share of every pixel it
		// covers. Example: start 0, end 100, width 4 and a path from 10 to 60 give from 0.1 and to
		// 0.6, and alpha 0.6, 1.0, 0.4, 0.
		final double[] alpha = new double[width];
		for (final Activity path : activity.getPaths()) {
			if (path.getKind() == ActivityKind.NETWORK) continue; // we are not interested in network requests here
			final long activityStart = path.getStart(), activityEnd = path.getEnd();
			// Paths whose start or end is at or below zero are not drawn.
			if (activityStart <= 0 || activityEnd <= 0) continue;
			/* normalize start and end to be within the range [0,1] */
			final double from = (double) (activityStart - start) / (double) total;
			final double to = (double) (activityEnd - start) / (double) total;
			/* compute the alpha channel */
			final double sectionWidth = 1.0 / width;
			for (int i = 0; i < width; i++) {
				final double sectionFrom = (double) i / width;
				final double sectionTo = (double) (i + 1) / width;
				if (sectionTo < from) {
					continue;
				}
				if (sectionFrom > to) {
					continue;
				}
				/* from <= sectionFrom && sectionTo <= to */
				if (from <= sectionFrom && sectionTo <= to) {
					// A fully covered pixel is set to 1.0 outright, while the partial covers below
					// add to whatever earlier paths left.
					alpha[i] = 1.0;
					continue;
				}
				/* from <= sectionFrom && to <= sectionTo */
				if (from <= sectionFrom) {
					final double overlap = to - sectionFrom;
					if (overlap < 0.0) {
						throw new RuntimeException(); // should never happen
					}
					alpha[i] += overlap / sectionWidth;
					continue;
				}
				/* sectionFrom <= from && sectionTo <= to */
				if (sectionTo <= to) {
					final double overlap = sectionTo - from;
					if (overlap < 0.0) {
						throw new RuntimeException(); // should never happen
					}
					alpha[i] += overlap / sectionWidth;
					continue;
				}
				/* sectionFrom <= from && to <= sectionTo */
				if (sectionFrom < from && to < sectionTo) {
					final double overlap = to - from;
					if (overlap >= 0.0) {
						alpha[i] += overlap / sectionWidth;
					}
					continue;
				}
				throw new RuntimeException(); // should never happen
			}
		}
		return alpha;
	}

	/** Renders the given activity at its position in time. */
	protected void renderActivity(final Activity activity) {
		if (activity.getKind() == ActivityKind.MARK) {
			renderSection(activity.getStart(), activity.getEnd() + 1, ColorManager.BLACK); // mind the +1... (mark is rendered as super narrow block)
		} else {
			final int width = getColumnWidth();
			// A column with no width has no pixels, so alpha levels are only computed when the
			// width is positive.
			if (width > 0) {
				final double[] alpha = calculateAlphaLevels(start, end, activity, getColumnWidth());
				renderAlphaLevels(alpha, activity.getKind() == ActivityKind.RENDERING ? ColorManager.RENDERING_ALPHA : ColorManager.JAVASCRIPT_ALPHA);
			}
		}
		// Both render methods finish with the document-complete line, so every row shows it.
		renderDocumentComplete();
	}

	/** Renders the given network activity at its position in time. */
	protected void renderNetworkRequest(final NetworkActivity activity) {
		final NetworkRequest request = activity.getRequest();
		final long start = activity.getStart();

		// render each of the request's phases
		if (request.getWaitDuration() != 0) {
			renderSection(start, start + request.getWaitDuration(), ColorManager.getNetworkColor(MessageConstants.STATISTICS_NETWORK_WAIT));
		}
		if (request.hasDns()) {
			renderSection(start + request.getDnsOffset(), start + request.getDnsOffset() + request.getDnsDuration(), ColorManager.getNetworkColor(MessageConstants.STATISTICS_NETWORK_DNS));
		}
		if (request.hasConnect()) {
			renderSection(start + request.getConnectOffset(), start + request.getConnectOffset() + request.getConnectDuration(), ColorManager
					.getNetworkColor(MessageConstants.STATISTICS_NETWORK_CONNECT));
		}
		if (request.hasRequest()) {
			// The server phase runs for the response duration from the request offset; the
			// transfer phase below runs for the transfer duration from the response offset.
			renderSection(start + request.getRequestOffset(), start + request.getRequestOffset() + request.getResponseDuration(), ColorManager
					.getNetworkColor(MessageConstants.STATISTICS_NETWORK_SERVER));
		}
		if (request.hasResponse()) {
			renderSection(start + request.getResponseOffset(), start + request.getResponseOffset() + request.getTransferDuration(), ColorManager
					.getNetworkColor(MessageConstants.STATISTICS_NETWORK_TRANSFER));
		}

		renderDocumentComplete();
	}

	/** Sets the page that is currently rendered. */
	public void setPage(final Page page) {
		this.page = page;
	}

	private void renderDocumentComplete() {
		// When no page has been set, no document-complete line is drawn.
		if (page != null) {
			final long documentComplete = page.getDocumentCompleteOffset();
			// -1 means the page has no document-complete time, and then no line is drawn.
			if (documentComplete != -1) {
				// The offset is relative to the page, so adding the page start puts the line on
				// the same time axis as the activities.
				renderLine(page.getStart() + documentComplete, new int[] { 2, 2 }, ColorManager.GRAY_128); // render a visible symbol for onload
			}
		}
	}

}
