/*
 * Carries one test run's metadata, status counters and optional test results for XML and JSON
 * responses. It is filled either from a core TestRunDTO through loadFromDto or field by field
 * through the package constructor and the setters, and results are attached afterwards with
 * setTestResults. recalculateAggregatedStatus derives the numXXX counters from the attached
 * results. The detail level, set at construction or by applyDetailLevel, decides whether the
 * results list is written out and is pushed down to each result. equals compares the scalar fields
 * and only the result counts, while deepEquals also compares the results pairwise.
 */
package com.dynatrace.diagnostics.server.service.data.ci;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.core.ci.dto.TestRunDTO;
import com.dynatrace.diagnostics.server.service.data.ResponseBase;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.namespace.QName;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The REST DTO for XML and JSON Data object transport
 * 
 * 
 */
@XmlRootElement (name="testRun")
@XmlAccessorType(XmlAccessType.FIELD)
public class TestRunRestDTO extends ResponseBase{

	// Null means no restriction; a level below RESULTS makes getTestResultsList hide the results
	// from serialization.
	@XmlTransient
	private TestRunDetailLevel detailLevel;
	
    // Excluded from field-based XML binding, so results are written only through
    // getTestResultsList; null and empty both count as no results.
    @XmlTransient
	private List<TestResultRestDTO> testResults;

	@XmlAttribute ( name = "category")
	private String category;

	@XmlAttribute (name = "versionBuild")
	private String versionBuild;

	@XmlAttribute (name = "versionMajor")
	private String versionMajor;

	@XmlAttribute ( name = "versionMilestone")
	private String versionMilestone;

	@XmlAttribute (name = "versionMinor")
	private String versionMinor;

	@XmlAttribute (name = "versionRevision")
	private String versionRevision;
	
	@XmlAttribute (name = "platform")
	private String platform;

	// Null when the start time is unknown, because setStartTime maps the values 0 and
	// Long.MAX_VALUE to null.
	@XmlAttribute ( name = "startTime")
	private Long startTime;
	
	@XmlAttribute (name = "id")
	private UUID testRunId;
	
	// None of the constructors or loadFromDto set the six counters, so they stay 0 until
	// recalculateAggregatedStatus counts the attached results.
	@XmlAttribute ( name = "numPassed")
	private int numPassed;
	
	@XmlAttribute ( name = "numFailed")
	private int numFailed;
	
	@XmlAttribute ( name = "numVolatile")
	private int numVolatile;
	
	@XmlAttribute ( name = "numImproved")
	private int numImproved;
	
	@XmlAttribute ( name = "numDegraded")
	private int numDegraded;
	
	@XmlAttribute ( name = "numInvalidated")
	private int numInvalidated;

	
	@XmlAttribute (name = "sessionId")
	private String sessionId;
	
	@XmlAttribute (name = "session")
	private String sessionName;
	
	@XmlAttribute (name = "systemProfile")
	private String systemProfile;
	
	@XmlAttribute (name = "marker")
	private String marker;
	
	@XmlAttribute (name = "message")
	private String message;
	
	@XmlAttribute (name = "creationMode")
	private String creationMode;
	
	// loadFromDto leaves this null when the source metadata map is null or empty.
	@XmlElement(name = "additionalMetaData")
	public TestRunMDRestDTO testRunMetaData;

	// doesn't exist in transfer objects from REST API.
	@XmlTransient
	private String autodetectedPlatform;
	
	// Results reach XML and JSON only through this getter. With detailLevel null, or at RESULTS or
	// above, the list is returned as is; below RESULTS it returns null, so the results are left
	// out of the output.
	@XmlElement (name = "testResult", type=TestResultRestDTO.class)
	@JsonProperty("testResults")
	public List<TestResultRestDTO> getTestResultsList() {
		if (detailLevel != null && detailLevel.compareTo(TestRunDetailLevel.RESULTS) < 0) {
			return null;
		}
		return testResults;
	}
	
	
	// Passes no source DTO, so loadFromDto returns at once and every field keeps its default; JAXB
	// needs such a no-argument constructor to create instances.
	public TestRunRestDTO() {
		this(null, null, null);
	}

	
	public TestRunRestDTO(TestRunDTO testRunDTO) {
		this(testRunDTO, null,  null);
	}

