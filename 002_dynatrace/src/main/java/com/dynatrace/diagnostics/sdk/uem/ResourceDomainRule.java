package com.dynatrace.diagnostics.sdk.uem;

/**
 * How the domain of a resource a page loads is classified.
 */
public final class ResourceDomainRule {

	/** The kind of domain of a resource. */
	public enum W3CResourceType {
		/** the page's own domain */
		FirstParty,
		/** a foreign domain */
		ThirdParty,
		/** a content delivery network */
		CDN,
		/** a domain left out of the analysis */
		Ignored
	}

	private ResourceDomainRule() {
	}
}
