/*
 * Holds the state that every report layout component shares: an id from a process-wide counter, an
 * optional anchor name and CSV text, a size, margins, and whether it keeps with the previous
 * component. Sizes start as one shared zero-millimetre value, and the setters turn null into that
 * value, so the size getters never return null.
 */
package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the report layout components: an id of its own, no size or margins until set.
 */
public abstract class AbstractReportLayoutComponent implements ReportLayoutComponentInterface {

	/**
	 * Shared by all instances and threads. incrementAndGet makes the first id 1 and gives each new
	 * component a distinct one.
	 */
	private static final AtomicLong NEXT_ID = new AtomicLong();
	/**
	 * A value of 0 means "not set" to ReportSize readers, so this one immutable instance serves
	 * for every unset size.
	 */
	private static final ReportSize NOT_SET = new ReportSize(0, ReportUnit.mm);

	private final long reportComponentId = NEXT_ID.incrementAndGet();
	private String anchorName;
	private String csvOverride;
	private ReportSize width = NOT_SET;
	private ReportSize height = NOT_SET;
	private ReportSize marginTop = NOT_SET;
	private ReportSize marginBottom = NOT_SET;
	private ReportSize marginLeft = NOT_SET;
	private ReportSize marginRight = NOT_SET;
	/**
	 * Defaults to true, so a component stays with the one before it unless a caller clears this.
	 */
	private boolean keepWithPrevious = true;

	/** Whether the component stays on the page of the one before it. */
	public boolean isKeepWithPrevious() {
		return keepWithPrevious;
	}

	public void setKeepWithPrevious(boolean keepWithPrevious) {
		this.keepWithPrevious = keepWithPrevious;
	}

	@Override
	public long getReportComponentId() {
		return reportComponentId;
	}

	@Override
	public String getAnchorName() {
		return anchorName;
	}

	public void setAnchorName(String anchorName) {
		this.anchorName = anchorName;
	}

	@Override
	public String getCSVOverride() {
		return csvOverride;
	}

	public void setCSVOverride(String csvOverride) {
		this.csvOverride = csvOverride;
	}

	@Override
	public ReportSize getWidth() {
		return width;
	}

	public void setWidth(ReportSize width) {
		this.width = width == null ? NOT_SET : width;
	}

	@Override
	public ReportSize getHeight() {
		return height;
	}

	public void setHeight(ReportSize height) {
		this.height = height == null ? NOT_SET : height;
	}

	@Override
	public ReportSize getMarginTop() {
		return marginTop;
	}

	@Override
	public ReportSize getMarginBottom() {
		return marginBottom;
	}

	@Override
	public ReportSize getMarginLeft() {
		return marginLeft;
	}

	@Override
	public ReportSize getMarginRight() {
		return marginRight;
	}

	/** Sets the four margins. */
	public void setMargin(ReportSize top, ReportSize bottom, ReportSize left, ReportSize right) {
		// Each of the four margins is replaced. A null side becomes NOT_SET instead of keeping its
		// old value.
		this.marginTop = top == null ? NOT_SET : top;
		this.marginBottom = bottom == null ? NOT_SET : bottom;
		this.marginLeft = left == null ? NOT_SET : left;
		this.marginRight = right == null ? NOT_SET : right;
	}
}