	// Results start out null even when a DTO is given, so they must be attached with
	// setTestResults before counting or detail propagation has any effect.
	public TestRunRestDTO(TestRunDTO testRunDTO, TestRunDetailLevel detailLevel,  String href) {
		super(href);
		testResults = null;
		this.detailLevel = detailLevel;
		message = null;
		loadFromDto(testRunDTO);
	}
	
	// Assigns href directly instead of passing it to a super constructor, and fixes the detail
	// level at MEASURES. The varargs are copied into a new ArrayList, so later additions do not
	// touch the caller's array, and passing no results gives an empty, non-null list.
	TestRunRestDTO(UUID testRunId,
			 TestCategory category,
			 String versionBuild,
			 String versionMajor, 
			 String versionMilestone,
			 String versionMinor, 
			 String versionRevision,
			 String platform,
			 Long timestamp,
			 String sessionId,
			 String sessionName,
			 String systemProfile,
			 String marker,
			 String href,
			 String creationMode,
			 TestResultRestDTO... testResultRestDTOs)
	{

		// Stores the category's id string, or null when no category is given.
		this.category = category!=null?category.getId():null;
		this.versionBuild = versionBuild;
		this.versionMajor = versionMajor;
		this.versionMilestone = versionMilestone;
		this.versionMinor = versionMinor;
		this.versionRevision = versionRevision;
		this.platform = platform;
		// Goes through setStartTime, so 0 and Long.MAX_VALUE become null here as well.
		setStartTime(timestamp);
		this.testRunId = testRunId;
		this.sessionId = sessionId;
		this.sessionName = sessionName;
		this.systemProfile = systemProfile;
		this.marker = marker;
		this.href = href;
		detailLevel = TestRunDetailLevel.MEASURES;
		this.creationMode = creationMode;
		this.testResults = new ArrayList<TestResultRestDTO>(Arrays.asList(testResultRestDTOs));
		
	}
	
