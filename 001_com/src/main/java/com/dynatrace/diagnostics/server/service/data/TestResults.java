/*
 * Serves as the results root element and groups test records by test name into TestResult entries.
 * Callers add records one at a time with addTestResult. The map is written through
 * TestResultAdapter as a list under a testresults element.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.core.ci.TestRecord;
import com.dynatrace.diagnostics.server.shared.TestsConfig;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "results")
public class TestResults extends ResponseBase {

	public static final String ROOT = "results";
	public static final String TESTRESULTS = "testresults";

	@XmlJavaTypeAdapter(value = TestResultAdapter.class)
	@XmlElement(name = TESTRESULTS)
	public Map<String, TestResult> testresults = new HashMap<>();

	/**
	 * A null record is ignored. The first record for a name creates the entry and also becomes its
	 * first measure, so records A, A, B give two entries, A with two measures and B with one.
	 */
	public void addTestResult(TestRecord testRecord, TestsConfig testsConfig) {
		if (testRecord != null) {
			TestResult result = testresults.get(testRecord.getTestName());
			if (result == null) {
				result = new TestResult(testRecord, testsConfig);
				testresults.put(testRecord.getTestName(), result);
			}
			result.addTestMeasure(testRecord, testsConfig);
		}
	}
}
