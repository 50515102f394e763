package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.CITestRunFilterParameters;
import com.dynatrace.diagnostics.core.ci.TestRunFilterAttributes;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.ci.record.VersionedRecordInterface;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class VersionedRecordUtil. <br/> <br/>
 * 
 * Utility for all the implementing classes of VersionedRecord class
 *  
 * 
 */
public final class VersionedRecordUtil {

	private VersionedRecordUtil() {
		// utility class
	}

	/**
	 * Returns string version of the versioned record
	 * 
	 * @param versionedRecord
	 *            the record with the version data
	 * @return string version of the record
	 * 
	 */
	public static String getVersionString(VersionedRecordInterface versionedRecord) {
		return VersionUtil.getVersionString(versionedRecord.getVersionMajor(), versionedRecord.getVersionMinor(), versionedRecord.getVersionRevision(),
				versionedRecord.getVersionBuild(), versionedRecord.getVersionMilestone());
	}

	/**
	 * Returns string version (major.minor.revision.build) of the record
	 * 
	 * @param record
	 *            the record with the version data
	 * @return string version of the record
	 * 
	 */
	public static String getVersionStringWithoutMilestone(TestOverviewRecord record) {
		// Never includes the milestone, even when the record has one.
		return VersionUtil.getVersionString(record.getVersionMajor(), record.getVersionMinor(), record.getVersionRevision(), record.getVersionBuild());
	}

	/**
	 * Checks the version <br />
	 * 
	 * @param versionedRecord
	 *            The {@link VersionedRecordInterface} object.
	 * @param filterAttributes
	 *            The {@link CITestRunFilterParameters} object.
	 * @return <tt>true</tt> if all the parameters matches, if any parameters didn't match returns <tt>false</tt>
	 */
	public static boolean checkVersion(final VersionedRecordInterface versionedRecord, final CITestRunFilterParameters filterAttributes) {
		// checking of version
		if (filterAttributes != null && !filterAttributes.isEmpty()) {
			// A null or empty filter matches every record. Each entry must equal the record's
			// attribute exactly, except that "-" also matches a blank attribute. With MAJOR "7"
			// and MINOR "-", a record 7 with an empty minor matches, but 7 with minor "0" does
			// not. Entry values must be non-null.
			for (Map.Entry<TestRunFilterAttributes, String> entry : filterAttributes) {
				TestRunFilterAttributes key = entry.getKey();
				String value = entry.getValue();
				String attributeValue = getAttributeValue(versionedRecord, key);

				// checking of decomposed filter attributes
				if (!value.equals(attributeValue)) {
					// the special case (when filter is set to special char and attribute value is empty)
					if (!(VersionUtil.VERSION_NULL_SPECIAL_CHAR.equals(value) && StringUtils.isBlank(attributeValue))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Gets the attribute value
	 * 
	 * @param versionedRecord
	 *            The {@link VersionedRecordInterface} object.
	 * @param attribute
	 *            The {@link TestRunFilterAttributes} object.
	 * @return <tt>String</tt> object with attribute value
	 */
	private static String getAttributeValue(final VersionedRecordInterface versionedRecord, final TestRunFilterAttributes attribute) {
		// Only the five version attributes are mapped. Any other filter attribute throws instead
		// of being ignored, which aborts checkVersion.
		switch (attribute) {
			case VERSION_BUILD:
				return versionedRecord.getVersionBuild();
			case VERSION_MAJOR:
				return versionedRecord.getVersionMajor();
			case VERSION_MINOR:
				return versionedRecord.getVersionMinor();
			case VERSION_MILESTONE:
				return versionedRecord.getVersionMilestone();
			case VERSION_REVISION:
				return versionedRecord.getVersionRevision();
			default:
				throw new UnsupportedOperationException("Unsupported attribute: " + attribute);
		}
	}
}
