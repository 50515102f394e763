package com.dynatrace.diagnostics.scheduling.api;

import java.util.Objects;

/**
 * A task result that is a text, for instance the name of a dump file or an error message.
 */
public class StringTaskResult extends TaskResult {

	private static final long serialVersionUID = 1L;

	private String string;

	public StringTaskResult() {
	}

	public StringTaskResult(String string, Outcome outcome) {
		this.string = string;
		setOutcome(outcome);
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	@Override
	public TaskResultType getTaskResultType() {
		return TaskResultType.StringResult;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StringTaskResult && getTaskResultType() == ((StringTaskResult) obj).getTaskResultType()
				&& Objects.equals(string, ((StringTaskResult) obj).string) && super.equals(obj);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(string);
	}
}
