/*
 * Classifies a test record into one of six statuses, each with a display name and colour. The
 * checks delegate to TestRecordIncidentUtils, and a run-to-run status change marks a record as a
 * hotspot.
 */
package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.server.shared.TestsConfig;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * The possible states for a test status
 */
public enum TestStatus {

	FAILED(Messages.TestStatus_STATUS_FAILED, new RgbColor(0xff0000)),
	INVALIDATED(Messages.TestStatus_STATUS_INVALIDATED, new RgbColor(0xd2d2d2)),
	VOLATILE(Messages.TestStatus_STATUS_VOLATILE, new RgbColor(0xffff00)),
	DEGRADED(Messages.TestStatus_STATUS_DEGRADED, new RgbColor(0xffc000)),
	IMPROVED(Messages.TestStatus_STATUS_IMPROVED, new RgbColor(0x92d050)),
	OK(Messages.TestStatus_STATUS_PASSED, new RgbColor(0x00B050));

	private final String displayName;
	private final RgbColor color;
	
	private TestStatus(String displayName, RgbColor color) {
		this.displayName = displayName;
		this.color = color;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public RgbColor getColor() {
		return color;
	}
	
	/**
	 * The checks run in a fixed order: failed, then invalidated, degraded, improved, volatile, and
	 * finally OK. The first match wins, so a record that is both degraded and volatile reports
	 * DEGRADED. A null config returns OK, and so does a null record, because every check returns
	 * false for it.
	 */
	public static TestStatus getStatusOfTestRecord(TestRecord currentRecord, TestsConfig testsConfig) {
		
		if (testsConfig == null) {
			return OK;
		}
		if (TestRecordIncidentUtils.isFailed(currentRecord)) {
			return FAILED;
		}
		if (TestRecordIncidentUtils.isInvalidated(currentRecord)) {
			return INVALIDATED;
		}
		if (TestRecordIncidentUtils.isDegraded(currentRecord, testsConfig)) {
			return DEGRADED;
		}
		if (TestRecordIncidentUtils.isImproved(currentRecord, testsConfig)) {
			return IMPROVED;
		}
		if (TestRecordIncidentUtils.isVolatile(currentRecord, testsConfig)) {
			return VOLATILE;
		}
		return OK;
	}
	
	/**
	 * The record itself must not be null. A record without a predecessor is never a hotspot;
	 * otherwise the two statuses are computed with the same config and compared.
	 */
	public static boolean isHotspot(TestRecord testRecord, TestsConfig testsConfig) {
		
		if (testRecord.getPreviousRecord() == null) {
			return false;
		}

		TestStatus statusRecord;
		TestStatus statusPreviousRecord; 

		statusRecord = TestStatus.getStatusOfTestRecord(testRecord, testsConfig);
		statusPreviousRecord = TestStatus.getStatusOfTestRecord(testRecord.getPreviousRecord(), testsConfig);
		
		return statusRecord != statusPreviousRecord;
	}
	
}
