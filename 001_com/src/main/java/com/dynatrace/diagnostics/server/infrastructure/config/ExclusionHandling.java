package com.dynatrace.diagnostics.server.infrastructure.config;

/**
 * Tag names are the stored strings and readable names are the labels shown to users. resolveName
 * maps a tag back to a value.
 */
public enum ExclusionHandling {
	/** Exclude entries in state &quot;Exclude&quot; from the monitoring. */
	Exclude("exclude", Messages.ExclusionHandling_LABEL_EXCLUDE), //$NON-NLS-1$
	/** Do the same as &quot;Exclude&quot;, but indicate to the user that the host/disks have been excluded manually. */
	Ignore("ignore", Messages.ExclusionHandling_LABEL_IGNORE), //$NON-NLS-1$
	/** Include entries in state &quot;Exclude&quot; during monitoring. */
	Include("include", Messages.ExclusionHandling_LABEL_INCLUDE), //$NON-NLS-1$
	;

	private String tagName;
	private String readableName;

	private ExclusionHandling(String tagName, String readableName){
		this.tagName = tagName;
		this.readableName = readableName;
	}

	public String getTagName(){
		return tagName;
	}

	public String getReadableName(){
		return readableName;
	}

	/**
	 * Matching is case-sensitive. Unknown names fall back to Exclude, for example "Include"
	 * resolves to Exclude. A null name throws NullPointerException.
	 */
	public static ExclusionHandling resolveName(String name) {
		if(name.equals(Exclude.getTagName())) return Exclude;
		if(name.equals(Include.getTagName())) return Include;
		if(name.equals(Ignore.getTagName())) return Ignore;

		return Exclude; // set to default, if name cannot be resolved!
	}
}
