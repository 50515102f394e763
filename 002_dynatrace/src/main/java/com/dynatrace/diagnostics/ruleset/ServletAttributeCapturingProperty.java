package com.dynatrace.diagnostics.ruleset;

/**
 * An attribute the servlet sensor captures; its source is the index of a {@link SourceType}.
 */
public class ServletAttributeCapturingProperty extends WebAttributeCapturingProperty {

	/** Where a servlet attribute comes from. */
	public enum SourceType {
		requestParameter, requestAttribute, sessionAttribute, contextAttribute
	}

	/**
	 * @return the text that names the source type
	 */
	public static String getSourceTypeDescription(SourceType sourceType) {
		switch (sourceType) {
		case requestParameter:
			return "Request Parameter";
		case requestAttribute:
			return "Request Attribute";
		case sessionAttribute:
			return "Session Attribute";
		case contextAttribute:
			return "Servlet Context Attribute";
		default:
			return sourceType.name();
		}
	}

	@Override
	public String getSourceDescription() {
		SourceType[] types = SourceType.values();
		return getSource() >= 0 && getSource() < types.length ? getSourceTypeDescription(types[getSource()]) : "";
	}
}
