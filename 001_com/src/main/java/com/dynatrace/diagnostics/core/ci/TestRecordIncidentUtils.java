package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.ci.TestRecord.TestRecordType;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.server.shared.TestsConfig;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The utility class for test incidents and record related things
 */
public class TestRecordIncidentUtils { //NOSONAR

	/**
	 * Group 1 is the leading dot plus the lower-case run after it; group 2 runs from the first
	 * upper-case letter to the end. Example: ".myMethodName" gives ".my" and "MethodName".
	 */
	private static final Pattern camelCasePattern = Pattern.compile("(\\.[a-z]+)([A-Z].*)");

	private final static Logger logger = LoggerFactory.make();
	
	/**
	 * Is calibration run
	 * @param currentRecord    the current test record
	 * @param testsConfig      the test configuration
	 * @return true, if it is a calibration run
	 */
	static public boolean isCalibrationRun(TestRecord currentRecord, TestsConfig testsConfig) {
		
		if (currentRecord == null || testsConfig == null) {
			return false;
		}
	
		// Every run counts toward calibration, so violations are counted by magnitude whatever
		// their sign. Example: 5 required, 3 valid runs and -1 violations gives 3 + 1 = 4 < 5, so
		// it is still calibrating.
		return testsConfig.getRequiredCalibrationRuns() > currentRecord.getValidRuns()
    																+ Math.abs(currentRecord.getViolations());
	}
	
	/**
	 * Is API measure test record
	 * @return   true if current test record is about an API measure
	 */
	static public boolean isApiMeasureTestRecord(TestRecord testRecord) {
		// A null record, UMI or measure yields false. The constant is compared first, so a null
		// group key id also yields false.
		if (testRecord == null || testRecord.getUmi() == null || testRecord.getUmi().getMeasure() == null) {
			return false;
		}
		return "API Breakdown".equals(testRecord.getUmi().getMeasureReference().getMetricGroupKeyId()); 
	}	
	
	
	/**
	 * Has test failed
	 * @param currentRecord
	 * @return true, if it has failed
	 */
	static public boolean isFailed(TestRecord currentRecord) {

		if (currentRecord == null) {
			return false;
		}
		// The sign of getFailed() carries the state: positive means failed, negative means
		// invalidated, and zero means neither.
		return currentRecord.getFailed() > 0;
	}

	/**
	 * Has test been invalidated
	 * @param currentRecord
	 * @return true, if it has been invalidated
	 */
	static public boolean isInvalidated(TestRecord currentRecord) {

		if (currentRecord == null) {
			return false;
		}
		return currentRecord.getFailed() < 0;
	}

	/**
	 * Is volatile
	 * @param currentRecord
	 * @param testsConfig
	 * @return true, if it is volatile
	 */
	static public boolean isVolatile(TestRecord currentRecord, TestsConfig testsConfig) {
		
		if (currentRecord == null || testsConfig == null) {
			return false;
		}
		// The coefficient of variation is a fraction, but the limit is a percentage. Example: 0.12
		// scales to 12, which exceeds a limit of 10.
		return (100d * currentRecord.getCoefficientOfVariation()) > testsConfig.getVolatilePercent();
	}
	
	/**
	 * Has test improved
	 * @param currentRecord   the current test record
	 * @param testsConfig     the test configuration
	 * @return true, if the test has improved
	 */
	static public boolean isImproved(TestRecord currentRecord, TestsConfig testsConfig) {
		
		if (currentRecord == null || testsConfig == null) {
			return false;
		}
		// Negative violations count improving runs. Example: -3 against a lower limit of 3 is
		// improved, while -2 is not.
		return currentRecord.getViolations() < 0 &&
				-currentRecord.getViolations() >= testsConfig.getLowerLimitViolations();
	}

	/**
	 * Has test degraded
	 * @param currentRecord    the current test record
	 * @param testsConfig      the test configuration
	 * @return true, if the test has degraded
	 */
	static public boolean isDegraded(TestRecord currentRecord, TestsConfig testsConfig) {
		
		if (currentRecord == null || testsConfig == null) {
			return false;
		}

		// No sign check is made here; the upper limit alone separates degrading counts from
		// improving ones.
		return currentRecord.getViolations() >= testsConfig.getUpperLimitViolations();
	}
	
