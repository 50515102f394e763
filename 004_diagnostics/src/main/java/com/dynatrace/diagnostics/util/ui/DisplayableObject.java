package com.dynatrace.diagnostics.util.ui;

/** Something shown to users under a name of its own (not necessarily its key). */
public interface DisplayableObject {

	/** The name shown to users. */
	String getDisplayName();
}
