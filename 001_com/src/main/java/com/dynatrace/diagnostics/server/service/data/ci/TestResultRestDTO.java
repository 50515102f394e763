/*
 * Represents one test result inside a test run response: name, aggregated status, execution time,
 * package and platform as attributes, plus a list of measure entries. The public execution-based
 * constructor fills name, package, platform and time. addTestMeasures then appends converted
 * measures, and setDetailLevel decides whether getTestMeasures exposes them. That constructor
 * leaves status unset, so it has to come through setStatus. equals checks the attributes but only
 * the number of measures, while deepEquals also compares the measures themselves regardless of
 * their order.
 */
package com.dynatrace.diagnostics.server.service.data.ci;

import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_TEST_EXEC_TIME;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_TEST_NAME;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_TEST_PACKAGE;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_TEST_PLATFORM;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ATTRIBUTE_TEST_STATUS;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ELEMENT_TEST_MEASURE;
import static com.dynatrace.diagnostics.server.service.data.ci.TestRunConstants.ELEMENT_TEST_MEASURES;

import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestExecutionDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.core.ci.util.TestUtil;
import com.dynatrace.diagnostics.server.service.data.ResponseBase;
import com.dynatrace.diagnostics.server.service.data.ci.adapter.TestMeasuresAggregatedStatusAdapter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This is the framework object representation of a <code>TestResult</code>.
 * The object is used inside <code>TestRun</code> as a list.
 *
 */
@XmlRootElement(name = "testResult")
@XmlAccessorType(XmlAccessType.FIELD)
public class TestResultRestDTO extends ResponseBase {

	/**
	 * Excluded from field binding so the list is serialized only through getTestMeasures, which
	 * can hide it depending on the detail level. It starts as an empty list so addTestMeasures can
	 * append without a null check.
	 */
	@XmlTransient // serialized through getTestMeasures()
	private List<TestMeasureRestDTO> testMeasures = new ArrayList<TestMeasureRestDTO>();

	@XmlAttribute(name = ATTRIBUTE_TEST_NAME)
	private String name;

	@XmlAttribute(name = ATTRIBUTE_TEST_STATUS)
	@XmlJavaTypeAdapter(TestMeasuresAggregatedStatusAdapter.class)
	private TestMeasuresAggregatedStatus status;

	@XmlAttribute(name = ATTRIBUTE_TEST_EXEC_TIME)
	private long execTime;

	@XmlAttribute(name = ATTRIBUTE_TEST_PACKAGE)
	private String packageName;

	@XmlAttribute(name = ATTRIBUTE_TEST_PLATFORM)
	private String platform;

	/**
	 * Not serialized. A null level shows the measures; RUNS or RESULTS hide them.
	 */
	@XmlTransient
	private TestRunDetailLevel detailLevel;

	public TestResultRestDTO() {
		super();
	}

	/**
	 * Constructs a TestResultRestDTO from a test execution, without measures
	 * @param te the test execution
	 */
	public TestResultRestDTO(final TestExecutionDTO te) {
		// Delegates to the TestDTO constructor for name, package and platform, then uses the
		// execution timestamp as execTime. Status stays null and the measure list stays empty.
		this(te.getTest());	// init object itself
		this.execTime = te.getTimestamp();
	}

	private TestResultRestDTO(final TestDTO test) {
		// The name combines the test with its class through TestUtil, and the test's environment
		// description becomes the platform.
		this(  TestUtil.getTestNameWithClass(test)
			, test.getPackageDescription()
			, test.getEnvironmentDescription());
	}

	private TestResultRestDTO(final String name, final String packageName, final String platformDescription) {
		super();
		this.name = name;
		// An empty or null package name is stored as null, so the package attribute is left out
		// instead of being written as an empty string.
		this.packageName = StringUtils.isEmpty(packageName) ? null : packageName;
		this.platform = platformDescription;
	}

	/**
	 * Builds a fully populated result within the package. The detail level is set to MEASURES, so
	 * the given measures are always returned by getTestMeasures.
	 */
	TestResultRestDTO(final String name
			, final TestMeasuresAggregatedStatus status
			, final long execTime
			, final String packageName
			, final String platform
			, final TestMeasureRestDTO... measures) {
		super();

		this.name = name;
		this.status = status;
		this.execTime = execTime;
		this.packageName = packageName;
		this.detailLevel = TestRunDetailLevel.MEASURES;
		this.platform = platform;

		this.testMeasures = new ArrayList<TestMeasureRestDTO>(Arrays.asList(measures));	// ArrayList because it needs to be modifiable
	}

