/*
 * Converts TestMeasuresAggregatedStatus values to and from their canonical-name strings for JAXB.
 */
package com.dynatrace.diagnostics.server.service.data.ci.adapter;

import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles TestMeasuresAggregatedStatus XML-Serialization.
 */
public class TestMeasuresAggregatedStatusAdapter extends XmlAdapter<String, TestMeasuresAggregatedStatus> {
	@Override
	public TestMeasuresAggregatedStatus unmarshal(String v) throws Exception {
		if (StringUtils.isEmpty(v)) {
			return null;
		}
		// Compares the text case-sensitively against each constant's canonical name, so empty,
		// null or unmatched text yields null rather than an exception.
		for (TestMeasuresAggregatedStatus status : TestMeasuresAggregatedStatus.values()) {
			if (v.equals(status.getCanonicalName())) {
				return status;
			}
		}
		return null;
	}

	@Override
	public String marshal(TestMeasuresAggregatedStatus v) throws Exception {
		// A null status throws NullPointerException here, unlike unmarshal.
		return v.getCanonicalName();
	}
}
