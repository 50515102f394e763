/*
 * Holds the application version filter of end user measures: a VersionMatcher for the application
 * version, one for the build version, and the selected AppVersionType. The three values travel
 * through two paths that must stay in step with the fields. saveState and restoreState put them in
 * a memento under string keys. serializeInline and deserializeInline stream them as pattern string
 * plus compare-mode byte per matcher, then the type's ordinal byte, and clone gives the copy its
 * own matcher clones.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.realtime.measures.VersionComparison;
import com.dynatrace.diagnostics.core.realtime.measures.VersionMatcher;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Detail level for the <strong>application version</strong> of end user
 * measures, holding a matcher for the application version and one for the
 * application build version.
 */
public class AppVersionDetailLevel implements StatefulObjectInterface, Cloneable {
	public static enum AppVersionType {
	NONE,
	APP_VERSION,
	APP_BUILD_VERSION;
	/**
	 * Maps a stored ordinal back to its constant, e.g. 2 gives APP_BUILD_VERSION; any value
	 * outside 0 to 2 throws IllegalArgumentException.
	 */
	public static AppVersionType fromOrd(int ord) {
		if (ord < 0 || ord >= values().length) {
		throw new IllegalArgumentException("Invalid ordinal " + ord);
		}
		return values()[ord];
		}
	}
	/**
	 * The memento type ID for end user analyzers with this detail level.
	 */
	public static final String MEMENTO_TYPE_ID = "appversiondetaillevel";
	/**
	 * Memento keys; renaming one makes restoreState miss previously saved values and keep the
	 * current ones.
	 */
	private static final String KEY_APP_VERSION_PATTERN = "appVersionPattern";
	private static final String KEY_APP_VERSION_COMPARE = "appVersionCompare";
	private static final String KEY_APP_BUILD_VERSION_PATTERN = "appBuildVersionPattern";
	private static final String KEY_APP_BUILD_VERSION_COMPARE = "appBuildVersionCompare";
	private static final String KEY_SELECTED_APP_TYPE = "actionSelectedAppType";

	/**
	 * NONE until set by setSelectedAppType, restoreState or deserializeInline.
	 */
	private AppVersionType selectedAppType = AppVersionType.NONE;

	/**
	 * Default constructor.
	 */
	public AppVersionDetailLevel() {
	}

	/**
	 * Returns the selected app version type
	 */
	public AppVersionType getSelectedAppType() {
		return selectedAppType;
	}

	/**
	 *
	 * Set the selected app version type
	 */

	public void setSelectedAppType(AppVersionType selectedAppType) {
		this.selectedAppType = selectedAppType;
	}


