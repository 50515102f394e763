/*
 * Lets JAXB read and write the name-keyed map of test results as a plain list of testResult
 * entries, since a Map cannot be bound directly. On the way out the map keys are dropped and each
 * value is copied. On the way in, each entry's name field becomes its key again.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class TestResultAdapter extends XmlAdapter<TestResultAdapter.AdaptedTestResults, Map<String, TestResult>> {

	static class AdaptedTestResults {
		public List<TestResult> testResult = new ArrayList<TestResult>();
	}

	@Override
	public Map<String, TestResult> unmarshal(AdaptedTestResults adaptedTestResults) throws Exception {
		if (adaptedTestResults == null) {
			return null;
		}

		Map<String, TestResult> results = new HashMap<String, TestResult>();
		for (TestResult result : adaptedTestResults.testResult) {
			results.put(result.name, result);
		}
		return results;
	}


	@Override
	public AdaptedTestResults marshal(Map<String, TestResult> testResults) throws Exception {
		if (testResults == null) {
			return null;
		}

		AdaptedTestResults adaptedTestResults = new AdaptedTestResults();

		for (Map.Entry<String, TestResult> entry : testResults.entrySet()) {
			TestResult result = new TestResult();
			TestResult testResult = entry.getValue();
			if (testResult == null) {
				continue;
			}
			result.name = testResult.name;
			result.category = testResult.category;
			result.execTime = testResult.execTime;
			result.platform = testResult.platform;
			result.status = testResult.status;
			result.measures = testResult.measures;
			adaptedTestResults.testResult.add(result);
		}
		return adaptedTestResults;
	}

}
