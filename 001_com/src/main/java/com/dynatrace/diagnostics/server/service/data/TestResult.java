/*
 * Holds one test's result as an XML element: name, status, category, platform and execution time
 * as attributes, plus one nested measure element per test record added. The constructor takes
 * these header values from the first record it is given. addTestMeasure then appends a measure
 * built from each record passed in, so one TestResult gathers all the measures recorded for a
 * test.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.core.ci.TestRecord;
import com.dynatrace.diagnostics.core.ci.TestRecordIncidentUtils;
import com.dynatrace.diagnostics.core.ci.TestStatus;
import com.dynatrace.diagnostics.server.shared.TestsConfig;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class TestResult extends ResponseBase{

	public static final String ELEMENT_NAME = "measure";

	public static final String NAME = "name";
	public static final String STATUS = "status";
	public static final String CATEGORY = "category";
	public static final String PLATFORM = "platform";
	public static final String EXECTIME = "exectime";

	/**
	 * Package-private rather than public so TestResultAdapter, in the same package, can copy the
	 * whole collection across when marshalling. Each entry is written as a measure element.
	 */
	@XmlElements(value = {
			@XmlElement(type = TestResultMeasureResponse.class, name = ELEMENT_NAME)
	})
	Collection<TestResultMeasureResponse> measures = new ArrayList<>();

	@XmlAttribute(name = NAME)
	public String name;
	@XmlAttribute(name = STATUS)
	public String status;
	@XmlAttribute(name = CATEGORY)
	public String category;
	@XmlAttribute(name = PLATFORM)
	public String platform;
	@XmlAttribute(name = EXECTIME)
	public String execTime;

	public TestResult() {}

	/**
	 * Header fields come only from this record. Later records added with addTestMeasure add
	 * measures but never change name, status, category, platform or execTime.
	 */
	public TestResult(TestRecord testRecord, TestsConfig testsConfig) {
		name = TestRecordIncidentUtils.getShortTestName(testRecord);
		// The status depends on the tests configuration as well as on the record, and what is
		// stored is its display name, not the enum.
		status = TestStatus.getStatusOfTestRecord(testRecord, testsConfig).getDisplayName();
		category = testRecord.getTestCategoryForUI().getId();
		platform = TestRecordIncidentUtils.getPlatformName(testRecord);
		// Stores the text of the date made from the record's timestamp, not the raw number.
		execTime = TestRecordIncidentUtils.getDate(testRecord.getTimestamp()).toString();
	}

	/**
	 * Appends without checking for duplicates, so passing the same record twice gives two
	 * identical measures.
	 */
	public void addTestMeasure(TestRecord testRecord, TestsConfig testsConfig) {
		TestResultMeasureResponse resultMeasure = new TestResultMeasureResponse(testRecord, testsConfig);
		measures.add(resultMeasure);
	}
}
