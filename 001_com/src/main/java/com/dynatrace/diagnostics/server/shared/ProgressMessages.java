/*
 * Holds localized progress and result texts as public static String fields. They cover generic
 * task states, hot sensor placement, memory dumps, thread dumps, sampling, session export and the
 * OOP analyzer. The fields are grouped under banner comments by the prefix of their names. The
 * static block fills them when the class is first initialized, by passing BUNDLE_NAME and this
 * class to LocalizedServerStringsUtil. The class extends NLS but, unlike
 * PluginInstallationMessages, makes no NLS.initializeMessages call. It has a private constructor
 * and is never instantiated.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;

import org.eclipse.osgi.util.NLS;

public class ProgressMessages extends NLS {
	
	// Bundle id without PLUGIN information.
	public static final String OSGI_BUNDLE_PREFIX =
		"com.dynatrace.diagnostics.server.shared";

	/**
	 * Shares its package prefix with PluginInstallationMessages and differs only in its last
	 * segment, so the two classes name separate bundles.
	 */
	private static final String BUNDLE_NAME = OSGI_BUNDLE_PREFIX + ".progressmessages";

	//-----[ TASK PROGRESS ]----------------------------------------------------------------------

	public static String STATE_INITIALIZING;
	/**
	 * The fields are non-final, so their values are not compile-time constants. They are set only
	 * when the static block runs, not copied into the classes that use them.
	 */
	public static String STATE_WAITING_FOR_RESPONSE;
	public static String STATE_RECEIVING_DATA;
	public static String STATE_POST_PROCESSING;
	public static String STATE_CLOSING_FILES;
	public static String STATE_FINISHED;

	public static String MESSAGE_POST_PROCESSING_REMAINING;
	public static String PROGRESSMESSAGE_RECEIVING_DATA;
	public static String PROGRESSMESSAGE_RECEIVING_ESTIMATED_PROGRESS;
	public static String PROGRESSMESSAGE_RECEIVING_ESTIMATED_LESSTHANONEMINUTE;
	public static String PROGRESSMESSAGE_RECEIVING_ESTIMATED_MINUTES;

	//-----[ END TASK PROGRESS ]------------------------------------------------------------------
	
	public static String CollectorCenter_HOT_SENSOR_PLACEMENT_FOR_AGENTS_PROGRESS_INFO;

	//-----[ MEMORY DUMP PROGRESS ]---------------------------------------------------------------

	public static String MemoryDumpAccessor_WAITING_FOR_EXECUTION_PROGRESS_INFO;
	/**
	 * The MemoryDumpTask_ entry here sits among the MemoryDumpAccessor_ entries; the banners group
	 * fields for readers only, and the static block does not use declaration order.
	 */
	public static String MemoryDumpTask_WAITING_FOR_EXECUTION_PROGRESS_INFO;
	public static String MemoryDumpAccessor_STEP_THREE_WRITING_KEEP_ALIVE_GRAPH_PROGRESS_INFO;
	public static String MemoryDumpAccessor_NUMBER_CLASSES_PROCESSED_PROGRESS_INFO;
	public static String MemoryDumpAccessor_NUMBER_OBJECTS_PROCESSED_PROGRESS_INFO;
	public static String MemoryDumpAccessor_NO_READER_FOR_MEMORY_DUMP_AVAILABLE_PROGRESS_INFO;
	public static String MemoryDumpAccessor_MEMORY_DUMP_ALREADY_OPTIMIZED_PROGRESS_INFO;
	public static String MemoryDumpAccessor_FAILED_TO_READ_MEMORY_DUMP_PROCESS_INFO;
	public static String MemoryDumpAccessor_FAILED_TO_READ_MAIN_FILE_MEMORY_DUMP_PROGRESS_INFO;
	public static String MemoryDumpAccessor_ERROR_GETTING_READER_FOR_MEMORY_DUMP_PROGRESS_INFO;
	public static String MemoryDumpAccessor_COMPARING_MEMORY_DUMP_PROGRESS_INFO;
	public static String MemoryDumpAccessor_COMPARE_MEMORY_DUMPS_FAILED_NO_RECORDS_FOUND_PROGRESS_INFO;
	public static String MemoryDumpAccessor_ERROR_WRITING_DOMINATORS_ERROR_MESSAGE;
	public static String MemoryDumpAccessor_EXCEPTION_OCCURED_WITHOUT_DETAILED_TEXT_ERROR_MESSAGE;	
	public static String MemoryDumpAccessor_UNABLE_TO_ACCESS_MEMORY_DUMP_DIRECTORY_NOT_EXIST;	
	public static String MemoryDumpAccessor_POST_PROCESSING_DUMP;
	public static String MemoryDumpAccessor_NO_OBJECTS_IN_DUMP;
	public static String MemoryDumpAccessor_CANT_CONNECT_OOP_ANALYZER;
	

	/**
	 * The MemoryDumpTask_ result and error texts for the memory dump task continue here, after the
	 * accessor entries.
	 */
	public static String MemoryDumpTask_POST_PROCESSING_MEMORY_DUMP;
	public static String MemoryDumpTask_SUCCESS_TASK_RESULT;
	public static String MemoryDumpTask_CANNOT_GENERATE_MEMORY_DUMP_ERROR;
	public static String MemoryDumpTask_MEMORY_DUMP_NOT_SUPPORTED_BY_LICENSE;
	public static String MemoryDumpTask_MEMORY_DUMP_ABORTED_AGENT_DISCONNECTED_TASK_RESULT;
	public static String MemoryDumpTask_MEMORY_DUMP_ABORTED_BY_AGENT_TASK_RESULT;
	public static String MemoryDumpTask_MEMORY_DUMP_NOT_SUPPORTED_FOR_AGENTS_TASK_RESULT;
	public static String MemoryDumpTask_MemoryDumpAbortedWithMessage;

	//-----[ END MEMORY DUMP PROGRESS ] -----------------------------------------------------------
	
	//-----[ THREAD DUMP PROGRESS ]---------------------------------------------------------------

	public static String ThreadDumpTask_CANNOT_GENERATE_THREAD_DUMP_NO_USABLE_AGENTS;
	/**
	 * The ThreadDumpTask_ entries mix upper-case constant-style names with the mixed-case
	 * ThreadDumpTask_FailedByTimeout; each name is used exactly as it stands.
	 */
	public static String ThreadDumpTask_THREAD_DUMP_NOT_SUPPORTED_BY_LICENSE;
	public static String ThreadDumpTask_THREAD_DUMP_SUCCESS_TASK_RESULT;
	public static String ThreadDumpTask_THREAD_DUMPS_NOT_SUPPORTED_FOR_SELECTED_AGENTS;
	public static String ThreadDumpTask_FailedByTimeout;

	//-----[ END THREAD DUMP PROGRESS ] -----------------------------------------------------------
	
	public static String SamplingTask_CANNOT_GENERATE_SAMPLE_TASK_RESULT;
	/**
	 * The sampling texts have no banner of their own, but they follow the same public static
	 * non-final pattern.
	 */
	public static String SamplingTask_COULD_NOT_START_SAMPLING_TASK_RESULT;
	public static String SamplingTask_NO_AGENT_MATCHING_FOR_SAMPLING_FOUND;
	public static String SamplingTask_NO_PARAMETERS_FOR_SAMPLING_TASK_RESULT;
	public static String SamplingTask_SAMPLING_ALREADY_ACTIVE_ON_AGENT_TASK_RESULT;
	public static String SamplingTask_SAMPLING_IS_NOT_SUPPORTED_BY_LICENSE_TASK_RESULT;
	public static String SamplingTask_SAMPLING_NOT_STARTED_ON_SPECIFIED_AGENT_TASK_RESULT;
	public static String SamplingTask_SAMPLING_NOT_SUPPROTED_ON_SELECTED_AGENTS_TASK_RESULT;
	public static String SamplingTask_SAMPLING_SUCCESS_TASK_RESULT;

	
	
	//-----[ SESSION EXPORT PROGRESS INFO ]----------------------------------------------------
	public static String SESSIONEXPORTER_EXPORTING_SESSION_PROGRESS_INFO;
	/**
	 * The session export and OOP analyzer sections each hold only a few fields; more can be added
	 * the same way, as a public static non-final String.
	 */
	public static String SESSIONEXPORTER_COMPRESSING_SESSION_PROGRESS_INFO;
	
	//-----[ OOP Analyzer tasks info ]---------------------------------------------
	public static String OOPANALYZERCLIENT_MSG_WAITING_FOR_PROCESSING; 
	
	
	
	
	static {
		// The class initializer runs this before any other class can read a field, so readers
		// never see the fields before these calls have run.
		LocalizedServerStringsUtil.initializeMessages(BUNDLE_NAME, ProgressMessages.class );
		LocalizedServerStringsUtil.initializeEnglishMessages(ProgressMessages.class);
	}

	/**
	 * Private, because the class only carries static fields.
	 */
	private ProgressMessages() {
	}
}