	/**
	 * Gets the violation description
	 * @param currentRecord
	 * @param testsConfig
	 * @return the violation description
	 */
	static public String getViolationDescription(TestRecord currentRecord, TestsConfig testsConfig) {

		// A failure replaces every other description. Improved and degraded exclude each other,
		// with improved checked first, and volatility may be added to either.
		if (isFailed(currentRecord)) {
			return TextUtils.merge(Messages.TestRecordIncidentUtils_CONSECUTIVE_FAILING_RUNS_DESCRIPTION, Math.abs(currentRecord.getFailed()), currentRecord.getValidRuns());
		} else {
			// There are at most three lines: the value line and the runs line from one branch,
			// plus one volatility line.
			List<String> descriptions = new ArrayList<String>(3);
			if (isImproved(currentRecord, testsConfig)) {
				addViolationValues(currentRecord, descriptions, true);
				descriptions.add(TextUtils.merge(Messages.TestRecordIncidentUtils_VIOLATION_DESCRIPTION_IMPROVING_RUNS, -currentRecord.getViolations(), currentRecord.getValidRuns(), testsConfig.getLowerLimitViolations()));
			} else if (isDegraded(currentRecord, testsConfig)) {
				addViolationValues(currentRecord, descriptions, false);
				descriptions.add(TextUtils.merge(Messages.TestRecordIncidentUtils_VIOLATION_DESCRIPTION_DEGRADING_RUNS, currentRecord.getViolations(), currentRecord.getValidRuns(), testsConfig.getUpperLimitViolations()));
			}
			if (isVolatile(currentRecord, testsConfig)) {
				// The stored coefficient is a fraction, so it is converted to percent to match the
				// configured limit shown beside it.
				descriptions.add(TextUtils.merge(Messages.TestRecordIncidentUtils_VOLATILITY_RUNS_DESCRIPTION, TextUtils.formatValueWithUnit(UnitConverter.convert(Unit.number, Unit.percent, currentRecord.getCoefficientOfVariation()), CommonUnit.Percent), TextUtils.formatValueWithUnit(testsConfig.getVolatilePercent(), CommonUnit.Percent)));
			}
			return TextUtils.enumerate(descriptions);
		}
	}
	
	/**
	 * Add violation values to messages
	 * @param currentRecord    the current test record
	 * @param messages         violation message container
	 * @param addImproveValue  specifies whether the improved or degraded violations should be added
	 */
	private static void addViolationValues(TestRecord currentRecord, List<String> messages, boolean addImproveValue) {
		// Without a UMI or measure there is no unit to format with, so no value line is added and
		// only the runs line follows.
		final UniqueMeasureIdentifier umi = currentRecord.getUmi();
		if (umi == null) {
			return;
		}
		final Measure measure = umi.getMeasure();
		if(measure == null) {
			return;
		}
		final String value = TestRecordIncidentUtils.valueToString(currentRecord.getValue(), measure.getMetric().getDisplayUnit(), measure.getDisplayUnit());

		if (addImproveValue) {
			// An improvement is reported against the lower expectation bound, and a degradation
			// against the upper one.
			final String expectationValue = TestRecordIncidentUtils.valueToString(currentRecord.getCurrentLow(), measure.getMetric().getDisplayUnit(), measure.getDisplayUnit());
			messages.add(TextUtils.merge(Messages.TestRecordIncidentUtils_VIOLATION_IMPROVING_VALUE_WITH_EXPECTATION, value, expectationValue));
		} else {
			final String expectationValue = TestRecordIncidentUtils.valueToString(currentRecord.getCurrentHigh(), measure.getMetric().getDisplayUnit(), measure.getDisplayUnit());
			messages.add(TextUtils.merge(Messages.TestRecordIncidentUtils_VIOLATION_DEGRADING_VALUE_WITH_EXPECTATION, value, expectationValue));
		}
	}

	/**
	 * Gets application metadata of a test result
	 * @param testMetaData  test metadata
	 * @return application metadata
	 */
	static public String getMetadata(TestMetaData testMetaData) {
		// A null metadata object yields an empty string. Otherwise the output is a header with the
		// version, one line per additional entry, and a trailing newline.
		if (testMetaData != null) {
			StringBuilder metadata = new StringBuilder( TextUtils.merge(Messages.TestRecordIncidentUtils_METADATA_STRING,
					getVersionString(testMetaData)));
			for (Map.Entry<String, String> entry : testMetaData.getAdditionalMetadata().entrySet()) {
				metadata.append(TextUtils.merge(
						Messages.TestRecordIncidentUtils_METADATA_KEY_VALUE_WITH_NEWLINE, entry.getKey(),
						entry.getValue()));
			}
			metadata.append("\n");
			return metadata.toString();
		}
		return "";
	}

