/*
 * Holds the logging settings: log directory, file and console levels, an optional filter, HTML
 * output, append mode, rotation limits for the main and the correlation log, and a sorted set of
 * custom log configurations. Only the path, file-level and console-level setters fire property
 * changes. Restoring from a memento goes through the setters, so those three fire events on
 * restore too. Saving and restoring use the same string keys, and both normalize the path with
 * DirectoryUtils.getPlatformIndependentPath. Custom configurations live in a TreeSet without a
 * comparator, so CustomLogConfig's natural ordering sets both their order and which entries count
 * as duplicates.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.osgi.Platform;
import com.dynatrace.diagnostics.util.modern.DirectoryUtils;
import com.dynatrace.diagnostics.util.modern.logging.CustomLogProperty;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * configuration of logging stuff
 * 
 *
 */
@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class LoggingConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "loggingconfig";
	
	private static final String PATH_KEY = "path";
	private static final String LEVEL_KEY = "level";
	private static final String CONSOLE_KEY = "console";
	private static final String FILTER_KEY = "filter";
	private static final String HTML_KEY = "html";
	private static final String APPEND_KEY = "append";
	private static final String MAX_FILES_KEY = "maxfiles";
	private static final String MAX_BYTES_KEY = "maxbytes";
	private static final String CORRELATION_MAX_FILES_KEY = "correlationmaxfiles";
	private static final String CORRELATION_MAX_BYTES_KEY = "correlationmaxbytes";
	
	private static final String LOG_DIRECTORY_NAME = "log";
	/**
	 * Relative path; getLogfilePath and getDefaultLogfilePath resolve it through
	 * Platform.getAbsoluteRuntimePath on every call.
	 */
	private static final String DEFAULT_LOGFILE_PATH = "../" + LOG_DIRECTORY_NAME;

	private String logfilePath = DEFAULT_LOGFILE_PATH;
	private Level logFileLevel = Level.INFO;
	private Level logConsoleLevel = Level.INFO;
	private String logfileFilter;
	private boolean logfileOutputHtml;
	private boolean logfileAppend = true;
	private int logfileMaxFiles = 5;
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes per main log file.
	 */
	private int logfileMaxBytes = 10 * 1024 * 1024;
	private int correlationLogfileMaxFiles = 2;
	/**
	 * Computed once from the initial logfileMaxBytes: 3 * 10485760 = 31457280. A later
	 * setLogfileMaxBytes does not change it.
	 */
	private int correlationLogfileMaxBytes = 3 * logfileMaxBytes;
	
	/**
	 * Holds CustomLogConfig instances, which are also CustomLogProperty instances, since
	 * getCustomLogProperties hands this set out as a Collection<CustomLogProperty>.
	 */
	private SortedSet<CustomLogConfig> customLogConfigs = new TreeSet<CustomLogConfig>();

	/**
	 * The stored string stays as set; only the returned File is resolved against the runtime path.
	 */
	public File getLogfilePath() {
		return Platform.getAbsoluteRuntimePath(logfilePath);
	}

	public String getLogfilePathString() {
		return logfilePath;
	}

	/**
	 * Final because restoreValidatedState calls it, so a subclass cannot change restore behaviour
	 * through it.
	 */
	public final void setLogfilePath(String newLogfilePath) {
		String old = logfilePath;
		logfilePath = newLogfilePath;
		firePropertyChange(PATH_KEY, old, logfilePath);
	}

	public int getLogfileMaxFiles() {
		return logfileMaxFiles;
	}

	/**
	 * This setter and the other rotation-limit setters below fire no property change and do no
	 * range check; any int is stored.
	 */
	public void setLogfileMaxFiles(int logfileMaxFiles) {
		this.logfileMaxFiles = logfileMaxFiles;
	}

	public int getLogfileMaxBytes() {
		return logfileMaxBytes;
	}

	public void setLogfileMaxBytes(int logfileMaxBytes) {
		this.logfileMaxBytes = logfileMaxBytes;
	}
	
	public int getCorrelationLogfileMaxFiles() {
		return correlationLogfileMaxFiles;
	}

	public void setCorrelationLogfileMaxFiles(int correlationLogfileMaxFiles) {
		this.correlationLogfileMaxFiles = correlationLogfileMaxFiles;
	}

	public int getCorrelationLogfileMaxBytes() {
		return correlationLogfileMaxBytes;
	}

	public void setCorrelationLogfileMaxBytes(int correlationLogfileMaxBytes) {
		this.correlationLogfileMaxBytes = correlationLogfileMaxBytes;
	}

	public boolean isLogfileAppend() {
		return logfileAppend;
	}

	public void setLogfileAppend(boolean logfileAppend) {
		this.logfileAppend = logfileAppend;
	}

	public Level getLogFileLevel() {
		return logFileLevel;
	}

	public void setLogFileLevel(Level logFileLevel) {
		Level old = this.logFileLevel;
		this.logFileLevel = logFileLevel;
		firePropertyChange(LEVEL_KEY, old, logFileLevel);
	}

	public String getLogfileFilter() {
		return logfileFilter;
	}

	/**
	 * Fires no change event. Null means no filter, and saveState then leaves the filter key out.
	 */
	public void setLogfileFilter(String logfileFilter) {
		this.logfileFilter = logfileFilter;
	}

	public Level getLogConsoleLevel() {
		return logConsoleLevel;
	}

	public void setLogConsoleLevel(Level logConsoleLevel) {
		Level old = this.logConsoleLevel;
		this.logConsoleLevel = logConsoleLevel;
		firePropertyChange(CONSOLE_KEY, old, logConsoleLevel);
	}


	public boolean isLogfileOutputHtml() {
		return logfileOutputHtml;
	}

	public void setLogfileOutputHtml(boolean logfileOutputHtml) {
		this.logfileOutputHtml = logfileOutputHtml;
	}

	public File getDefaultLogfilePath() {
		return Platform.getAbsoluteRuntimePath(getDefaultLogfilePathString());
	}

	public String getDefaultLogfilePathString() {
		return DEFAULT_LOGFILE_PATH;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}
 
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A missing path key falls back to DEFAULT_LOGFILE_PATH. The value is normalized the same
		// way saveState writes it.
		setLogfilePath(DirectoryUtils.getPlatformIndependentPath(memento.getString(PATH_KEY, memento.getString(PATH_KEY, DEFAULT_LOGFILE_PATH))));
		// Level.parse takes level names such as "INFO" and throws IllegalArgumentException on
		// unknown text. A missing key keeps the current level, because its name is passed as the
		// default.
		setLogFileLevel(Level.parse(memento.getString(LEVEL_KEY, getLogFileLevel().getName())));
		setLogConsoleLevel(Level.parse(memento.getString(CONSOLE_KEY, getLogConsoleLevel().getName())));

		// The filter is only overwritten when the key exists, so a missing key keeps the filter
		// already set instead of clearing it.
		String loggerFilter = memento.getString(FILTER_KEY, null);
		if (loggerFilter != null) {
			setLogfileFilter(loggerFilter);
		}

		// Every default below is the current value, so a missing key leaves that setting
		// unchanged.
		setLogfileOutputHtml(memento.getBoolean(HTML_KEY, isLogfileOutputHtml()));
		setLogfileAppend(memento.getBoolean(APPEND_KEY, isLogfileAppend()));
		setLogfileMaxFiles(memento.getInteger(MAX_FILES_KEY, getLogfileMaxFiles()));
		setLogfileMaxBytes(memento.getInteger(MAX_BYTES_KEY, getLogfileMaxBytes()));
		setCorrelationLogfileMaxFiles(memento.getInteger(CORRELATION_MAX_FILES_KEY, getCorrelationLogfileMaxFiles()));
		setCorrelationLogfileMaxBytes(memento.getInteger(CORRELATION_MAX_BYTES_KEY, getCorrelationLogfileMaxBytes()));
		restoreCustomLogConfigs(memento, cache);
	}


	/**
	 * Only children named "customlogconfig" are read. The set is cleared first, so a restore
	 * replaces the earlier entries instead of merging with them. Each child is restored through
	 * the cache into a new CustomLogConfig. A restored entry that compares equal to one already
	 * added is dropped.
	 */
	private void restoreCustomLogConfigs(MementoInterface memento, StatefulObjectCacheInterface cache) {
		MementoInterface[] customLogConfigsMemento = memento.getChildren("customlogconfig");
		customLogConfigs.clear();
		for (MementoInterface subMemento : customLogConfigsMemento) {
			customLogConfigs.add(cache.restoreObjectState(subMemento, new CustomLogConfig()));
		}
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(PATH_KEY, DirectoryUtils.getPlatformIndependentPath(getLogfilePathString()));
		// Level.toString returns the level name, which Level.parse in restoreValidatedState reads
		// back.
		memento.putString(LEVEL_KEY, getLogFileLevel().toString());
		memento.putString(CONSOLE_KEY, getLogConsoleLevel().toString());
		// Written only when set, which matches the null check on restore.
		if (logfileFilter != null) memento.putString(FILTER_KEY, getLogfileFilter());

		memento.putBoolean(HTML_KEY, isLogfileOutputHtml());
		memento.putBoolean(APPEND_KEY, isLogfileAppend());
		memento.putInteger(MAX_FILES_KEY, getLogfileMaxFiles());
		memento.putInteger(MAX_BYTES_KEY, getLogfileMaxBytes());
		memento.putInteger(CORRELATION_MAX_FILES_KEY, getCorrelationLogfileMaxFiles());
		memento.putInteger(CORRELATION_MAX_BYTES_KEY, getCorrelationLogfileMaxBytes());
		
		// Each custom configuration becomes a child memento through the cache, in the set's sorted
		// order.
		for (CustomLogConfig customLogConfig : customLogConfigs) {
			memento.addChild(cache.saveObjectState(customLogConfig));
		}	
	}
	
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Returns a new instance carrying the field defaults declared above.
		return new LoggingConfig();
	}
	
	public Collection<CustomLogProperty> getCustomLogProperties() {
		// A read-only live view: entries added later through addCustomLogConfig show up in it, and
		// callers cannot modify the set through it.
		return Collections.unmodifiableCollection(customLogConfigs);
	}

	public void addCustomLogConfig(CustomLogConfig customLogConfig) {
		// Fires no change event. An entry that compares equal to an existing one is not added.
		customLogConfigs.add(customLogConfig);
	}

}
