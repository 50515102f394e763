package com.dynatrace.diagnostics.ruleset;

/**
 * An attribute the ASP.NET sensor captures; its source is the index of a {@link SourceType}.
 */
public class DotNetAspAttributeCapturingProperty extends WebAttributeCapturingProperty {

	/** Where an ASP.NET attribute comes from. */
	public enum SourceType {
		requestParameter, requestItem, sessionAttribute, applicationAttribute
	}

	/**
	 * @return the text that names the source type
	 */
	public static String getSourceTypeDescription(SourceType sourceType) {
		switch (sourceType) {
		case requestParameter:
			return "Request Parameter";
		case requestItem:
			return "Request Item";
		case sessionAttribute:
			return "Session Attribute";
		case applicationAttribute:
			return "Application Attribute";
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