	/**
	 * testMetaData must be non-null. Null parts are skipped together with their separator.
	 * Example: "5", "6", null and "12" give "5.6.12". The milestone is added after its localized
	 * prefix.
	 */
	static public String getVersionString(TestMetaData testMetaData) {
		StringBuilder version = new StringBuilder();
		appendPart(version, testMetaData.getVersionMajor(),null,null);
		appendPart(version, testMetaData.getVersionMinor(),".",null);
		appendPart(version, testMetaData.getVersionRevision(),".",null);
		appendPart(version, testMetaData.getVersionBuild(),".",null);
		appendPart(version, testMetaData.getVersionMilestone(),Messages.TestRecordIncidentUtils_VERSION_MILESTONE,null);
		return version.toString();
	}

	/**
	 * The head and tail are written only when the part itself is non-null. The same builder is
	 * returned so calls can be chained.
	 */
	private static StringBuilder appendPart(StringBuilder version, String part, String h, String e) {
		if (part != null) {
			if (h != null) {//head
				version.append(h);
			}
			version.append(part);
			if (e != null) {
				version.append(e);//tail
			}
		}
		return version;
	}

	/**
	 * Gets the short form of the test name
	 * @param testRecord
	 * @return the short form of the test name
	 */
	static public String getShortTestName(TestRecord testRecord) {

		StringBuilder result = new StringBuilder();

		if (testRecord != null) {
			String testName = testRecord.getTestName();

			if (testRecord.getTestRecordType() != TestRecordType.singleRecord) {
				result.append(testName);
			}
			
			else if (testName != null) {
	
				int separatorIndex = -1;
				
				// The platform suffix is cut off first so that any dots or slashes inside it
				// cannot move the separator.
				final int platformStartingPosition = indexOfPlatformDelim(testName);
				if (platformStartingPosition >= 0) {
					testName = testName.substring(0, platformStartingPosition);
				}
	
				separatorIndex = findSeparatorIndex(testRecord, testName);
				
				// With no separator the whole name is kept. Example: "com.foo.BarTest.testX" keeps
				// "BarTest.testX".
				if (separatorIndex == -1) {
					result.append(testName);
				} else {
					result.append(testName.substring(separatorIndex + 1));
				}
			}
		}
		return result.toString();
	}
	
	/**
	 * Names embed the platform, test run and session as text wrapped between two copies of the
	 * same tag; substringBetween reads it back.
	 */
	static public final String PLATFORM_DELIM = "<dt-pf>";
	
	static public final String TESTRUN_DELIM = "<dt-tr>";
	
	static public final String SESSION_DELIM = "<dt-se>";
		
	/**
	 * Get platform name for a test record or session record
	 * @param testRecord
	 * @return platform name
	 */
	static public String getPlatformName(TestRecord testRecord) {

		String result = null;
		String testName = null;
		
		if (testRecord != null) {
			if (testRecord.getTestRecordType() == TestRecordType.singleRecord) {
				testName = testRecord.getTestName();
			} else if (testRecord.getTestRecordType() == TestRecordType.loadtestSessionRecord) {
				// A session record has no platform in its own name, so the platform is read from
				// its first child record.
				if (testRecord.getTestRecords() != null && !testRecord.getTestRecords().isEmpty()) {
					testName = testRecord.getTestRecords().iterator().next().getTestName();
				}
			}
			result = StringUtils.substringBetween(testName, PLATFORM_DELIM);
		}
		
		// "-" stands for no value, whether the record is null, the tag is absent, or there is no
		// child record.
		return result == null ? "-" : result;  //$NON-NLS-1$
	}
		
	/**
	 * Get testrun name for a test record or session record
	 * @param testRecord
	 * @return testrun name
	 */
	static public String getTestrunName(TestRecord testRecord) {

		String result = null;

		if (testRecord != null) {
			result = StringUtils.substringBetween(testRecord.getTestName(), TESTRUN_DELIM);
		}
		return result == null ? "-" : result;  //$NON-NLS-1$
	}

	/**
	 * Returns -1 for a null or empty name, so callers can test the result without checking for
	 * null first.
	 */
	static int indexOfPlatformDelim(String testName) {
		if (testName == null || testName.isEmpty()) {
			return -1;
		}
		return testName.indexOf(PLATFORM_DELIM);
	}
	