	/**
	 * Stores both patterns, both compare modes and the selected type under the keys restoreState
	 * reads back.
	 */
	public void saveState(MementoInterface parentMemento, MementoCacheInterface cache) {
		parentMemento.putString(KEY_APP_VERSION_PATTERN, appVersionMatcher.getVersionPattern());
		parentMemento.putEnum(KEY_APP_VERSION_COMPARE, appVersionMatcher.getCompareMode());
		parentMemento.putString(KEY_APP_BUILD_VERSION_PATTERN, appBuildVersionMatcher.getVersionPattern());
		parentMemento.putEnum(KEY_APP_BUILD_VERSION_COMPARE, appBuildVersionMatcher.getCompareMode());
		parentMemento.putEnum(KEY_SELECTED_APP_TYPE,getSelectedAppType());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface#restoreState
	 * (com.dynatrace.diagnostics.sdk.memento.MementoInterface,
	 * com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface)
	 */
	public void restoreState(MementoInterface parentMemento, StatefulObjectCacheInterface cache)
		throws IllegalArgumentException {
		// Each read falls back to the current value, so a memento lacking a key leaves that
		// setting unchanged.
		appVersionMatcher.setVersionPattern(parentMemento.getString(KEY_APP_VERSION_PATTERN,
			appVersionMatcher.getVersionPattern()));
		appVersionMatcher.setCompareMode(parentMemento.getEnum(KEY_APP_VERSION_COMPARE,
			appVersionMatcher.getCompareMode()));
		appBuildVersionMatcher.setVersionPattern(parentMemento.getString(KEY_APP_BUILD_VERSION_PATTERN,
		appBuildVersionMatcher.getVersionPattern()));
		appBuildVersionMatcher.setCompareMode(parentMemento.getEnum(KEY_APP_BUILD_VERSION_COMPARE,
			appBuildVersionMatcher.getCompareMode()));
		setSelectedAppType(parentMemento.getEnum(KEY_SELECTED_APP_TYPE, getSelectedAppType()));
	}
	/**
	 * Created with the instance, so the getter returns null only if a setter was given null.
	 */
	private VersionMatcher appVersionMatcher = new VersionMatcher();

	public VersionMatcher getAppVersionMatcher() {
	return appVersionMatcher;
	}

	/**
	 * Assigns the reference without copying, so caller and this object share the matcher
	 * afterwards.
	 */
	public void setAppVersionMatcher(VersionMatcher matcher) {
	appVersionMatcher = matcher;
	}

	/**
	 * The matcher for the application build version.
	 */
	private VersionMatcher appBuildVersionMatcher = new VersionMatcher();

	/**
	 *
	 * Getter for the application build version matcher of this detail level.
	 */
	public VersionMatcher getAppBuildVersionMatcher() {
	return appBuildVersionMatcher;
	}

	/**
	 *
	 * Setter for the application build version matcher.
	 */
	public void setAppBuildVersionMatcher(VersionMatcher versionMatcher) {
	this.appBuildVersionMatcher = versionMatcher;
	}

	/**
	 * Returns {@value #MEMENTO_TYPE_ID}
	 */
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * super.clone copies references only, so both matchers are cloned to keep the copy's patterns
	 * and compare modes independent; the enum value can be shared.
	 */
	@Override
	public AppVersionDetailLevel clone() {
		try {
			AppVersionDetailLevel clone = (AppVersionDetailLevel) super.clone();
			clone.appVersionMatcher = this.appVersionMatcher.clone();
			clone.appBuildVersionMatcher = this.appBuildVersionMatcher.clone();
			clone.selectedAppType = this.selectedAppType;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Same as the default constructor: type NONE and fresh matchers.
	 */
	public static AppVersionDetailLevel create() {
		return new AppVersionDetailLevel();
	}

	/**
	 * Writes the app version matcher's pattern and compare-mode ordinal byte, then the same for
	 * the build version matcher, then the selected type's ordinal byte; deserializeInline reads in
	 * this order.
	 */
	public void serializeInline(DataOutputInterface output, CommonEmitterInterface emitter) throws IOException {
		writeMatcher(getAppVersionMatcher(), output, emitter);
		writeMatcher(getAppBuildVersionMatcher(), output, emitter);
		output.writeByte((byte)getSelectedAppType().ordinal());
	}
	private void writeMatcher(VersionMatcher matcher,
			DataOutputInterface output, CommonEmitterInterface emitter) throws IOException {
		emitter.emitString(output, matcher.getVersionPattern());
		output.writeByte((byte)matcher.getCompareMode().ordinal());
	}

	/*
	 * Warning: Serialization order must match the resolve order, regardless of
	 * how the fields are ordered in the class!
	 */
	public void deserializeInline(DataInputInterface input, CommonResolverInterface resolver) throws IOException {
		// Fills the existing matchers in place rather than replacing them, so references handed
		// out earlier stay valid.
		readMatcher(getAppVersionMatcher(), input, resolver);
		readMatcher(getAppBuildVersionMatcher(), input, resolver);
		// The ordinal byte passes through fromOrd, which throws for values outside the enum.
		setSelectedAppType(AppVersionType.fromOrd(input.readByte()));
	}
	private void readMatcher(VersionMatcher matcher, DataInputInterface input, CommonResolverInterface resolver) throws IOException {
		matcher.setVersionPattern(resolver.resolveString(input));
		matcher.setCompareMode(VersionComparison.fromOrd(input.readByte()));
	}

}
