package com.dynatrace.diagnostics.codelink;

import org.eclipse.core.runtime.QualifiedName;

public class Constants {

	/** The project property that holds "true" when code link is enabled for the project. */
	public static final QualifiedName PROP_PROJECT_MARKER = new QualifiedName("com.dynatrace.diagnostics.codelink", "project.marker");
}
