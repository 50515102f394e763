package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.configuration.ApplicationPattern;
import com.dynatrace.diagnostics.global.configuration.Technology;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.PathCategorizationConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * An application of the user experience configuration: a name, the patterns that assign paths to
 * it and, optionally, its own user experience configuration. The default application takes every
 * path no other application takes; it is named "Default Application".
 */
public class Application extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "application";

	public static final String DEFAULT_APPLICATION_NAME = "Default Application";

	private static final String NAME_KEY = "name";
	private static final String DEFAULT_KEY = "default";
	private static final String AUTODETECT_TYPE_KEY = "autodetecttype";
	private static final String UEM_VOLUME_EXHAUSTED_KEY = "uemvolumeexhausted";

	/**
	 * How an application was found; <code>none</code> for a configured one.
	 */
	public enum AutoDetectType {
		none, byAppId, byDomain, byADK
	}

	private String name;
	private boolean isDefault;
	private AutoDetectType autodetectType = AutoDetectType.none;
	private boolean uemVolumeExhausted;
	private List<ApplicationPattern> uriPatterns = new ArrayList<ApplicationPattern>();
	private ApplicationUEMConfiguration appUEMConfig;
	@ExcludeFromSerializer("ANY")
	private PathCategorizationConfig categorizationConfig = new PathCategorizationConfig();

	/**
	 * @return a new default application
	 */
	public static Application createDefault() {
		Application application = new Application();
		application.setName(DEFAULT_APPLICATION_NAME);
		application.setDefault(true);
		return application;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public AutoDetectType getAutodetectType() {
		return autodetectType;
	}

	public void setAutodetectType(AutoDetectType autodetectType) {
		this.autodetectType = autodetectType;
	}

	public boolean isUemVolumeExhausted() {
		return uemVolumeExhausted;
	}

	public void setUemVolumeExhausted(boolean uemVolumeExhausted) {
		this.uemVolumeExhausted = uemVolumeExhausted;
	}

	public List<ApplicationPattern> getURIPatterns() {
		return uriPatterns;
	}

	/**
	 * @return this application's own user experience configuration, <code>null</code> if it has
	 *         none
	 */
	public ApplicationUEMConfiguration getAppUEMConfig() {
		return appUEMConfig;
	}

	public void setAppUEMConfig(ApplicationUEMConfiguration appUEMConfig) {
		this.appUEMConfig = appUEMConfig;
	}

	/**
	 * @return how the paths of this application are categorized
	 */
	public PathCategorizationConfig getCategorizationConfig() {
		return categorizationConfig;
	}

	/** Gives this application the categorization of its user experience configuration. */
	public void setDefaultCategorizationConfig(PathCategorizationConfig categorizationConfig) {
		this.categorizationConfig = categorizationConfig;
	}

	/**
	 * @return <code>true</code> if one of the web request or mobile patterns of this application
	 *         matches the given URI or mobile application id
	 */
	public boolean matches(String value) {
		if (value == null) {
			return false;
		}
		for (ApplicationPattern pattern : uriPatterns) {
			if ((pattern.getTechnology() == Technology.WebRequest || pattern.getTechnology() == Technology.Mobile)
					&& pattern.matches(value)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(NAME_KEY, name);
		memento.putBoolean(DEFAULT_KEY, isDefault);
		memento.putEnum(AUTODETECT_TYPE_KEY, autodetectType);
		memento.putBoolean(UEM_VOLUME_EXHAUSTED_KEY, uemVolumeExhausted);
		for (ApplicationPattern pattern : uriPatterns) {
			MementoInterface child = memento.createChild(ApplicationPattern.MEMENTO_TYPE_ID);
			pattern.saveState(child, cache);
		}
		if (appUEMConfig != null) {
			MementoInterface child = memento.createChild(ApplicationUEMConfiguration.MEMENTO_TYPE_ID);
			appUEMConfig.saveState(child, cache);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		name = memento.getString(NAME_KEY, name);
		isDefault = memento.getBoolean(DEFAULT_KEY, isDefault);
		autodetectType = memento.getEnum(AUTODETECT_TYPE_KEY, AutoDetectType.none);
		uemVolumeExhausted = memento.getBoolean(UEM_VOLUME_EXHAUSTED_KEY, uemVolumeExhausted);
		uriPatterns = new ArrayList<ApplicationPattern>();
		for (MementoInterface child : memento.getChildren(ApplicationPattern.MEMENTO_TYPE_ID)) {
			ApplicationPattern pattern = new ApplicationPattern();
			pattern.restoreState(child, cache);
			uriPatterns.add(pattern);
		}
		MementoInterface configChild = memento.getChild(ApplicationUEMConfiguration.MEMENTO_TYPE_ID);
		if (configChild != null) {
			appUEMConfig = new ApplicationUEMConfiguration();
			appUEMConfig.restoreState(configChild, cache);
		} else {
			appUEMConfig = null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Application)) {
			return false;
		}
		Application other = (Application) obj;
		return name == null ? other.name == null : name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * A copy with its own list of URI patterns and its own user experience configuration.
	 */
	@Override
	public Application clone() {
		Application clone = (Application) super.clone();
		clone.uriPatterns = new ArrayList<ApplicationPattern>(uriPatterns);
		if (appUEMConfig != null) {
			clone.appUEMConfig = appUEMConfig.clone();
		}
		return clone;
	}
}
