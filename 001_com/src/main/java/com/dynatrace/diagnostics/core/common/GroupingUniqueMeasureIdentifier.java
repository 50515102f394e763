/*
 * Extends a measure identifier with grouping criteria and an ID, both of which take part in
 * equality and hashing, and keeps the identifier it was built from as its base reference. The
 * first criterion can be split on slashes into at most LIMIT parts; the result is computed once
 * and cached in a field.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * UniqueMeasureIdentifierInterface extended by dynamic grouping information.
 */
public class GroupingUniqueMeasureIdentifier extends UniqueMeasureIdentifier {

	private static final String[] EMPTY_STRINGS = new String[0];
	/**
	 * The maximum number of parts produced when splitting the first group; beyond it, the last
	 * part holds the unsplit rest.
	 */
	public static final int LIMIT = 16;

	private final String[] groupingCriteria;
	private final String id;
	String[] slashSeparated = null;
	UniqueMeasureIdentifierInterface baseRef = null;

	private GroupingUniqueMeasureIdentifier(String systemID, MeasureReferenceInterface<?> ref, String[] groupingCriteria, String id) {
		super(systemID, ref);
		this.groupingCriteria = groupingCriteria;
		this.id = id;
	}

	/**
	 * Copies the system ID and measure reference from the given identifier and keeps that
	 * identifier as the base. Only this constructor sets baseRef.
	 */
	public GroupingUniqueMeasureIdentifier(UniqueMeasureIdentifierInterface ref, String[] groupingCriteria, String id) {
		this(ref.getSystemId(), ref.getMeasureReference(), groupingCriteria, id);
		this.baseRef = ref;
	}

	public String[] getGroupingCriteria() {
		return this.groupingCriteria;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int hash = super.hashCode();
		hash = prime * hash + Arrays.hashCode(this.groupingCriteria);
		hash = prime * hash + (this.id == null ? 0 : this.id.hashCode());

		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final GroupingUniqueMeasureIdentifier other = (GroupingUniqueMeasureIdentifier) obj;

		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}

		// Reached only when the IDs match. A null criteria array equals only another null one,
		// e.g. null against {} gives false.
		if (this.groupingCriteria != null || other.groupingCriteria == null) {
			return Arrays.equals(this.groupingCriteria, other.groupingCriteria);
		} else {
			return false;
		}
	}

	@Override
	public UniqueMeasureIdentifierInterface getBaseRef() {
		return this.baseRef;
	}

	@Override
	public String toString() {
		return super.toString() + " " + Arrays.toString(this.groupingCriteria);
	}

	/**
	 * Splits on "/", treating runs of slashes as one and dropping empty parts, so "host//app/page"
	 * gives [host, app, page]. Null or empty criteria, a null or empty first group, or a failed
	 * split give an empty array. Later calls return the same array instance, so callers must not
	 * change it.
	 */
	public String[] getFirstGroupSlashSeparated() {
		if (this.slashSeparated == null) {
			// no need to check race condition since all threads would just duplicate work
			if (this.groupingCriteria == null || this.groupingCriteria.length == 0) {
				this.slashSeparated = EMPTY_STRINGS;
			} else {
				String firstGroup = this.groupingCriteria[0];
				if (firstGroup == null || firstGroup.isEmpty()) {
					this.slashSeparated = EMPTY_STRINGS;
				} else {
					try {
						this.slashSeparated = StringUtils.split(firstGroup, "/", LIMIT);
					} catch (Exception e) {
						this.slashSeparated = EMPTY_STRINGS;
					}
				}
			}
		}

		return this.slashSeparated;
	}

	public String getId() {
		return this.id;
	}

}
