/*
 * A server-path-based measure, typed MeasureType.PhpMeasure, that selects by a single path string
 * and a match mode. Two measures share a configuration when they have the exact same class and
 * this measure's path, under this measure's match mode, matches the other's path. The source-group
 * test adds the superclass check. The path and mode persist in a memento under "path" and
 * "pathmatcher".
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PhpMeasure extends ServerPathBasedMeasure<MeasureConfig> {

	private static final String PATH_KEY = "path";

	private static final String PATH_MATCHER_KEY = PATH_KEY + "matcher";

	/**
	 * Defaults to an empty path compared with equals. A restored measure whose memento lacks the
	 * mode key gets starts instead.
	 */
	private String path = "";

	private StringMatch pathMatch = StringMatch.equals;

	public PhpMeasure() {
	}

	public PhpMeasure(MetricReferenceInterface mri) {
		super(mri);
	}

	public PhpMeasure(MetricReferenceInterface mri, String path) {
		super(mri);
		// A null path is stored as the empty string. setPath performs no such replacement.
		this.path = (path != null) ? path : "";
	}

	public PhpMeasure(String path) {
		this.path = (path != null) ? path : "";
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.PhpMeasure;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> mc) {
		if (this.getClass() != mc.getClass()) {
			return false;
		}
		if (!matches(mc)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> mc) {
		if (this.getClass() != mc.getClass()) {
			return false;
		}
		if (!matches(mc)) {
			return false;
		}
		if (!super.matchesSourceGroup(mc)) {
			return false;
		}
		return true;
	}

	protected boolean matches(MeasureInterface<?> mc) {
		PhpMeasure measure = (PhpMeasure) mc;
		// Only this measure's pathMatch is used; the other measure's mode does not take part in
		// the comparison.
		if (!matchesString(getPath(), measure.getPath(), getPathMatch())) {
			return false;
		}
		return true;
	}

	@Override
	public PhpMeasure clone() {
		PhpMeasure retVal = (PhpMeasure) super.clone();
		// String and enum values are immutable, so copying the references is enough for an
		// independent copy.
		retVal.path = getPath();
		retVal.pathMatch = getPathMatch();
		return retVal;
	}

	@Override
	public void restoreState(MementoInterface loadMemento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		super.restoreState(loadMemento, cache);
		// A missing path key yields "" and a missing mode key yields starts, after the superclass
		// state is restored.
		this.path = loadMemento.getString(PATH_KEY, "");
		this.pathMatch = loadMemento.getEnum(PATH_MATCHER_KEY, StringMatch.starts);
	}

	@Override
	public void saveState(MementoInterface saveMemento, MementoCacheInterface cache) {
		super.saveState(saveMemento, cache);
		saveMemento.putString(PATH_KEY, this.path);
		saveMemento.putEnum(PATH_MATCHER_KEY, this.pathMatch);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public StringMatch getPathMatch() {
		return pathMatch;
	}

	public void setPathMatch(StringMatch pathMatch) {
		this.pathMatch = pathMatch;
	}

}