	private void loadFromDto(TestRunDTO testRunDTO)		
	{
		// A null source leaves every field at its default, as with the no-argument constructor.
		if (testRunDTO == null) return;
		
		testRunId = testRunDTO.getUuid();
		// The session id is kept in its string form, or as null.
		sessionId = (testRunDTO.getSessionId() == null ? null : testRunDTO.getSessionId().toString());
		sessionName = testRunDTO.getSessionName();
		systemProfile = testRunDTO.getSystemProfileName();
		versionBuild = testRunDTO.getVersionBuild();
		versionMajor = testRunDTO.getVersionMajor();
		versionMilestone = testRunDTO.getVersionMilestone();
		versionMinor = testRunDTO.getVersionMinor();
		versionRevision = testRunDTO.getVersionRevision();
		marker = testRunDTO.getMarker();
		platform = testRunDTO.getPlatform();
		
		// Only an empty platform triggers the fallback. During construction testResults is still
		// null at this point, so there the call leaves the platform unchanged.
		if (StringUtils.isEmpty(platform))
			detectPlatformFromTestExecutions();
		
		// Expects the source DTO to carry a creation mode, and stores the enum constant's name as
		// a string.
		creationMode = testRunDTO.getCreationMode().name();
		setStartTime(testRunDTO.getTimestamp());
		category = testRunDTO.getCategory()!=null?testRunDTO.getCategory().getId():null;
		Map<String, String> adMetaData = testRunDTO.getAdditionalMetadata();
		// Each metadata key becomes an unqualified QName in a fresh TestRunMDRestDTO; an empty map
		// creates no metadata object.
		if (adMetaData != null && !adMetaData.isEmpty()) {
			testRunMetaData = new TestRunMDRestDTO();
			Set<Map.Entry<String, String>> entrySet = adMetaData.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				testRunMetaData.entries.put(new QName(entry.getKey()), entry.getValue());
			}
		}
		
	}
	
	// Takes the platform of the first result only; with null or no results the platform stays as
	// it was.
	public final void detectPlatformFromTestExecutions() {
		// ask the testresults for the platform and use it on TestRunLevel 
		if(CollectionUtils.isNotEmpty(testResults)) {
			this.platform = testResults.get(0).getPlatform();
		}
	}
	
	// Resets all six counters first, so repeated calls do not double count and a null results list
	// yields all zeros. Example: results PASSED, PASSED, FAILED, MISSING give numPassed 2,
	// numFailed 1 and the rest 0, because MISSING is not counted.
	public void recalculateAggregatedStatus() {
		this.numDegraded=0;
		this.numFailed=0;
		this.numImproved=0;
		this.numInvalidated=0;
		this.numPassed=0;
		this.numVolatile=0;

		if(this.testResults == null) {
			return;
		}

		for(TestResultRestDTO test : this.testResults) {
			switch(test.getStatus()) {
				case DEGRADED: {
					this.numDegraded++;
					break;
				}
				case FAILED: {
					this.numFailed++;
					break;
				}
				case IMPROVED: {
					this.numImproved++;
					break;
				}
				case INVALIDATED: {
					this.numInvalidated++;
					break;
				}
				case PASSED: {
					this.numPassed++;
					break;
				}
				case VOLATILE: {
					this.numVolatile++;
					break;
				}
				case MISSING: {
					// ignore on purpose
					break;
				}
				// A status without a counter aborts the whole recount with an exception, so a new
				// status needs its own counter here before runs that contain it can be counted.
				default: {
					throw new NotImplementedException("Need counter for [TestMeasuresAggregatedStatus." + test.getStatus() + "]"
							+ " for it to be counted towards executed test counts in the eclipse plugin.\n"
							+ "Lifecycle Team uses the TestRunRestDTO.numXXX fields to figure out whether all test results have been retrieved."
							+ " Each completed test has to be counted towards one of the numXXX fields."
							+ " If a new numXXX field is implemented its handling has to be implemented in the eclipse plugin project,"
							+ "  com.dynatrace.diagnostics.launcher.functionality.TestRunRecorder#containsAsManyTests");
				}
			}
		}
	}

	/**
	 * @return the creationMode
	 */
	public String getCreationMode() {
		return creationMode;
	}


	/**
	 * @param creationMode the creationMode to set
	 */
	public void setCreationMode(String creationMode) {
		this.creationMode = creationMode;
	}


	public String getCategory() {
		return category;
	}
	

	public String getVersionBuild() {
		return versionBuild;
	}

	
	public String getVersionMajor() {
		return versionMajor;
	}

	
	public String getVersionMilestone() {
		return versionMilestone;
	}

	
	public String getVersionMinor() {
		return versionMinor;
	}

	
	public String getVersionRevision() {
		return versionRevision;
	}

	
	public String getPlatform() {
		return platform;
	}

	
	/**
	 * @return the detectedPlatform if user didn't specify the platform, the declared platform otherwise.
	 */
	public String getAnyPlatform() {
		// Blank covers null, empty and whitespace. A platform of "  " yields the autodetected
		// value, which may itself be null.
		return StringUtils.isBlank(platform) ? autodetectedPlatform : platform;
	}
	
	public Long getStartTime() {
		return startTime;
	}
	
	// Only 0 and Long.MAX_VALUE are mapped to null; any other value, including a negative one, is
	// stored unchanged.
	private void setStartTime(Long timestamp) {
		// Long.MAX_VALUE and 0 mean that no start time is known
		if (timestamp == Long.MAX_VALUE || timestamp == 0) {
			this.startTime = null;
		} else {
			this.startTime = timestamp;
		}
		
	}

	
	public UUID getTestRunId() {
		return testRunId;
	}

	
	// Returns the same counter as getNumPassed.
	public int getNumSuccessful() {
		return numPassed;
	}
	
	
	public int getNumFailed() {
		return numFailed;
	}
	
	
	public int getNumVolatile() {
		return numVolatile;
	}
	
	
	public int getNumImproved() {
		return numImproved;
	}
	
	
	public int getNumDegraded() {
		return numDegraded;
	}
	
	
	public int getNumInvalidated() {
		return numInvalidated;
	}

	
	public int getNumPassed() {
		return numPassed;
	}

	public String getMarker () {
		return marker;
	}
	
	
	public String getSessionId() {
		return sessionId;
	}


	public String getSessionName() {
		return sessionName;
	}


	public String getSystemProfile() {
		return systemProfile;
	}

	
	/**
	 * This will set the detail level to the new level and recursively all contained elements.  
	 * @param detailLevel
	 */
		
	public void applyDetailLevel(TestRunDetailLevel detailLevel) {
		// Sets the run's own level and copies it to each attached result; with a null results list
		// only the run's level changes.
		this.detailLevel = detailLevel;
		if (testResults != null) {
			for (TestResultRestDTO testResult : testResults) {
				testResult.setDetailLevel(detailLevel);
			} 
		}
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setVersionBuild(String versionBuild) {
		this.versionBuild = versionBuild;
	}

	public void setVersionMajor(String versionMajor) {
		this.versionMajor = versionMajor;
	}

	public void setVersionMilestone(String versionMilestone) {
		this.versionMilestone = versionMilestone;
	}

	public void setVersionMinor(String versionMinor) {
		this.versionMinor = versionMinor;
	}

	public void setVersionRevision(String versionRevision) {
		this.versionRevision = versionRevision;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTestRunId(UUID testRunId) {
		this.testRunId = testRunId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public void setSystemProfile(String systemProfile) {
		this.systemProfile = systemProfile;
	}

	public void setMarker(String marker) {
		this.marker = marker;
	}

	public void setAutodetectedPlatform(String autodetectedPlatform) {
		this.autodetectedPlatform = autodetectedPlatform;
	}
	
	/**
	 * @return true if no test result exists in this testRunDTO
	 */
	public boolean isEmpty() {
		return testResults == null || testResults.isEmpty();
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

	// Pushes the current level to each result. Unlike applyDetailLevel it does not check for a
	// null list, so results must be set first.
	public void propagateDetailLevel() {
		for(TestResultRestDTO testResult: testResults) {
			testResult.setDetailLevel(detailLevel);
		}
		
	}
	
	/**
	 * @param testResults the testResults to set
	 */
	public void setTestResults(List<TestResultRestDTO> testResults) {
		this.testResults = testResults;
	}


	@Override
	public int hashCode() {
		// Uses the same fields as equals and leaves out numImproved, creationMode, href,
		// detailLevel, the metadata and the results, so equal runs always get the same hash code.
		return new HashCodeBuilder()
			.append(this.category)
			.append(this.versionBuild)
			.append(this.versionMajor)
			.append(this.versionMilestone)
			.append(this.versionMinor)
			.append(this.versionRevision)
			.append(this.platform)
			.append(this.startTime)
			.append(this.testRunId)
			.append(this.numPassed)
			.append(this.numFailed)
			.append(this.numVolatile)
			.append(this.numDegraded)
			.append(this.numInvalidated)
			.append(this.sessionId)
			.append(this.sessionName)
			.append(this.systemProfile)
			.append(this.marker)
			.append(this.message)
			.append(this.autodetectedPlatform)
			.toHashCode();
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
		
		TestRunRestDTO that = (TestRunRestDTO) obj;
		// numImproved, creationMode, href, the metadata and the detail level are not compared, so
		// runs that differ only in those are equal.
		EqualsBuilder equalsBuilder = new EqualsBuilder()
			.append(this.category, that.category)
			.append(this.versionBuild, that.versionBuild)
			.append(this.versionMajor, that.versionMajor)
			.append(this.versionMilestone, that.versionMilestone)
			.append(this.versionMinor, that.versionMinor)
			.append(this.versionRevision, that.versionRevision)
			.append(this.platform, that.platform)
			.append(this.startTime, that.startTime)
			.append(this.testRunId, that.testRunId)
			.append(this.numPassed, that.numPassed)
			.append(this.numFailed, that.numFailed)
			.append(this.numVolatile, that.numVolatile)
			.append(this.numDegraded, that.numDegraded)
			.append(this.numInvalidated, that.numInvalidated)
			.append(this.sessionId, that.sessionId)
			.append(this.sessionName, that.sessionName)
			.append(this.systemProfile, that.systemProfile)
			.append(this.marker, that.marker)
			.append(this.message, that.message)
			.append(this.autodetectedPlatform, that.autodetectedPlatform)
			;
		if (!equalsBuilder.build()) {
			return false;
		}
		// Results are compared only by emptiness and count. Null and empty lists match each other,
		// and two runs with three results each pass whatever those results hold; deepEquals checks
		// the contents.
		boolean emptyLeft = CollectionUtils.isEmpty(this.testResults);
		boolean emptyRight = CollectionUtils.isEmpty(that.testResults);
		if (emptyLeft && emptyRight) {
			return true;
		}
		
		if (emptyLeft == emptyRight && this.testResults.size() == that.testResults.size()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Pseudo-deep equality check: checks equality of all scalar fields, then compares test results in the current instance and the other instance as if they were sets.
	 * @param obj The other {@link TestRunRestDTO} instance to compare the current one to
	 * @return true if the instances are equal and their test results, sorted by hash code, are pairwise deep-equal
	 */
	public boolean deepEquals(Object obj) {
		// Passing equals means obj is a non-null TestRunRestDTO of the same class and both lists
		// have the same size, so the cast succeeds and the two iterators below stay in step.
		if (!this.equals(obj)) {
			return false;
		}
		
		TestRunRestDTO that = (TestRunRestDTO) obj;
		
		// The same list object, or both lists null, counts as equal without any sorting.
		if (this.testResults == that.testResults) {
			return true;
		}
		
		// Sorting by hash code lines up matching results when the two lists hold them in different
		// orders. The sort is stable, so results with equal hash codes keep their original
		// relative order.
		Comparator<TestResultRestDTO> pseudoDeepComparator = new Comparator<TestResultRestDTO>() {
			@Override
			public int compare(TestResultRestDTO o1, TestResultRestDTO o2) {
				int hashCode1 = o1.hashCode();
				int hashCode2 = o2.hashCode();
				return ObjectUtils.compare(hashCode1, hashCode2);
			}
		};
		
		// Sorting copies leaves both instances' own lists in their original order.
		List<TestResultRestDTO> thatsTestResultsCopy = new ArrayList<TestResultRestDTO>(this.testResults);
		Collections.sort(thatsTestResultsCopy, pseudoDeepComparator);
		
		List<TestResultRestDTO> thoseTestResultsCopy = new ArrayList<TestResultRestDTO>(that.testResults);
		Collections.sort(thoseTestResultsCopy, pseudoDeepComparator);
		
		Iterator<TestResultRestDTO> thatsTestResultsIterator = thatsTestResultsCopy.iterator();
		Iterator<TestResultRestDTO> thoseTestResultsIterator = thoseTestResultsCopy.iterator();
		
		while (thatsTestResultsIterator.hasNext()) {
			TestResultRestDTO thatsTestResult = thatsTestResultsIterator.next();
			TestResultRestDTO thoseTestResult = thoseTestResultsIterator.next();
			boolean testResultsEqual = thatsTestResult.deepEquals(thoseTestResult);
			if (!testResultsEqual) {
				return false;
			}
		}
		
		return true;
	}


	/**
	 * @return the testRunMetaData
	 */
	public TestRunMDRestDTO getTestRunMetaData() {
		return testRunMetaData;
	}


	/**
	 * @param testRunMetaData the testRunMetaData to set
	 */
	public void setTestRunMetaData(TestRunMDRestDTO testRunMetaData) {
		this.testRunMetaData = testRunMetaData;
	}
	
}
