/*
 * Wraps a list of test runs and an optional message as a response body for XML and JSON. The list
 * is created once and never replaced, and it is filled by the constructors or through the live
 * list that getTestruns returns. equals compares the message, href and run counts, and deepEquals
 * adds a pairwise comparison of the runs ordered by id.
 */
package com.dynatrace.diagnostics.server.service.data.ci;

import com.dynatrace.diagnostics.server.service.data.ResponseBase;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Response body holding a list of test runs.  
 * 
 * 
 */
@XmlRootElement (name="testRuns")
@JsonRootName("testRuns")
@XmlAccessorType(XmlAccessType.FIELD)
public class TestRunsRestDTO extends ResponseBase{

	// Final and initialized here, so the list is never null; null or empty input to a constructor
	// just leaves it empty.
	@XmlElement(type = TestRunRestDTO.class, name = "testRun")
	@JsonProperty("testRuns")
	private final List<TestRunRestDTO> testRuns = new ArrayList<TestRunRestDTO>();

	@XmlAttribute (name = "message")
	private String message;

	public TestRunsRestDTO() {
		// The cast selects the collection constructor over the varargs one.
		this((Collection<TestRunRestDTO>) null);
	}

	public TestRunsRestDTO(TestRunRestDTO... testruns) {
		this((testruns != null) ? Arrays.asList(testruns) : null);
	}

	// Runs are added to this object's own list, so later changes to the passed collection do not
	// affect it, but the run objects themselves are shared.
	public TestRunsRestDTO(Collection<TestRunRestDTO> testruns) {
		if (CollectionUtils.isNotEmpty(testruns)) {
			this.testRuns.addAll(testruns);
		}
		this.message = null;
	}

	public TestRunsRestDTO(Collection<TestRunRestDTO> testruns, String message) {
		this(testruns);
		this.message = message;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isEmpty() {
		return this.testRuns == null || this.testRuns.isEmpty();
	}
	
	// Returns the internal list itself, so callers can add or remove runs directly.
	public List<TestRunRestDTO> getTestruns() {
		return this.testRuns;
	}

	@Override
	public int hashCode() {
		// Hashes the run count rather than the runs, in line with equals, which compares only the
		// counts.
		return new HashCodeBuilder().append(this.testRuns.size()).append(href).append(message).build();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		final TestRunsRestDTO that = (TestRunsRestDTO) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder()
			.append(this.message, that.message)
			.append(this.href, that.href);
		if (!equalsBuilder.isEquals()) {
			return false;
		}
		// As with single runs, the lists match on emptiness and size alone, so two responses
		// holding two different runs each are equal here.
		boolean emptyLeft = CollectionUtils.isEmpty(this.testRuns);
		boolean emptyRight = CollectionUtils.isEmpty(that.testRuns);
		if (emptyLeft && emptyRight) {
			return true;
		}
		
		if (emptyLeft == emptyRight && this.testRuns.size() == that.testRuns.size()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Pseudo-deep equality check: checks equality of all scalar fields, then compares test runs in the current instance and the other instance as if they were sets.
	 * @param obj The other {@link TestRunsRestDTO} instance to compare the current one to
	 * @return true if the instances are equal and their test runs, sorted by test run id, are pairwise deep-equal
	 */
	public boolean deepEquals(Object obj) {
		// Passing equals guarantees the same class and equal run counts, so the cast works and the
		// iterators advance together.
		if (!this.equals(obj)) {
			return false;
		}
		
		TestRunsRestDTO that = (TestRunsRestDTO) obj;
		
		if (this.testRuns == that.testRuns) {
			return true;
		}
		
		// Orders runs by id so that matching runs pair up whatever their list order;
		// ObjectUtils.compare puts runs with a null id first.
		Comparator<TestRunRestDTO> testRunRestDTOComparator = new Comparator<TestRunRestDTO>() {
			@Override
			public int compare(TestRunRestDTO o1, TestRunRestDTO o2) {
				return ObjectUtils.compare(o1.getTestRunId(), o2.getTestRunId());
			}
		};
		
		List<TestRunRestDTO> thatsTestRunsCopy = new ArrayList<TestRunRestDTO>(this.testRuns);
		Collections.sort(thatsTestRunsCopy, testRunRestDTOComparator);
		
		List<TestRunRestDTO> thoseTestRunsCopy = new ArrayList<TestRunRestDTO>(that.testRuns);
		Collections.sort(thoseTestRunsCopy, testRunRestDTOComparator);
		
		Iterator<TestRunRestDTO> thatsTestRunsIterator = thatsTestRunsCopy.iterator();
		Iterator<TestRunRestDTO> thoseTestRunsIterator = thoseTestRunsCopy.iterator();
		
		while (thatsTestRunsIterator.hasNext()) {
			TestRunRestDTO thatsTestRun = thatsTestRunsIterator.next();
			TestRunRestDTO thoseTestRun = thoseTestRunsIterator.next();
			boolean testRunsEquals = thatsTestRun.deepEquals(thoseTestRun);
			if (!testRunsEquals) {
				return false;
			}
		}
		
		return true;
	}

}
