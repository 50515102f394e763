package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Common base class for {@link BasicAnalyzerParameters} that have a result record limit.
 */
public abstract class AnalyzerParametersWithRecordLimit extends BasicAnalyzerParameters {

	private final static Logger LOGGER = Logger.getLogger(AnalyzerParametersWithRecordLimit.class.getName());

	private static final long serialVersionUID = 1L;

	private static final String RESULT_LIMIT_KEY = "resultLimit";
	
	protected final static String ANALYZER_RECORD_LIMIT_UNLIMITED = "unlimited";
	/**
	 * Limit options are kept as strings; "unlimited" is parsed to -1.
	 */
	private final static String[] DEFAULT_LIMIT_OPTIONS = {"10", "100", "1000", "3000", "10000", "30000", "100000", "300000", "1000000", ANALYZER_RECORD_LIMIT_UNLIMITED};
	/**
	 * The available analyzer record limit options.
	 * 
	 * Additionally you can set the "com.dynatrace.client.custom.resultlimit" VM parameter to add the given limit to the result limit options
	 */
	protected static String[] ANALYZER_RECORD_LIMIT_OPTIONS;
	static {
		// We add a custom option for the analyzer limit if the vm argument "com.dynatrace.client.custom.resultlimit" is set to a number
		String customResultLimit = System.getProperty("com.dynatrace.client.custom.resultlimit");
		if (customResultLimit != null) {
			try {
				// Try to parse the number
				int customResultLimitInt = Integer.parseInt(customResultLimit);
				// Write a log entry at the INFO level
				if (LOGGER.isLoggable(Level.INFO)) {
					LOGGER.info("Adding custom result limit of '" + customResultLimitInt + "' (VM argument: " + "com.dynatrace.client.custom.resultlimit" + ')');
				}
				// The original string is appended after "unlimited"; the parsed int is only used
				// to validate and log it. Example: "500" gives "...,1000000,unlimited,500". A
				// negative number parses too, and is later shown as "unlimited".
				ANALYZER_RECORD_LIMIT_OPTIONS = ArrayUtils.add(DEFAULT_LIMIT_OPTIONS, customResultLimit);
			} catch (NumberFormatException e) {
				// Failed to parse custom result limit setting (VM parameter)
				if (LOGGER.isLoggable(Level.WARNING)) {
					LOGGER.warning("Failed to add custom result limit, '" + customResultLimit + "', not a valid number. (VM argument: " + "com.dynatrace.client.custom.resultlimit" + ')');
				}
			}
		}
		// Reached when the property is absent or not a valid int; only the defaults are offered
		// then.
		if (ANALYZER_RECORD_LIMIT_OPTIONS == null) {
			ANALYZER_RECORD_LIMIT_OPTIONS = DEFAULT_LIMIT_OPTIONS;
		}
	}

	/**
	 * Default result limit value when not set explicitly.
	 */
	private static final int DEFAULT_RECORD_LIMIT = 10000;

	/**
	 * Create AnalyzerParameters with pre-set result limit value.
	 */
	public AnalyzerParametersWithRecordLimit(int recordLimit) {
		this.recordLimit = recordLimit;
	}
	
	/**
	 * Create AnalyzerParameters with default result limit value.
	 */
	public AnalyzerParametersWithRecordLimit() {
		this.recordLimit = DEFAULT_RECORD_LIMIT;
	}
	
	protected AnalyzerParametersWithRecordLimit(AnalyzerParametersWithRecordLimit srcParams) {
		super(srcParams);
	}
	
	/**
	 * Parse record limit option.
	 * This is also the reverse operation of {@link #getRecordLimitString}  
	 * @param recordLimitString the record limit option
	 * @return the result limit, the max value that can be returned. -1 indicates "unlimited".
	 */
	protected int parseRecordLimitString(String recordLimitString) {
		// null, empty and "unlimited" all mean -1. Any other non-numeric string throws
		// NumberFormatException.
		if (recordLimitString == null || recordLimitString.isEmpty()) {
			// unlimited
			return -1;
		} 
		if (ANALYZER_RECORD_LIMIT_UNLIMITED.equals(recordLimitString)) {
			return -1;
		}
		return Integer.parseInt(recordLimitString);
	}
	
	/**
	 * Get the user-option string for given record limit.
	 * This is also the reverse operation of {@link #parseRecordLimitString}
	 * @param resultLimit the result limit. -1 indicates "unlimited"
	 * @return record limit option
	 */
	protected String getRecordLimitString(int resultLimit) {
		// Any negative limit maps to "unlimited", so -5 round-trips to -1, not -5.
		if (resultLimit < 0) {
			return ANALYZER_RECORD_LIMIT_UNLIMITED;
		} else {
			return Integer.toString(resultLimit);
		}		
	}

	@Override
	public String getUserOption(String optionName) {
		// optionName must not be null. Only the result limit is known here; other names return
		// null.
		if (optionName.equals(RESULT_LIMIT_KEY)) {
			return getRecordLimitString(this.getRecordLimit());
		}
		return null;
	}
	
	@Override
	public void setUserOption(String optionName, String value) {
		// Unknown option names are ignored without error.
		if (optionName.equals(RESULT_LIMIT_KEY)) {
			setRecordLimit(parseRecordLimitString(value));
		}		
	}
	
	@Override
	protected void addAvailableUserOptions(Map<String, String[]> options) {
		super.addAvailableUserOptions(options);
		options.put(RESULT_LIMIT_KEY, ANALYZER_RECORD_LIMIT_OPTIONS);
	}	
	protected String getAnanalyzerResultLimitName() {
		String resultRecordsName = getType().getResultRecordsName();
		// Falls back to the generic label when the analyzer type names no result records.
		if (resultRecordsName == null || resultRecordsName.isEmpty()) {
			return Messages.AnalyzerParametersWithRecordLimit_RESULT_LIMIT_NAME;
		} else {
			return TextUtils.merge(Messages.AnalyzerParametersWithRecordLimit_RESULT_LIMIT_NAME_WITH_TYPE, new Object[]{resultRecordsName});
		}
	}
	public String getUserOptionLabel(String optionName, String optionValue) {
		// Unlike getUserOption, an unknown name throws here. A null value asks for the option's
		// label rather than a value label.
		if (optionName.equals(RESULT_LIMIT_KEY)) {
			if (optionValue == null) {
				return getAnanalyzerResultLimitName();
			} else if (optionValue.equals(AnalyzerParametersWithRecordLimit.ANALYZER_RECORD_LIMIT_UNLIMITED)) {
				return Messages.AnalyzerParametersWithRecordLimit_OPTION_NAME_UNLIMITED;
			} else {
				return optionValue;
			}
		}
		throw new IllegalArgumentException("unrecognized option name: " + optionName);
	}
}