	/**
	 * Gets the package name
	 * @param testRecord for that we want to obtain the package name
	 * @return the package name
	 */
	static public String getPackageName(TestRecord testRecord) {

		StringBuilder result = new StringBuilder();

		if (testRecord != null) {
			String testName = testRecord.getTestName();

			final int platformStartingPosition = indexOfPlatformDelim(testName);
			if (platformStartingPosition > -1) {
				testName = testName.substring(0, platformStartingPosition);
			}

			if (testName != null) {
				
				int separatorIndex = findSeparatorIndex(testRecord, testName);
				
				// Browser auto timer names have no separator, so the host part of the URL is used
				// as the package instead.
				if (separatorIndex != -1) {
					result.append(testName.substring(0, separatorIndex));
				} else if (testRecord.getTestType() == TestType.BROWSER_AUTO_TIMER) {
					result.append(extractHost(testName));
				}
			}
		}

		return result.toString();
	}
	
	private static String extractHost(String str) {
		int doubleSlash = str.indexOf("://");
		int startInd;
		if (doubleSlash != -1) {
			startInd = doubleSlash + 3;
		} else {
			startInd = 0;
		}
		int nextSlash = str.indexOf('/', startInd);
		int nextQuestionMark = str.indexOf('?', startInd);
		
		int stopInd= -1;
		
		if (nextSlash != -1 && nextQuestionMark != -1) {
			stopInd = Math.min(nextSlash, nextQuestionMark);
		} else if (nextSlash != -1) {
			stopInd = nextSlash;
		} else if (nextQuestionMark != -1) {
			stopInd = nextQuestionMark;
		}
		
		return stopInd != -1 ? str.substring(startInd, stopInd) : str.substring(startInd);
	}
	
	/**
	 * Returns -1 when there is no separator. Other types keep the initial value 0.
	 */
	private static int findSeparatorIndex(TestRecord testRecord, String testName) {
		int separatorIndex = 0;
		switch (testRecord.getTestType()) {
			case BROWSER_AUTO_TIMER:
				separatorIndex = -1;
				break;
			case BROWSER_TIMER:
				separatorIndex = testName.lastIndexOf('/');
				break;
			case LOAD:
			case PERFORMANCE:
			case UNIT:
				// The name must be non-empty for these types, because charAt throws on an empty
				// string.
				int startSearchIndex = testName.length() - 1;
				if (testName.charAt(startSearchIndex) == ')') {
					// test name look like java.lang.String.toString(java.lang.Integer);
					startSearchIndex = testName.indexOf('(');
					
					if (startSearchIndex == -1) {
						logger.log(Level.SEVERE, "Invalid Test Name, this should not happen: " + testName);
						// If a closing parenthesis has no opening one, the name is searched as if
						// it had no parameters.
						startSearchIndex = testName.length() - 1;
					} 
				} // else test name look like java.lang.String.toString
	
				// search for the end of the package name
				separatorIndex = testName.lastIndexOf('.', 
					testName.lastIndexOf('.', startSearchIndex) - 1);

				break;
			default:
				break;
		}
		return separatorIndex;
	}
	
	/**
	 * Short formatting for a value
	 * @param value value to format
	 * @param unit  specifies the unit of value
	 * @param format  the input display unit to convert to
	 * @return formatted value as a String
	 */
	static public String valueToString(double value, Unit unit, Unit format) {

		// NaN means there is no value and is shown as "-", never converted.
		if (Double.isNaN(value)) {
			return "-"; //$NON-NLS-1$
		}
		
		double convertedValue = UnitConverter.convert(unit, format, value);
		
		// Brackets added by the unit formatter are removed to keep the output short.
		return DisplayableUnits.getDisplayableUnit(format).formatValue(convertedValue)
			.replace("[", "").replace("]", ""); //$NON-NLS-1$//$NON-NLS-2$
		}

	/**
	 * Gets the test status formatted as a string with its name.
	 * @param testsConfig configuration of the test case
	 * @param testRecordsOfTestCaseInTestRun an ordered collection of all test records of the test case in a test runs
	 * @return       the short test name followed by test status in brackets
	 */
	static public String getTestSummary(TestsConfig testsConfig, List<TestRecord> testRecordsOfTestCaseInTestRun) {
		// The asserts run only with -ea. Without it, an empty list throws at get(0).
		assert testsConfig != null;
		assert testRecordsOfTestCaseInTestRun != null && !testRecordsOfTestCaseInTestRun.isEmpty() ;
		
		// The name comes from the first record only. A null first record yields null.
		TestRecord testRecord = testRecordsOfTestCaseInTestRun.get(0);
		if (testRecord != null) {
			return TextUtils.merge(Messages.TestRecordIncidentUtils_TEST_STATUS_STRING_WITH_TEST_NAME_AND_TEST_STATUS,
					getShortTestName(testRecord), getTestStatus(testsConfig, testRecordsOfTestCaseInTestRun));
		}
		return null;
	}

