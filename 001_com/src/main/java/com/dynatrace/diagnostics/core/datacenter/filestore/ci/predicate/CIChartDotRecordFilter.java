/*
 * Accepts a test measure record when a filter parameter with the same test id also names the same
 * UMI or the same external measure definition. Records that no parameter matches are rejected.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate;

import com.dynatrace.diagnostics.core.ci.CITestMeasureFilterParameter;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Set;

public class CIChartDotRecordFilter implements Predicate<TestMeasureRecord> {

	private final Set<CITestMeasureFilterParameter> parameters;

	public CIChartDotRecordFilter(Set<CITestMeasureFilterParameter> parameters) {
		this.parameters = parameters;
	}

	@Override
	public boolean eval(TestMeasureRecord record) {
		for (CITestMeasureFilterParameter parameter : parameters) {
			if (parameter.getTestId() == record.getTestDetailRecord().getTestId()) {
				// The first parameter with a matching test id whose UMI, or else external
				// definition, is present on both sides decides the result, even if it is false. If
				// neither pair is present, the loop moves on to the next parameter.
				if (parameter.getUMI() != null && record.getUmi() != null) {
					return ((Object) parameter.getUMI()).equals(record.getUmi());
				} else if (parameter.getExternalMeasureDef() != null && record.getExternalMeasureDefinition() != null) {
					return parameter.getExternalMeasureDef().equals(record.getExternalMeasureDefinition());
				}
			}
		}
		return false;
	}
}
