/*
 * Wraps a list of TestRunMetadata entries in a testruns root element for XML output.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="testruns")
public class TestRunsMetadatas extends ResponseBase {

	@XmlElements(value = {
			@XmlElement(type = TestRunMetadata.class)
	})
	public List<TestRunMetadata> testruns = new ArrayList<TestRunMetadata>();

	/**
	 * Returns the live list itself, not a copy.
	 */
	public final List<TestRunMetadata> getTestruns() {
		return testruns;
	}

	public TestRunsMetadatas() {}

	/**
	 * Stores the caller's list reference, so later changes to that list show up in this object.
	 */
	public TestRunsMetadatas(List<TestRunMetadata> runs) {
		this.testruns = runs;
	}

}
