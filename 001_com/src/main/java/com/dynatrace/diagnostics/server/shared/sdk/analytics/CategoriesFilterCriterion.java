/*
 * Matches execution paths by the categorization tags set in their bitmask. The criterion holds a
 * set of tag positions and a mode: in AND mode every listed tag must be set, and in OR mode at
 * least one must be set. Tags and mode are saved to and restored from a memento, and the criterion
 * counts as active as long as its tag set is non-null.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.FlagUtils;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * the CategoriesFilterCriterion matches if the PathTagPosition values have
 * matched, depending on the FilterMode, ALL(AND) or ANY(OR).
 */
public class CategoriesFilterCriterion extends ExecPathMetaInfoFilterCriterion {

	public enum FilterMode {
		AND, OR
	}

	private static final String typeId = "categorizationtags";

	private static final String tagsKey = "tags";

	private static final String filterModeKey = "filtermode";

	private EnumSet<PathTagPosition> tags;

	private FilterMode filterMode;

	public CategoriesFilterCriterion(EnumSet<PathTagPosition> tags, FilterMode filterMode) {
		super();
		this.tags = tags;
		this.filterMode = filterMode;
	}

	@Override
	public boolean matches(ExecPathMetaInfo element, SessionBasedPurePathMetadataDataProvider sessionBasedPurePathMetadataDataProvider) throws SerializationException {
		Long bitmask = element.getCategorizationBitmask();
		
		// A path with no categorization bits matches nothing, whatever the mode and tags.
		if(bitmask == 0){
			return false;
		}
		// Trace with tags {A, B}. If only A's bit is set, OR sets matches on A and breaks, giving
		// true, while AND sets it on A, then finds B missing, resets it to false and breaks. If
		// both bits are set, AND continues through both tags and returns true. An empty tag set
		// never enters the loop and returns false in either mode.
		boolean matches = false;
		for (PathTagPosition tag : tags) {
			if (FlagUtils.isFlagSet(bitmask, tag.getPositionInBitmask())) {
				matches = true;
				if (filterMode != FilterMode.OR) {
					continue;
				}
				break;
			} else {
				if (filterMode != FilterMode.AND) {
					continue;
				}
				matches = false;
				break;
			}
		}

		return matches;
	}

	/**
	 * The copy receives the same tags set object and the same mode.
	 */
	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new CategoriesFilterCriterion(tags, filterMode);
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	/**
	 * The mode is stored as an enum, and the set is converted to an enum array under the tags key.
	 */
	protected void saveConfiguration(MementoInterface m, MementoCacheInterface cache) {
		m.putEnum(filterModeKey, filterMode);
		PathTagPosition[] categoriesEnumsArray = new PathTagPosition[tags.size()];
		tags.toArray(categoriesEnumsArray);
		m.putEnumArray(tagsKey, categoriesEnumsArray);
	}

	/**
	 * Missing keys restore AND mode and an empty tag set. Because the set is rebuilt as a new
	 * EnumSet, such a criterion is active but matches no path.
	 */
	protected void restoreConfiguration(MementoInterface m, StatefulObjectCacheInterface cache) {
		this.filterMode = m.getEnum(filterModeKey, FilterMode.AND, FilterMode.class);
		PathTagPosition[] categoriesEnumsArray = m.getEnumArray(tagsKey, new PathTagPosition[0],PathTagPosition.class);
		tags = EnumSet.noneOf(PathTagPosition.class);
		tags.addAll(Arrays.asList(categoriesEnumsArray));
	}

	@Override
	public boolean changesSummary(PropertyChangeEvent evt) {
		return false;
	}

	@Override
	public boolean changesState(PropertyChangeEvent evt) {
		return false;
	}

	@Override
	public boolean isActive() {
		return this.tags != null;
	}

	@Override
	public String getSummary() {
		if (this.tags == null) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("FilterMode: ");
		builder.append(this.filterMode.name());
		builder.append("Tags: ");
		for (PathTagPosition tag : this.tags) {
			builder.append(tag.name());
			builder.append(",");
		}
		return builder.toString();
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}
}
