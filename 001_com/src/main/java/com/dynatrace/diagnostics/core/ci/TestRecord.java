/*
 * Holds one test measurement (value, timestamp, measure identifier, next-run bounds, failure and
 * violation counts and running regression sums) or, depending on testRecordType, an aggregate
 * record named by groupingName that collects child TestRecords. For single records, name and
 * assignees come from the TestCase; for aggregates they come from groupingName, and the child list
 * feeds getTestRecords and getPreviousTestRecords. Derived values such as per-day relative slope
 * and violation percent are computed on demand from stored fields. The transient fields,
 * filterString and the child list are left out of equals and hashCode. Ordering is by timestamp,
 * then by recordId.
 */
package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Check;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.Collection;
import java.util.Collections;

/**
 * The serializer is named by a class-name string, so renaming that factory is not caught at
 * compile time.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public class TestRecord extends BaseRecord implements Comparable<Record> {

	
	public static final String TESTCASE_FILTER = "tn";
	
	// contains the id in the provider so that when asked for testmetadata the record can be found
	private transient int recordId;

	private TestCase testCase;
	private int failed;
	private double nextHigh;
	// beside from runcontrol/system profiles records this is the contract/slot name
	private String host;
	
	private double nextLow;

	/**
	 * Transient bounds set only through their setters; equals and hashCode ignore them, so two
	 * records can be equal while their current bounds differ.
	 */
	private transient double currentLow;
	private transient double currentHigh;
	private int validRuns;
	/**
	 * Running sums for a linear regression over runs, stored alongside validRuns; this class only
	 * stores them, and equals compares them bit-for-bit.
	 */
	private double sumX;
	private double sumXX;
	private double sumXY;
	private double sumY;
	private double sumYY;
	private long timestamp;
	private UniqueMeasureIdentifier umi;
	/**
	 * Starts as NaN, so getViolationPercent returns 0 until a value is set.
	 */
	private double value = Double.NaN;
	private transient double slope;
	private transient double intercept;
	private int violations;
	private transient double coefficientOfVariation;
	private transient TestMetaData testMetaData;
	private transient RgbColor color;
	/**
	 * Link to the record of the previous run; setPreviousRecord clears the linked record's own
	 * link, so the chain is at most one step long.
	 */
	private transient TestRecord previousRecord;
	private TestRecordType testRecordType = TestRecordType.singleRecord;
	/**
	 * Children of an aggregate record; getTestRecords hides them for single records, and they take
	 * no part in equals or hashCode.
	 */
	private Collection<TestRecord> testRecords = New.ArrayList();
	private String groupingName; // "name" or "tag" (for configurable TestCategories)
	private String filterString; // only relevant for TestTypeRecord and maps to TESTCASE_FILTER
	private TestType testType = TestType.UNIT; // Test Type (JUnit, NeoLoad, ...)

	/**
	 * Copy constructor
	 */

	public TestRecord(TestRecord testRecord) {
		// Fails before any field is read, so a null source never yields a half-filled copy.
		Check.notNull(testRecord);
		this.recordId = testRecord.recordId;
		this.coefficientOfVariation = testRecord.coefficientOfVariation;
		this.failed = testRecord.failed;
		this.nextHigh = testRecord.nextHigh;
		this.host = testRecord.host;
		this.intercept = testRecord.intercept;
		this.nextLow = testRecord.nextLow;
		this.validRuns = testRecord.validRuns;
		this.slope = testRecord.slope;
		this.sumX = testRecord.sumX;
		this.sumXX = testRecord.sumXX;
		this.sumXY = testRecord.sumXY;
		this.sumY = testRecord.sumY;
		this.sumYY = testRecord.sumYY;
		this.testCase = testRecord.testCase;
		this.testMetaData = testRecord.testMetaData;
		this.timestamp = testRecord.timestamp;
		this.umi = testRecord.umi;
		this.value = testRecord.value;
		this.violations = testRecord.violations;
		this.filterString = testRecord.filterString;
		this.testType = testRecord.testType;
		this.currentHigh = testRecord.currentHigh;
		this.currentLow = testRecord.currentLow;
		this.previousRecord = testRecord.previousRecord;
		this.testRecordType = testRecord.testRecordType;
		this.groupingName = testRecord.groupingName;
		// The copy gets its own list holding the same child objects, so adding children to the
		// copy leaves the source list unchanged; color is not copied and stays null.
		this.testRecords.addAll(testRecord.testRecords);
	}

	public TestRecord() {
	}
	
	/**
	 * Used for aggregate records, where groupingName supplies the test name instead of a TestCase.
	 */
	public TestRecord(String groupingName, TestRecordType type, TestType testType) {
		this.groupingName = groupingName; // name of the TestCase or the tag of the TestCategory, depending on the TestRecordType
		this.testRecordType = type;
		this.testType = testType;
	}
	
	/**
	 * @param testCase the testCase to set
	 */
	public void setTestCase(TestCase testCase) {
		this.testCase = testCase;
	}

	/**
	 * @return the testCase
	 */
	public TestCase getTestCase() {
		return testCase;
	}

	public String getAssigneesString() {
		// Only single records carry assignees, taken from their TestCase, which must be set; every
		// other type yields an empty string.
		switch (this.testRecordType) {
			case singleRecord: return this.testCase.getAssigneesString();
			case testTypeRecord: 
			case loadtestSessionRecord:
			default: return "";
		}
	}

	public double getCurrentLow() {
		return this.currentLow;
	}

	public double getCurrentHigh() {
		return this.currentHigh;
	}

	public void setCurrentLow(double currentLow) {
		this.currentLow = currentLow;
	}

	public void setCurrentHigh(double currentHigh) {
		this.currentHigh = currentHigh;
	}

	public void setTestMetaData(TestMetaData testMetaData) {
		this.testMetaData = testMetaData;
	}
	
	/**
	 * There is only ever one TestRun per TestRecord, so this Meta Data will be the same for all TestRecords that have measured
	 * values.
	 */
	public TestMetaData getTestMetaData() {
		return testMetaData;
	}
	
	/**
	 * Determine the sessionID of the TestRecord.
	 * @return sessionID or null when it cannot be determined
	 */
	public String getSessionId() {
		return testMetaData != null ? testMetaData.getSessionId() : null;
	}
	
	/**
	 * 
	 * This may return NULL if the test cannot be linked to a underlying session.
	 * 
	 * @return the name of an associated session
	 */
	public String getSessionName() {
		return testMetaData != null ? testMetaData.getSessionName() : null;
	}
	
	/**
	 * Determine the name of the test run of the TestRecord.
	 * @return the test run name
	 */
	public String getTestrunName() {
		return TestRecordIncidentUtils.getTestrunName(this);
	}
	
	/**
	 * Overload unrelated to Comparable; it returns false for any argument.
	 */
	public boolean compareTo(NodeInfo o) {
		return false;
	}
	
	@Override
	public int compareTo(Record o) {
		// A null or non-TestRecord argument reports this record as smaller, so it sorts before
		// such objects.
		if (o == null || !(o instanceof TestRecord))
			return -1;
		int timeCompare = Long.valueOf(this.getTimestamp()).compareTo(Long.valueOf(((TestRecord) o).getTimestamp()));
		
		// Equal timestamps are ordered by recordId, e.g. ids 3 and 7 give a negative result, so
		// the order stays deterministic.
		if (timeCompare == 0) { // Timestamp which are equal make it harder
			return Integer.valueOf(this.getId()).compareTo(Integer.valueOf(((TestRecord)o).getId()));			
		}
		return timeCompare;
	}
	
	public int getFailed() {
		return failed;
	}
	public double getNextHigh() {
		return nextHigh;
	}
	
	public String getHost() {
		return host;
	}
	
	public double getNextLow() {
		return nextLow;
	}
	
	public int getValidRuns() {
		return validRuns;
	}

	@Override
	public com.dynatrace.diagnostics.core.analytics.Record.RecordType getRecordType() {
		return null;
	}
	
	public double getSumX() {
		return sumX;
	}

	public double getSumXX() {
		return sumXX;
	}

	public double getSumXY() {
		return sumXY;
	}

	public double getSumY() {
		return sumY;
	}

	public double getSumYY() {
		return sumYY;
	}

	public String getTestName() {
		switch (this.testRecordType) {
			// A single record without a TestCase yields null rather than failing; aggregates use
			// groupingName, and any other type yields null.
			case singleRecord: return testCase != null ? testCase.getTestName() : null;
			case testTypeRecord:
			case loadtestSessionRecord: return groupingName;
			default: return null;
		}
	}
	
	public String getTestPlatform() {
		return TestRecordIncidentUtils.getPlatformName(this);
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public UniqueMeasureIdentifier getUmi() {
		return umi;
	}
	
	public String getSystemID() {
		return umi != null ? umi.getSystemId() : null;
	}

	public double getValue() {
		return value;
	}

	public int getViolations() {
		return violations;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public void setNextHigh(double nextHigh) {
		this.nextHigh = nextHigh;
	}

	public void setHost(String contract) {
		this.host = contract;
	}

	public void setNextLow(double nextLow) {
		this.nextLow = nextLow;
	}

	public void setValidRuns(int validRuns) {
		this.validRuns = validRuns;
	}

	public void setSumX(double sumX) {
		this.sumX = sumX;
	}

	public void setSumXX(double sumXX) {
		this.sumXX = sumXX;
	}

	public void setSumXY(double sumXY) {
		this.sumXY = sumXY;
	}

	public void setSumY(double sumY) {
		this.sumY = sumY;
	}

	public void setSumYY(double sumYY) {
		this.sumYY = sumYY;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setUmi(UniqueMeasureIdentifier umi) {
		this.umi = umi;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setViolations(int violations) {
		this.violations = violations;
	}

	public double getSlope() {
		return slope;
	}

	public void setSlope(double slope) {
		this.slope = slope;
	}

	public void setIntercept(double intercept) {
		this.intercept = intercept;
	}

	public double getIntercept() {
		return intercept;
	}

	public void setCoefficientOfVariation(double coefficientOfVariation) {
		this.coefficientOfVariation = coefficientOfVariation;
	}

	public double getCoefficientOfVariation() {
		return coefficientOfVariation;
	}

	/**
	 * How much the slope changes per day, relative to the value
	 */
	public double getSlopePerDay() {
		// A zero value returns 0 here to avoid dividing by zero.
		if (this.getValue() == 0) {
			return 0;
		}
		// The slope is scaled by 86,400,000, the milliseconds in a day, then divided by the value;
		// e.g. slope 0.0001 and value 8640 give 8640 / 8640 = 1.0, a doubling per day.
		return (this.getSlope() * 86400.0 * 1000) / this.getValue();
	}

	/**
	 * The relative amount by which the violation exceeded the threshold
	 */
	public double getViolationPercent() {
		// No violations or an unset (NaN) value means no excess is reported.
		if (this.getViolations() == 0 || Double.isNaN(this.getValue())) {
			return 0;
		}
		// Above nextHigh, the result is the relative excess: value 150 against 100 gives 0.5. Any
		// other value, including one equal to nextHigh, is measured against nextLow, so value 40
		// against 50 gives -0.2.
		if (this.getValue() > this.getNextHigh()) {
			return this.getValue() / this.getNextHigh() - 1;
		} else {
			return this.getValue() / this.getNextLow() - 1;
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash and mixes in exactly the fields that equals compares,
		// keeping the two consistent.
		int result = super.hashCode();
		result = prime * result + failed;
		long temp;
		temp = Double.doubleToLongBits(nextHigh);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		temp = Double.doubleToLongBits(nextLow);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + validRuns;
		temp = Double.doubleToLongBits(sumX);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(sumXX);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(sumXY);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(sumY);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(sumYY);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((testCase == null) ? 0 : testCase.hashCode());
		// The long timestamp is folded to an int by XOR of its high and low halves, the same way
		// the double fields are after conversion to bits.
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime * result + ((umi == null) ? 0 : umi.hashCode());
		temp = Double.doubleToLongBits(value);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + violations;
		// Enum ordinals are used, so the hash depends on the declaration order of TestType and
		// TestRecordType constants.
		result = prime * result + testType.ordinal();
		result = prime * result + testRecordType.ordinal();
		result = prime * result + ((groupingName == null) ? 0 : groupingName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass check runs first, so BaseRecord state must match before any field here is
		// compared.
		if (!super.equals(obj))
			return false;
		// Exact class match: a subclass instance never equals a plain TestRecord.
		if (getClass() != obj.getClass())
			return false;
		TestRecord other = (TestRecord) obj;
		if (failed != other.failed)
			return false;
		// Doubles are compared by their bits, so NaN equals NaN while 0.0 and -0.0 differ,
		// matching the hashCode above.
		if (Double.doubleToLongBits(nextHigh) != Double
				.doubleToLongBits(other.nextHigh))
			return false;
		if (host == null) {
			if (other.host != null)
				return false;
		} else if (!host.equals(other.host))
			return false;
		if (Double.doubleToLongBits(nextLow) != Double
				.doubleToLongBits(other.nextLow))
			return false;
		if (validRuns != other.validRuns)
			return false;
		if (Double.doubleToLongBits(sumX) != Double.doubleToLongBits(other.sumX))
			return false;
		if (Double.doubleToLongBits(sumXX) != Double
				.doubleToLongBits(other.sumXX))
			return false;
		if (Double.doubleToLongBits(sumXY) != Double
				.doubleToLongBits(other.sumXY))
			return false;
		if (Double.doubleToLongBits(sumY) != Double.doubleToLongBits(other.sumY))
			return false;
		if (Double.doubleToLongBits(sumYY) != Double
				.doubleToLongBits(other.sumYY))
			return false;
		if (testCase == null) {
			if (other.testCase != null)
				return false;
		} else if (!testCase.equals(other.testCase))
			return false;
		if (timestamp != other.timestamp)
			return false;
		if (umi == null) {
			if (other.umi != null)
				return false;
		} else if (!umi.equals(other.umi))
			return false;
		if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
			return false;
		if (violations != other.violations)
			return false;
		if (this.testType != other.testType)
			return false;
		if (this.testRecordType != other.testRecordType)
			return false;
		if (this.groupingName != null) {
			if (!this.groupingName.equals(other.groupingName))
				return false;
		} else if (other.groupingName != null)
			return false;
		return true;
	}

	@Override
	public String toString() {
		switch (this.testRecordType) {
		// Single records expect both testCase and umi to be set; aggregates print their grouping
		// name and type.
		case singleRecord: return testCase.getTestName() + ": " + umi.getMeasureReference().getMetricGroupKeyId() + " - " + umi.getMeasureReference() + " [" + getAssigneesString() + "]";
		case testTypeRecord: 
		case loadtestSessionRecord: return groupingName + " - " + testRecordType.name();
		default: return null;
		}
	}

	public String getMeasureDisplayString() {
		// Expects umi to be set.
		return this.getUmi().getMeasureReference().getMetricGroupKeyId() + " - " + this.getUmi().getMeasureReference().getKeyId();
	}

	public RgbColor getColor() {
		return color;
	}

	public void setColor(RgbColor color) {
		this.color = color;
	}

	public void setTestType(TestType testType) {
		this.testType = testType;
	}
	
	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}
	
	public String getFilterString() {
		return filterString;
	}
	

	/**
	 * returns the correct TestCategory for this TestRecord.
	 * Defaults to the 'original' TestCategory when there is no associated MetaData or the MetaData has no TestType.
	 */
	public TestType getTestCategoryForUI() {
		// A test type from the metadata takes precedence over the stored one; the stored type is
		// used when the metadata or its type is missing.
		if (testMetaData != null && testMetaData.getTestType() != null) {
			return testMetaData.getTestType();
		}
		return testType;
	}
	
	/**
	 * returns the testType for this TestRecord.
	 * INTERNAL USE ONLY! USE getTestCategoryForUI() IF YOU WANT TO PRESENT DATA TO A USER!!!
	 */
	public TestType getTestType() {
		// A null stored type is replaced by UNIT and written back, so later calls and hashCode see
		// UNIT.
		if (testType == null) {
			testType = TestType.UNIT;
		}
		return testType;
	}

	public int getId() {
		return recordId;
	}
	
	public void setId(int id) {
		this.recordId = id;
	}
	
	/**
	 * THIS IS NOT READ-ONLY PROPERTY!
	 */
	public void setPreviousRecord(TestRecord previousRecord) {
		// Clears the argument's own previous link before storing it, so A.setPreviousRecord(B)
		// also sets B's previous record to null; the passed record is changed.
		if (previousRecord != null) {
			previousRecord.setPreviousRecord(null); // no infinite recursion!!!
		}
		this.previousRecord = previousRecord;
	}

	public TestRecord getPreviousRecord() {
		// Aggregate records return themselves instead of a stored previous record.
		switch(testRecordType) {
		case singleRecord: return previousRecord;
		default: return this;
		}
	}
	
	/**
	 * For TestTypes/Categories, the collected TestRecords of all TestCases that are executed as part of this category/type.
	 */
	public boolean addTestRecord(TestRecord testRecord) {
		// Adds without any type or duplicate check; the same record can be added twice.
		return this.testRecords.add(testRecord);
	}
	
	public Collection<TestRecord> getTestRecords() {
		switch (testRecordType) {
			// Single records always report an empty, unmodifiable list, even if children were
			// added.
			case singleRecord: return Collections.<TestRecord>emptyList();
			default: return testRecords;
		}
	}

	public Collection<TestRecord> getPreviousTestRecords() {
		switch (this.testRecordType) {
			case singleRecord: return Collections.<TestRecord>emptyList();
			default: {
				// A fresh list is built on each call from the children's previous records,
				// skipping nulls; a child that is itself an aggregate contributes itself.
				Collection<TestRecord> previousTestRecords = New.ArrayList();
				for (TestRecord tr : this.testRecords) {
					TestRecord previousRecord = tr.getPreviousRecord();
					if (previousRecord != null) {
						previousTestRecords.add(previousRecord);
					}
				}
				return previousTestRecords;
			}
		}
	}
	
	public TestRecordType getTestRecordType() {
		return testRecordType;
	}

	public void setTestRecordType(TestRecordType testRecordType) {
		this.testRecordType = testRecordType;
	}

	public final void setGroupingName(String groupingName) {
		this.groupingName = groupingName;
	}


	
	/**
	 * Enum to clarify what kind of TestRecord is given for TestTypes and SessionTypes, where we get aggregated TestRecords.
	 */
	public enum TestRecordType {
		/** This is the TestRecord for regular TestCases */
		singleRecord,
		
		/** TestRecords for TestCategories, aggregating the single TestRecords in a TestCategory **/
		testTypeRecord, 
		
		/** TestRecords for SessionTypes */
		loadtestSessionRecord
	}

}
