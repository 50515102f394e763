package com.dynatrace.diagnostics.sdk.ui.resources.global;

/**
 * Texts shared by server and client: names of the kinds of things users see (agents, measures,
 * incidents ...), severities, and messages of memory dumps and analyses. They are constants so
 * that they can be used wherever a constant is needed.
 */
public final class GlobalMessageConstants {

	public static final String STRING_AGENT = "Agent"; //$NON-NLS-1$
	public static final String STRING_AGENT_GROUP = "Agent Group"; //$NON-NLS-1$
	public static final String STRING_AGENT_HOST = "Agent Host"; //$NON-NLS-1$
	public static final String STRING_AGENT_NAME = "Agent Name"; //$NON-NLS-1$
	public static final String STRING_APPLICATION = "Application"; //$NON-NLS-1$
	public static final String STRING_BUSINESS_TRANSACTION = "Business Transaction"; //$NON-NLS-1$
	public static final String STRING_INCIDENT = "Incident"; //$NON-NLS-1$
	public static final String STRING_INCIDENTS = "Incidents"; //$NON-NLS-1$
	public static final String STRING_MEASURE = "Measure"; //$NON-NLS-1$
	public static final String STRING_MONITOR = "Monitor"; //$NON-NLS-1$
	public static final String STRING_SCHEDULE = "Schedule"; //$NON-NLS-1$
	public static final String STRING_PORT = "Port"; //$NON-NLS-1$

	/** Where a web request measure counts: anywhere in a transaction ... */
	public static final String STRING_ANYWHERE = "Anywhere"; //$NON-NLS-1$
	/** ... or only at its entry point. */
	public static final String STRING_ON_TRANSACTION_ENTRY = "On Transaction Entry"; //$NON-NLS-1$

	public static final String STRING_INFORMATIONAL = "Informational"; //$NON-NLS-1$
	public static final String STRING_WARNING = "Warning"; //$NON-NLS-1$
	public static final String STRING_SEVERE = "Severe"; //$NON-NLS-1$

	/** The class name memory dumps give the pseudo objects that stand for the GC roots. */
	public static final String HEAP_GCROOT_CLASSNAME = "<GC Roots>"; //$NON-NLS-1$
	/** The class name of the pseudo object that holds the objects no GC root reaches. */
	public static final String HEAP_NON_REACHABLE_ROOT_CLASSNAME = "<Unreachable Objects>"; //$NON-NLS-1$
	/** The class name of objects whose class could not be read from the dump. */
	public static final String MEMORY_DUMP_INVALID_CLASSNAME = "<Unknown Class>"; //$NON-NLS-1$
	public static final String MEMORY_DUMP_OUTOF_DISKSAPCE_WHILE_OPTIMIZE = "Not enough disk space to post-process the memory dump."; //$NON-NLS-1$
	public static final String MEMORY_DUMP_UNKNOWN_ERROR = "The memory dump could not be post-processed because of an unknown error."; //$NON-NLS-1$

	public static final String WARNING_REANALYSIS_ON_CONTINUOUS_SESSION_NOT_SUPPORTED = "Continuous sessions cannot be analyzed again."; //$NON-NLS-1$

	private GlobalMessageConstants() {
	}
}
