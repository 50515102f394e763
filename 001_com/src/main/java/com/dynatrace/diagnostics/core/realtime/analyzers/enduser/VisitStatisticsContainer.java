/*
 * Collects visit statistics through six add methods, five taking int counts and one taking a
 * StatCounter for analysis time.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.global.counter.StatCounter;

public interface VisitStatisticsContainer {

	public void addUemLicensingNumVisits(int num);

	public void addUemLicensingNumSplitVisits(int num);

	public void addUemLicensingNumBounces(int num);

	public void addUemLicensingNumDynatraceSyntheticVisits(int num);

	public void addUemNumVisits(int num);

	public void addUemVisitAnalysisTime(StatCounter msec);
}
