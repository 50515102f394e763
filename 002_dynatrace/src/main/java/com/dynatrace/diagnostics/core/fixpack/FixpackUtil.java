package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.FixpackBundleTarget;
import com.dynatrace.diagnostics.bootstrap.FixpackInfo;
import com.dynatrace.diagnostics.bootstrap.UpdateBundle;
import com.dynatrace.diagnostics.bootstrap.UpdateInfo;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginBundle;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Utility class to query Fixpacks
 */
public final class FixpackUtil {

	/**
	 * Debug flag read through getValue() on every call to getBundlesForInstance. When set,
	 * instance targets are ignored and every bundle of the update is used.
	 */
	private static final DebugFlagUtils.DebugFlag ignoreFixpackPluginXml = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.ignoreFixpackPluginXml", false);
	private static final Logger log = Logger.getLogger(FixpackUtil.class.getName());

	/**
	 * Returns the first bundle with the same symbolic name and version, or null if none matches.
	 * Checksums are not compared here; matchesOnBothSides checks them afterwards.
	 */
	static UpdateBundle findMatchingBundle(UpdateBundle bundle, Collection<UpdateBundle> bundles) {
		for (UpdateBundle b : bundles) {
			if (bundle.getSymbolicName().equals(b.getSymbolicName()) && bundle.getVersion().equals(b.getVersion())) {
				return b;
			}
		}
		return null;
	}

	static FixpackInfo findFixpackById(String id, Iterable<? extends FixpackInfo> fixpacks) {
		for (FixpackInfo fp : fixpacks) {
			if (id.equals(fp.getId())) {
				return fp;
			}
		}
		return null;
	}

	/**
	 * Both sides are filtered by instance. Equal sizes plus a name/version/checksum match for
	 * every collector bundle count
	 * as a match.
	 */
	static boolean matchesOnBothSides(FixpackInfo collectorInfo, FixpackInfo serverInfo, PluginBundle.PluginInstance instance) {
		Collection<UpdateBundle> collectorBundles = getBundlesForInstance(collectorInfo, instance);
		Collection<UpdateBundle> serverBundles = getBundlesForInstance(serverInfo, instance);
		// Any extra bundle on the server side fails here, because the later loop only walks
		// collector bundles.
		if (collectorBundles.size() != serverBundles.size()) {
			return false;
		}

		for (UpdateBundle b : collectorBundles) {
			UpdateBundle other = findMatchingBundle(b, serverBundles);
			if (other == null) {
				log.warning(String.format("The bundle '%s' is missing on the '%s' side",   b.getSymbolicName(), instance.name()));
				return false;
			}
			if (!b.getChecksum().equals(other.getChecksum())) {
				log.warning(String.format("The checksum of the bundle '%s' does not match", b.getSymbolicName()));
				return false;
			}
		}
		return true;
	}

	static boolean hasBundlesForInstance(FixpackInfo fp, PluginBundle.PluginInstance instance) {
		Collection<UpdateBundle> bundles = getBundlesForInstance(fp, instance);
		return !bundles.isEmpty();
	}

	static Collection<UpdateBundle> getBundlesForInstance(UpdateInfo fp, PluginBundle.PluginInstance instance) {
		return selectBundlesForInstance(fp, instance, ignoreFixpackPluginXml.getValue());
	}

	/**
	 * Both branches return a fresh list, so callers may modify the result without touching the
	 * update info.
	 */
	static Collection<UpdateBundle> selectBundlesForInstance(UpdateInfo updateInfo, PluginBundle.PluginInstance instance, boolean ignorePluginXml) {
		if(ignorePluginXml) {
			/**
			 * use all bundles in an update package, 
			 * regardless of what is in plugin.xml 
			 * or it's cooked agent/server tags
			 */
			return new ArrayList<> (updateInfo.getAllUpdateResources());

		} else {
			/**
			 * select the bundles that are marked as a 
			 * resource for the current instance, only.
			 */
			List<UpdateBundle> bundles = new ArrayList<>();
			// The instance name must map to a FixpackBundleTarget through fromString.
			FixpackBundleTarget instanceTarget = FixpackBundleTarget.fromString(instance.name());
			for (UpdateBundle b : updateInfo.getAllUpdateResources()) {
				if (b.hasTarget(instanceTarget)) {
					bundles.add(b);
				}
			}
			return bundles;
		}

	}

	static String describeActiveState(boolean isActive) {
		return BooleanUtils.toString(isActive, "active", "inactive");
	}

	/**
	 * Finds the used Fixpack (if there is one) in an iterable of FixpackInfos. If there were multiple used Fixpacks
	 * the first one found is returned.
	 */
	public static <T extends FixpackInfo> T getUsedFixpack(Iterable<T> fixpacks) {
		for (T fp : fixpacks) {
			if (fp.isUsed()) {
				return fp;
			}
		}
		return null;
	}
}
