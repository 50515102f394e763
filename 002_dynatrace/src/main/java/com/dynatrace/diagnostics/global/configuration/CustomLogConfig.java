/*
 * Pairs a logging resource name with a java.util.logging Level as an editable config that is saved
 * to a memento as two strings. Equality and hashing use both fields, while ordering uses the
 * resource name alone.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.logging.CustomLogProperty;

import java.util.logging.Level;

import org.apache.commons.lang3.Validate;

public class CustomLogConfig extends AbstractEditableConfig implements CustomLogProperty, Comparable<CustomLogConfig> {

	/** The memento type ID used to identify the {@link CustomLogConfig} */
	public static final String CUSTOM_LOG_CONFIG_MEMENTO_ID = "customlogconfig";

	/** The {@link MementoInterface} property name of the attribute <i>resourceName</i> */
	private static final String resourceKey = "resource";

	/** The {@link MementoInterface} property name of the attribute <i>logLevel</i> */
	private static final String logLevelKey = "loglevel";

	/**
	 * Both fields stay null after the no-argument constructor until restoreValidatedState fills
	 * them.
	 */
	private String resourceName;
	private Level logLevel;

	public CustomLogConfig(String resourceName, Level logLevel) {
		this.resourceName = resourceName;
		this.logLevel = logLevel;
	}

	/**
	 * The name and level are read once, so later changes to logProperty do not reach this config.
	 */
	public CustomLogConfig(CustomLogProperty logProperty) {
		this(logProperty.getResourceName(), logProperty.getLogLevel());
	}

	public CustomLogConfig() {
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putString(resourceKey, resourceName);
		// logLevel must be set here because toString is called on it; Level.toString gives the
		// level's name, which Level.parse reads back.
		memento.putString(logLevelKey, logLevel.toString());
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A missing resource makes Validate.notNull throw a NullPointerException naming the
		// "resource" attribute, and a missing level falls back to INFO.
		resourceName = Validate.notNull(memento.getString(resourceKey, null), "The attribute '%s' must be set", resourceKey);
		// Level.parse accepts a level name or an integer value and throws IllegalArgumentException
		// for text it does not recognize.
		logLevel = Level.parse(memento.getString(logLevelKey, Level.INFO.toString()));
	}

	@Override
	public int compareTo(CustomLogConfig o) {
		return resourceName.compareTo(o.resourceName);
	}

	@Override
	public String getMementoTypeId() {
		return CUSTOM_LOG_CONFIG_MEMENTO_ID;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((logLevel == null) ? 0 : logLevel.hashCode());
		result = prime * result + ((resourceName == null) ? 0 : resourceName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CustomLogConfig other = (CustomLogConfig) obj;
		if (logLevel == null) {
			if (other.logLevel != null) {
				return false;
			}
		} else if (!logLevel.equals(other.logLevel)) {
			return false;
		}
		if (resourceName == null) {
			if (other.resourceName != null) {
				return false;
			}
		} else if (!resourceName.equals(other.resourceName)) {
			return false;
		}
		return true;
	}

	@Override
	public String getResourceName() {
		return resourceName;
	}

	@Override
	public Level getLogLevel() {
		return logLevel;
	}
}
