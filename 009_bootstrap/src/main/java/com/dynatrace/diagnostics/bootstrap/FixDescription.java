package com.dynatrace.diagnostics.bootstrap;

import java.util.Objects;

/**
 * Description of a fixpack.
 */
public class FixDescription implements Comparable<FixDescription> {

	/**
	 * Constants used in multiple places
	 */
	private static final String EMPTY = "";

	/**
	 * The ID of the fixpack. The structure is not strictly defined.
	 */
	private final String fixId;

	/**
	 * A short description, empty if not set.
	 */
	private String shortDesc = EMPTY;

	/**
	 * A detailed description, empty if not set.
	 */
	private String detailedDesc = EMPTY;

	/**
	 * @return the detailedDesc
	 */
	public String getDetailedDesc() {
		return detailedDesc;
	}

	/**
	 * Creates a new {@link FixDescription} with the given fix id.
	 *
	 * @param fixId
	 *            the id of the fixpack, required.
	 */
	public FixDescription(String fixId) {
		// Null is rejected here, so fixId is never null and the null branches in hashCode and
		// equals never apply.
		this.fixId = Objects.requireNonNull(fixId, "The FixPack id must not be null");
	}

	/**
	 * @return the fixpack ID
	 */
	public String getFixId() {
		return fixId;
	}

	/**
	 * Sets the short description of this FixPack.
	 *
	 * @param newShortDesc
	 *            the short description, will be trimmed and converted to an empty string if {@code null}.
	 */
	public void setShortDesc(String newShortDesc) {
		// Null and whitespace-only input both become the empty string, which toString treats as
		// unset.
		this.shortDesc = Objects.toString(newShortDesc, EMPTY).trim();
	}

	/**
	 * Sets the detailed description of this FixPack.
	 *
	 * @param newDetailedDesc
	 *            the detailed description, will be trimmed and converted to an empty String if {@code null}.
	 */
	public void setDetailedDesc(String newDetailedDesc) {
		this.detailedDesc = Objects.toString(newDetailedDesc, EMPTY).trim();
	}

	/**
	 * @return the shortDesc
	 */
	public String getShortDesc() {
		return shortDesc;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		// add the fix id
		buffer.append(fixId);

		// if shortDesc is not empty, add it
		if (!shortDesc.isEmpty()) {
			// Only the id and short description appear. For example, id "fp1" with short
			// description "Patch" gives "fp1: Patch". The detailed description is never included.
			buffer.append(": ").append(shortDesc);
		}

		return buffer.toString();
	}

	/**
	 * Identity rests on fixId alone. Two descriptions with the same id but different texts are
	 * equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fixId == null) ? 0 : fixId.hashCode());
		return result;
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
		FixDescription other = (FixDescription) obj;
		if (fixId == null) {
			if (other.fixId != null) {
				return false;
			}
		} else if (!fixId.equals(other.fixId)) {
			return false;
		}
		return true;
	}

	@Override
	public int compareTo(FixDescription other) {
		// Plain string order, so "10" sorts before "9". It agrees with equals because both use
		// only fixId.
		return fixId.compareTo(other.fixId);
	}
}
