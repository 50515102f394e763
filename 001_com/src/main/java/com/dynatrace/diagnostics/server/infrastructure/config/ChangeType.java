package com.dynatrace.diagnostics.server.infrastructure.config;

/**
 * Enum that represents the types of change that can be applied during an import.
 * When importing we can either update or remove elements.
 */
public enum ChangeType {
	/** Update a potentially already existing item. */
	Update("update"), //$NON-NLS-1$
	/** Remove the referenced item. */
	Remove("remove"), //$NON-NLS-1$
	;

	private String tagName;

	private ChangeType(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Returns the lowercase tag for this change, for example "update" for Update.
	 */
	public String getTagName() {
		return tagName;
	}
}
