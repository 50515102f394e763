/*
 * Map key combining a rule configuration reference with a system id; two keys are equal when both
 * parts are equal, with nulls equal only to nulls. The hash is computed on first use and cached,
 * which holds because both fields are only assigned in the constructor.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

public class UniqueRuleConfigReference {

	/**
	 * Static factory with the same effect as the constructor.
	 */
	public static UniqueRuleConfigReference createKey(RuleConfigReference rule, String systemId) {
		return new UniqueRuleConfigReference(rule, systemId);
	}

	private RuleConfigReference rule;
	private String systemId;

	/**
	 * Zero means not yet computed; a pair whose hash really is 0 is simply recomputed on each call
	 * with the same result.
	 */
	private int cachedHash;

	public UniqueRuleConfigReference(RuleConfigReference rule, String systemId) {
		this.rule = rule;
		this.systemId = systemId;
	}

	public RuleConfigReference getRule() {
		return rule;
	}

	public String getSystemId() {
		return systemId;
	}

	@Override
	public int hashCode() {
		// the hash is computed once and cached
		if (cachedHash == 0) {
			// Example: a null rule and null system id give 31 * (31 * 1 + 0) + 0 = 961.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((rule == null) ? 0 : rule.hashCode());
			result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
			cachedHash = result;
		}
		return cachedHash;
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
		UniqueRuleConfigReference other = (UniqueRuleConfigReference) obj;
		if (rule == null) {
			if (other.rule != null) {
				return false;
			}
		} else if (!rule.equals(other.rule)) {
			return false;
		}
		if (systemId == null) {
			if (other.systemId != null) {
				return false;
			}
		} else if (!systemId.equals(other.systemId)) {
			return false;
		}
		return true;
	}
}