	/**
	 * Appends one entry per measure of the execution: first every regular measure, then every
	 * external measure, skipping those flagged missing. Nothing is deduplicated, so calling this
	 * twice with the same execution doubles the list.
	 */
	public void addTestMeasures(final TestExecutionDTO te) {

		for (final TestMeasureDTO tm : te.getMeasures()) {
			if(!tm.isMissing()){
				testMeasures.add(new TestMeasureRestDTO(tm));
			}
		}

		for(final ExternalMeasureDTO em : te.getExternalMeasures()){
			if(!em.isMissing()){
				testMeasures.add(new TestMeasureRestDTO(em));
			}
		}
	}

	public TestMeasuresAggregatedStatus getStatus() {
		return status;
	}

	public void setStatus(final TestMeasuresAggregatedStatus status) {
		this.status = status;
	}

	@XmlElement(type = TestMeasureRestDTO.class, name = ELEMENT_TEST_MEASURE)
	@JsonProperty(value = ELEMENT_TEST_MEASURES)
	public List<TestMeasureRestDTO> getTestMeasures() {
		// The detail levels are declared in the order RUNS, RESULTS, MEASURES, so compareTo is
		// negative for RUNS and RESULTS. For RESULTS this returns null and the measures are left
		// out; for a null level or MEASURES the list is returned.
		if(null != detailLevel &&
				detailLevel.compareTo(TestRunDetailLevel.MEASURES) < 0){
			return null;
		}

		return testMeasures;
	}

	public void setDetailLevel(TestRunDetailLevel detailLevel) {
		this.detailLevel = detailLevel;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public long getExecTime() {
		return execTime;
	}

	public void setExecTime(final long execTime) {
		this.execTime = execTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(final String packageName) {
		this.packageName = packageName;
	}

	/**
	 * testMeasures is not hashed, so results that differ only in their measures share a hash code,
	 * consistent with equals not comparing measure contents.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
			.append(name)
			.append(status)
			.append(execTime)
			.append(packageName)
			.append(platform)
			.toHashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		final TestResultRestDTO other = (TestResultRestDTO) obj;

		final boolean doInstanceElementsMatch =
			new EqualsBuilder().append(name, other.name)
				.append(status, other.status)
				.append(execTime, other.execTime)
				.append(packageName, other.packageName)
				.append(platform, other.platform)
				.build();

		if (!doInstanceElementsMatch) {
			return false;
		}

		// verify that the testMeasures at least have the same number of results
		// null-elements are treated as empty lists
		final boolean thisListEmpty = CollectionUtils.isEmpty(testMeasures);
		final boolean otherListEmpty = CollectionUtils.isEmpty(other.testMeasures);

		if (thisListEmpty && otherListEmpty) {
			return true;
		}

		// The XOR is true when exactly one side is empty, for example 0 measures against 3, which
		// makes the results unequal.
		final boolean oneListNull = thisListEmpty ^ otherListEmpty;

		if (oneListNull) {
			return false;
		}

		// Only the counts are compared here: two results with two different measures each are
		// still equal, and deepEquals is needed to compare contents.
		final int sizeOfLists = testMeasures.size();

		return sizeOfLists == other.testMeasures.size();
	}

	/**
	 * Compares like {@link #equals(Object)} and additionally compares the measures
	 * element by element, independent of their order.
	 *
	 * @param obj <code>Object</code> form of <code>TestResultRestDTO</code>
	 * @return <code>boolean</code> if matching was successful
	 */
	public boolean deepEquals(final Object obj) {

		// A true result from equals guarantees the same class and the same number of measures,
		// which makes the cast and the paired iteration below valid.
		if(!equals(obj)){
			return false;
		}
		final TestResultRestDTO other = (TestResultRestDTO) obj;
		// order by hash code, as the order of the measures is not guaranteed
		final Comparator<TestMeasureRestDTO> comparator = new Comparator<TestMeasureRestDTO>() {

			@Override
			public int compare(final TestMeasureRestDTO tm0, final TestMeasureRestDTO tm1) {
				final int tm0hashCode = tm0.hashCode();
				final int tm1hashCode = tm1.hashCode();;

				return ObjectUtils.compare(tm0hashCode, tm1hashCode);
			}
		};

		// Sorting copies leaves the stored lists in their original order.
		final List<TestMeasureRestDTO> thisMeasures =	new ArrayList<TestMeasureRestDTO>(this.testMeasures);
		Collections.sort(thisMeasures, comparator);

		final List<TestMeasureRestDTO> thatMeasures =	new ArrayList<TestMeasureRestDTO>(other.testMeasures);
		Collections.sort(thatMeasures, comparator);

		// simply compare all elements
		final Iterator<TestMeasureRestDTO> thisIterator = thisMeasures.iterator();
		final Iterator<TestMeasureRestDTO> thatIterator = thatMeasures.iterator();

		// Both lists have the same size, so thatIterator never runs out. Each pair is compared
		// with TestMeasureRestDTO.equals across all eleven fields.
		while (thisIterator.hasNext()) {
			if(!thisIterator.next().equals(thatIterator.next())){
				return false;
			}
		}

		return true;
	}

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