	/**
	 * Gets the test status.
	 * @param testsConfig configuration of the test case
	 * @param testRecords an ordered collection of all test records
	 * @return    the status of the test record in short sentence
	 */
	static public String getTestStatus(TestsConfig testsConfig, List<TestRecord> testRecords) {
		// Counts are taken independently per record. Failed overrides everything, then volatile,
		// degraded and improved in that order; lower states are reported only as "partly".
		if (testsConfig == null) {
			return "";
		}
		
		int failing = 0;
		int degrading = 0;
		int improving = 0;
		int volatility = 0;
		
		for(TestRecord testRecord: testRecords){
			if (isFailed(testRecord)) {
				failing++;
			}
			if (isVolatile(testRecord, testsConfig)) {
				volatility++;
			}
			if (isDegraded(testRecord, testsConfig)) {
				degrading++;
			}
			if (isImproved(testRecord, testsConfig)) {
				improving++;
			}
		}
		
		List<String> statusList = new ArrayList<String>();
		
		if (failing != 0) {
			statusList.add(Messages.TestRecordIncidentUtils_TEST_STATUS_FAILED);
		} else if (volatility != 0){
			statusList.add(Messages.TestRecordIncidentUtils_TEST_STATUS_VOLATILE);
			if (degrading != 0) {
				statusList.add(Messages.TestRecordIncidentUtils_TEST_STATUS_PARTLY_DEGRADED);
			}
			if (improving != 0) {
				statusList.add(Messages.TestRecordIncidentUtils_TEST_STATUS_PARTLY_IMPROVED);
			}
			
		} else if (degrading != 0) {
			statusList.add(Messages.TestRecordIncidentUtils_TEST_STATUS_DEGRADED);
			if (improving != 0) {
				statusList.add(Messages.TestRecordIncidentUtils_TEST_STATUS_PARTLY_IMPROVED);
			}
		} else if (improving != 0) {
			statusList.add(Messages.TestRecordIncidentUtils_TEST_STATUS_IMPROVED);
		}
		return TextUtils.enumerate(statusList);
	}
	
	/**
	 * Transforms test name to a shortened camelCase syntax
	 * @param testName
	 * @return test name in camelCase syntax
	 */
	public static String getCamelCaseTestName(String testName) {
		
		// testName must be non-null. A name with no dot, or one that starts with a dot, is
		// returned unchanged.
		int firstDot = testName.indexOf('.');
		if (firstDot <= 0) {
			return testName;
		}

		// The prefix keeps only non-lower-case characters. Example: "MyClass" becomes "MC".
		String abbreviatedPrefix = testName.substring(0, firstDot).replaceAll("[a-z]", "");
		StringBuilder result = new StringBuilder(testName.length())
                                  .append(abbreviatedPrefix);
		
		final int firstParenthesis = testName.indexOf('(');
		
		// Without a parameter list, only the prefix is abbreviated.
		if (firstParenthesis <= 0) {
			return result.append( testName.substring(firstDot) ).toString();
		}
		
		// Example: "MyClass.InnerType(x)" becomes "MC.IT(x)".
		if (Character.isUpperCase(testName.charAt(firstDot + 1))) {
			result.append( testName.substring(firstDot, firstParenthesis).replaceAll("[a-z]", "") );			
			result.append( testName.substring(firstParenthesis) );
			return result.toString();
		}

		
		String middle = testName.substring(firstDot, firstParenthesis);
		
		// Example: "MyClass.myMethodName(x)" becomes "MC.myMN(x)". Segments that do not match the
		// pattern stay unabbreviated.
		Matcher m = camelCasePattern.matcher(middle);
		if (!m.find() || m.groupCount() != 2) {
			return result.append(testName.substring(firstDot)).toString();
		}
			
		// keep the leading lower-case segment, strip lower-case letters from the rest
		return result.append(m.group(1)).append(m.group(2).replaceAll("[a-z]", ""))
			.append(testName.substring(firstParenthesis)).toString();

	}
	
	/**
	 * Creates a date object from the time-stamp of a test record without raising an exception.
	 * 
	 * @param time a time-stamp expressed in milliseconds since the standard base time
	 * @return a Date instance associated with the time-stamp of a test record.
	 */
	public static Date getDate(long time) {
		return new Date(time);
	}
	
}
