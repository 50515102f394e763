/*
 * Formats CI test-violation incidents, taking test details from the test execution of the first
 * test measure on the record and falling back to the base formatter whenever no test summary can
 * be built. Test data flows from the record to its execution, then to its test and the test's
 * system profile name, and finally to that profile's TestsConfig, which is looked up through the
 * server interface's system profile list. The subject, titles, general info and violation entries
 * are all built from that chain, and the dashboard link opens a test dashlet filtered to the last
 * 30 days and the test's name.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.ci.dto.TestDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestExecutionDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestRunDTO;
import com.dynatrace.diagnostics.core.ci.util.TestExecutionDTOUtil;
import com.dynatrace.diagnostics.core.ci.util.TestMeasureUtil;
import com.dynatrace.diagnostics.core.ci.util.TestRunUtil;
import com.dynatrace.diagnostics.core.ci.util.TestUtil;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.TestsConfig;
import com.dynatrace.diagnostics.server.shared.uri.WebServerURIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CIIncidentFormatter extends BaseIncidentFormatter {

	public CIIncidentFormatter(ServerInterface serverInterface) {
		super(serverInterface);
	}

	@Override
	public String formatSubject(IncidentRecord record) {
		// Uses the test summary when it is non-empty; a null or empty summary gives the base
		// subject instead.
		StringBuilder subjectBuilder = new StringBuilder();
		String testSummary = getTestSummary(record);
		if (testSummary != null && !testSummary.isEmpty()) {
			subjectBuilder.append(testSummary);
		} else {
			subjectBuilder.append(super.formatSubject(record));
		}

		return subjectBuilder.toString();
	}

	@Override
	public String formatSubject(RuleConfigReference ruleConfigReference, IncidentRecord incidentRecord) {
		StringBuilder subjectBuilder = new StringBuilder();
		subjectBuilder.append(super.formatSubject(ruleConfigReference, incidentRecord));
		return subjectBuilder.toString();
	}

	/**
	 * Returns null when the record carries no test measures, so callers treat null as "use the
	 * base output".
	 */
	private String getTestSummary(IncidentRecord record) {
		TestExecutionDTO testExecution = getTestExecution(record);
		if(testExecution == null) {
			return null;
		}
		return TestExecutionDTOUtil.getTestSummary(testExecution);
	}

	@Override
	protected void appendHTMLTitle(StringBuilder builder, IncidentRecord record) {
		// Renders a one-row, two-cell table with the status icon in the left cell and the summary
		// in bold in the right cell.
		String summary = getTestSummary(record);
		if (summary == null || summary.isEmpty()) {
			super.appendHTMLTitle(builder, record);
			return;
		}

		builder.append("<table style=\"border:0px;\" cellpadding=\"0\" cellspacing=\"0\">");
		builder.append("<tr>");
		builder.append("<td style=\"width: 5px; margin-right: 8px;\">");
		appendStatusIcon(builder, record);
		builder.append("</td>");
		builder.append("<td style=\"width: 795px;\">");
		builder.append("<div style=\"font-size: 1.5em; font-weight:bold;\">");
		builder.append(summary);
		builder.append("</div>");
		builder.append("</td>");
		builder.append("</tr>");
		builder.append("</table>");
	}

	@Override
	protected void appendPlainTextTitle(StringBuilder builder, IncidentRecord record) {
		String summary = getTestSummary(record);
		if (summary == null || summary.isEmpty()) {
			super.appendPlainTextTitle(builder, record);
			return;
		}

		builder.append(summary);
		// The two newlines end the title and leave a blank line before the body.
		builder.append("\n");
		builder.append("\n");
	}

	@Override
	protected List<Map.Entry<String, String>> getAdditionalGeneralInfoEntries(IncidentRecord record) {
		// Test entries (name, package, platform) come before run entries (version, marker,
		// metadata), and the list is empty when no test execution is found.
		TestExecutionDTO testExecution = getTestExecution(record);
		if(testExecution == null) {
			return Collections.emptyList();
		}
		List<Map.Entry<String, String>> entries = new ArrayList<>();
		entries.addAll(getTestEntries(testExecution.getTest()));
		entries.addAll(getTestRunEntries(testExecution.getTestRun()));

		return entries;
	}

	private Collection<? extends Map.Entry<String,String>> getTestRunEntries(TestRunDTO testRun) {
		List<Map.Entry<String,String>> entries = new ArrayList<>();
		// The version entry is always present, but the marker is added only when it is non-null.
		entries.add(new StringEntry(Messages.CIIncidentFormatter_VERSION, TestRunUtil.getVersionString(testRun)));
		if(testRun.getMarker() != null) {
			entries.add(new StringEntry(Messages.CIIncidentFormatter_TEST_MARKER, testRun.getMarker()));
		}
		Map<String, String> additionalMetadata = testRun.getAdditionalMetadata();
		if(additionalMetadata == null || additionalMetadata.isEmpty()) {
			return entries;
		}
		// Each metadata pair is appended as is, with its key as the label, in the map's iteration
		// order.
		for(Map.Entry<String, String> entry : additionalMetadata.entrySet()) {
			entries.add(entry);
		}
		return entries;
	}

	private List<Map.Entry<String, String>> getTestEntries(TestDTO test) {
		List<Map.Entry<String,String>> entries = new ArrayList<>();
		entries.add(new StringEntry(Messages.CIIncidentFormatter_TEST_NAME, TestUtil.getShortTestName(test)));
		entries.add(new StringEntry(Messages.CIIncidentFormatter_TEST_PACKAGE, test.getPackageDescription()));
		entries.add(new StringEntry(Messages.CIIncidentFormatter_TEST_PLATFORM, test.getEnvironmentDescription()));
		return entries;
	}

	@Override
	protected Map<String, List<String>> getAdditionalViolationEntries(IncidentRecord record) {
		// Without a TestsConfig for the test's profile no thresholds can be described, so an empty
		// map is returned.
		TestsConfig testsConfig = getTestsConfig(record);
		if(testsConfig == null) {
			return Collections.emptyMap();
		}

		Map<String, List<String>> entries = new HashMap<>();

		// Measures with no display label or no violation description are skipped. Because this is
		// a HashMap keyed by label, two measures with the same label keep only the later one, and
		// the output order is not the input order.
		for(TestMeasureDTO measure : record.getTestMeasures()) {
			String label = TestMeasureUtil.getMeasureDisplayString(measure.getUmi());
			String threshold = TestMeasureUtil.getViolationDescription(measure, testsConfig);
			if(label == null || threshold == null) {
				continue;
			}
			entries.put(label, Arrays.asList(threshold));
		}

		return entries;
	}

	/**
	 * Only the first measure returned by the collection's iterator is used, so every measure is
	 * assumed to share that test execution.
	 */
	private TestExecutionDTO getTestExecution(IncidentRecord incidentRecord) {
		if(incidentRecord == null || incidentRecord.getTestMeasures() == null || incidentRecord.getTestMeasures().isEmpty()) {
			return null;
		}
		return incidentRecord.getTestMeasures().iterator().next().getTestExecution();
	}

	private TestDTO getTest(IncidentRecord incidentRecord) {
		TestExecutionDTO testExecution = getTestExecution(incidentRecord);
		if(testExecution == null) {
			return null;
		}
		return testExecution.getTest();
	}

	private String getSystemProfileName(IncidentRecord record) {
		TestDTO test = getTest(record);
		if(test == null) {
			return null;
		}
		return test.getSystemProfileName();
	}

	private TestsConfig getTestsConfig(IncidentRecord record) {
		String systemProfileName = getSystemProfileName(record);
		if(systemProfileName == null) {
			return null;
		}
		return findTestsConfig(systemProfileName);
	}


	/**
	 * Scans the server's system profiles linearly and returns the TestsConfig of the first profile
	 * whose name equals the given one exactly. Null profiles and unnamed profiles are skipped, and
	 * null is returned when there is no match or no profile list.
	 */
	private TestsConfig findTestsConfig(String systemProfileName) {

		List<ApplicationConfig> systemProfiles = serverInterface.getSystemProfiles();
		if(systemProfiles == null) {
			return null;
		}

		for(ApplicationConfig profile : systemProfiles) {
			if(profile == null) {
				continue;
			}
			if(profile.getName() == null) {
				continue;
			}

			if(profile.getName().equals(systemProfileName)) {
				return profile.getTestsConfig();
			}
		}

		return null;
	}


	@Override
	protected String createUriToOpenDashboardInWebstartClient(IncidentRecord record) {
		// Requires the server interface to also be an IntegrableServerInterface, because the cast
		// throws otherwise.
		ServerConfig serverConfig = ((IntegrableServerInterface)serverInterface).getServerConfiguration();

		List<String> dashletParameters = Arrays.asList(getDashletParameters(record));
		String result = WebServerURIUtils.getDashletWebStartURI(serverConfig, "com.dynatrace.diagnostics.ci.TestDashlet", createSourceString(record), null, dashletParameters);
		// A null URI from the helper becomes an empty string, so callers always get a non-null
		// value.
		if(result == null) {
			return ""; //$NON-NLS-1$
		}
		return result;
	}

	private String[] getDashletParameters(IncidentRecord record) {
		// With no measures there is no test to filter on, so a single empty parameter is passed.
		if(record.getTestMeasures() == null || record.getTestMeasures().isEmpty()) {
			return new String[] { "" }; //$NON-NLS-1$
		}

		// The parameters take the form "tf:" plus the Last30d constant's string form and "tn:"
		// plus the test's full name, which selects a 30-day timeframe and one test.
		String timeframeParam = "tf:"+ LocationIndependentTimeframe.TimeframeType.Last30d; //$NON-NLS-1$
		String testNameParam = "tn:"+ getTest(record).getName(); //$NON-NLS-1$
		return new String[] {timeframeParam, testNameParam};
	}

}
