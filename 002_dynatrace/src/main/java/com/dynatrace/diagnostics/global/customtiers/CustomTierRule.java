package com.dynatrace.diagnostics.global.customtiers;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A rule that forms a custom tier from the communication elements of a PurePath: a communication
 * side whose value for the rule's criterion matches the rule's pattern (a regular expression over
 * the whole value) is put into the tier named by the group and instance name.
 */
public class CustomTierRule {

	/**
	 * The values of a communication side that a rule can match and name a tier instance by. The
	 * internal name is the token that stands for the value in an instance name pattern.
	 */
	public enum CriterionType {
		MESSAGING_DESTINATION("messaging_destination");

		private final String internalName;

		private CriterionType(String internalName) {
			this.internalName = internalName;
		}

		public String getInternalName() {
			return internalName;
		}

		/**
		 * @return the criterion of the given internal name, null if there is none
		 */
		public static CriterionType fromInternalName(String internalName) {
			for (CriterionType type : values()) {
				if (type.internalName.equals(internalName)) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * The vendor of the component that forms the tier.
	 */
	public enum VendorType {
		UNKNOWN, F5, IBM, TIBCO, WEBSPHERE
	}

	private String groupName = "";
	private String instanceName = "";
	private CriterionType criterionType = CriterionType.MESSAGING_DESTINATION;
	private String pattern = "";
	private VendorType vendorType = VendorType.UNKNOWN;

	private transient Pattern compiledPattern;

	public CustomTierRule() {
	}

	public CustomTierRule(String groupName, String instanceName, CriterionType criterionType, String pattern, VendorType vendorType) {
		this.groupName = groupName;
		this.instanceName = instanceName;
		this.criterionType = criterionType;
		this.pattern = pattern;
		this.vendorType = vendorType;
	}

	/**
	 * @return true if the matcher's value for this rule's criterion matches the pattern; a side
	 *         without that value or an invalid pattern matches never
	 */
	public boolean matches(CustomTierRuleMatcher matcher) {
		String value = matcher.getCriterion(criterionType);
		if (value == null || pattern == null) {
			return false;
		}
		if (compiledPattern == null) {
			try {
				compiledPattern = Pattern.compile(pattern);
			} catch (PatternSyntaxException e) {
				return false;
			}
		}
		return compiledPattern.matcher(value).matches();
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public CriterionType getCriterionType() {
		return criterionType;
	}

	public void setCriterionType(CriterionType criterionType) {
		this.criterionType = criterionType;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
		this.compiledPattern = null;
	}

	public VendorType getVendorType() {
		return vendorType;
	}

	public void setVendorType(VendorType vendorType) {
		this.vendorType = vendorType;
	}
}
