package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class ExecPathFilterCriteria implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum FilterCriteriaTypes {
		/**
		 * fromOrd looks constants up by declaration position, so reordering or inserting constants
		 * changes which constant an ordinal maps to.
		 */
		servlet, webpage;

		/**
		 * returns FilterCriteriaTypes instance that has specified ordinal, or
		 * throws IndexOutOfBoundsException if ordinal is invalid.
		 * 
		 * @param i
		 *            ordinal of FilterCriteriaTypes instance that we want to
		 *            get
		 * @return FilterCriteriaTypes instance that has specified ordinal
		 */
		public static FilterCriteriaTypes fromOrd(int i) {
			if (i < 0 || i >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[i];
		}
	}

	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum MatchTypes {
		/**
		 * Same ordinal rule as FilterCriteriaTypes; the label is display text only and takes no
		 * part in match.
		 */
		starts("starts with"), ends("ends with"), matches("matches"), contains("contains");
		private String label;

		private MatchTypes(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}

		/**
		 * returns MatchTypes instance that has specified ordinal, or throws
		 * IndexOutOfBoundsException if ordinal is invalid.
		 * 
		 * @param i
		 *            ordinal of MatchTypes instance that we want to get
		 * @return MatchTypes instance that has specified ordinal
		 */
		public static MatchTypes fromOrd(int i) {
			if (i < 0 || i >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[i];
		}
	}

	public abstract boolean isDefault();

	public abstract FilterCriteriaTypes getFilterCriteriaType();

	/**
	 * Matches a value against a pattern with the given match type. A null
	 * value and a null or empty pattern are treated as matching.
	 */
	public boolean match(String pageOwner, String pattern, MatchTypes matchType) {
		// Null and empty count as equal only between value and pattern: a null value with an empty
		// pattern, or an empty value with a null pattern, both match. A null value against a
		// non-empty pattern fails.
		if (pageOwner == null && pattern == null) {
			return true;
		} else if (pageOwner == null && "".equals(pattern)) {
			return true;
		} else if ("".equals(pageOwner) && pattern == null) {
			return true;
		} else if (pageOwner != null && pattern != null) {
			// Comparisons are case-sensitive, e.g. "/shop/cart" starts with "/shop" but not
			// "/Shop". An empty pattern passes starts, ends and contains, but matches only an
			// empty value.
			switch (matchType) {
				case starts:
					return pageOwner.startsWith(pattern);
				case ends:
					return pageOwner.endsWith(pattern);
				case matches:
					return pageOwner.equals(pattern);
				case contains:
					return pageOwner.contains(pattern);
				default:
					return false;
			}
		}
		
		return false;
	}

	/**
	 * Tell if this instances is to be considered (not default)
	 */
	public abstract boolean toConsider();

	/**
	 * Process the matching
	 * 
	 * @param execPath the object to match against this criteria
	 */
	public abstract boolean match(ExecPathFilterSourceInterface execPath);
}
