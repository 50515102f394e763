package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * A data source that stands for another one, found anew each time it is asked for its value
 * (e.g. "the source of the dashboard's location"). It is known by its name and tells why it has
 * no value in its error message.
 */
public abstract class AbstractSourceReferenceVariable extends AbstractSourceReference {

	private final String name;
	private String errorMessage;

	protected AbstractSourceReferenceVariable(String name) {
		this.name = name;
	}

	/** The source the variable stands for now; null if there is none. */
	public abstract AbstractSourceReference getValue();

	/** The type of the source the variable stands for now; null if there is none. */
	@Override
	public SourceType getType() {
		AbstractSourceReference value = getValue();
		return value == null ? null : value.getType();
	}

	/** The name of the variable. */
	@Override
	public String getId() {
		return name;
	}

	public String getName() {
		return name;
	}

	/** Why the variable has no value; null if it has one. */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
