/*
 * Holds the settings of the servlet analyzer: how web requests are grouped, whether only entry
 * points are shown, and an optional list of URI filters. The static block builds the option
 * choices that addAvailableUserOptions publishes. setUserOption and getUserOption translate
 * between option strings and the fields, going through setGrouping and setEntryPointsOnly so
 * property change events fire. saveConfiguration and restoreConfiguration keep grouping and the
 * show flag in a memento under the same keys. uriFilters is not written to the memento, but
 * hasInternalEqualState compares it and the copy constructor hands the same list object to the
 * copy.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.util.modern.EnumUtils;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class WebrequestAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 1L;
	// One key serves three uses for the entry-points flag: the user option name, the property
	// change name and the memento key.
	public static final String PROPERTY_SHOW = "analyzerShow";

	public enum GroupingType {
		uri, uriQuery, appId, appIdServlet, appUri, appUriQuery
	}

	private enum ShowType {
		entryPoints, all
	}

	// Default grouping read by the field initializer and the no-argument constructor.
	private static GroupingType defaultGrouping = GroupingType.appUri;

	// Maps each option name to its allowed value names. It is filled once in the static block and
	// shared by all instances.
	private static final Map<String,String[]> optionValues = new HashMap<String,String[]>(1);

	static {
		// Grouping names are sorted by their display labels, so users see the choices in label
		// order rather than in enum declaration order.
		String[] groupings = EnumUtils.getNames(GroupingType.class);
		Arrays.sort(groupings, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// getOptionLabel is static, so the comparator can call it during class
				// initialization.
				return CompareUtils.compareString(
						getOptionLabel("analyzergrouping", o1),
						getOptionLabel("analyzergrouping", o2));
			}
		});
		optionValues.put("analyzergrouping", groupings);

		// Show choices stay in declaration order: entryPoints, then all.
		optionValues.put(PROPERTY_SHOW, EnumUtils.getNames(ShowType.class));
	}

	public static GroupingType getDefaultGrouping() {
	  return defaultGrouping;
	}

	private GroupingType grouping = defaultGrouping;

	private boolean entryPointsOnly = true;
	private List<String> uriFilters;

	public WebrequestAnalyzerParameters() {
		super();
		grouping = defaultGrouping;
		// Re-assigns the same defaults the field initializers already gave.
		entryPointsOnly = true;
	}

	public WebrequestAnalyzerParameters(GroupingType groupingType, boolean entryPointsOnly) {
		// Assigns the fields directly, so no property change events fire during construction.
		this.grouping = groupingType;
		this.entryPointsOnly = entryPointsOnly;
	}

	protected WebrequestAnalyzerParameters(WebrequestAnalyzerParameters other) {
		super(other);

		// Copies grouping, filters and the show flag; the superclass copy constructor handles the
		// inherited state.
		this.grouping = other.grouping;
		this.uriFilters = other.uriFilters;
		this.entryPointsOnly = other.entryPointsOnly;
	}

	/**
	 * @return {@code true} if only entry points will be shown, {@code false} otherwise
	 */
	public boolean isEntryPointsOnly() {
		return this.entryPointsOnly;
	}

	/**
	 * Set whether to show only entry points.
	 * @param entryPointOnly set to {@code true} to only get entry points or {@code false} to show all requests.
	 */
	public void setEntryPointsOnly(boolean entryPointOnly) {
		boolean oldValue = this.entryPointsOnly;
		this.entryPointsOnly = entryPointOnly;
		// Fires under PROPERTY_SHOW with the old and new boolean, even when they are equal.
		firePropertyChange(PROPERTY_SHOW, oldValue, entryPointOnly);
	}

	public GroupingType getGrouping() {
		return this.grouping;
	}

	private ShowType getShowType(){
		// true maps to entryPoints and false maps to all, so the enum is only a string view of the
		// boolean.
		return isEntryPointsOnly()?ShowType.entryPoints:ShowType.all;
	}

	private void setShowType(ShowType type){
		// Any value other than entryPoints, including null, turns the flag off.
		setEntryPointsOnly(type==ShowType.entryPoints?true:false);
	}

	public void setGrouping(GroupingType grouping) {
		GroupingType oldValue = this.grouping;
		this.grouping = grouping;
		// Fires under the "analyzergrouping" key, the same name used for the option and the
		// memento entry.
		this.firePropertyChange("analyzergrouping", oldValue, grouping);
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.servlet;
	}

	@Override
	protected void addAvailableUserOptions(Map<String, String[]> options) {
		super.addAvailableUserOptions(options);

		// Runs after the superclass call, so these entries replace any entries the superclass
		// added under the same names.
		options.putAll(optionValues);
	}

	@Override
	public void setUserOption(String optionName, String optionValue) {
		// The superclass always sees the option first, including the two names handled below.
		super.setUserOption(optionName, optionValue);

		if (optionName.equals("analyzergrouping")) {
			setGrouping(EnumUtils.getEnumConstant(GroupingType.class, optionValue));
		} else if (optionName.equals(PROPERTY_SHOW)){
			setShowType(EnumUtils.getEnumConstant(ShowType.class, optionValue));
		}
	}

	@Override
	public String getUserOption(String optionName) {
		if (optionName.equals("analyzergrouping")) {
			return getGrouping().name();
		} else if (optionName.equals(PROPERTY_SHOW)) {
			return getShowType().name();
		} else {
			return super.getUserOption(optionName);
		}
	}

	@Override
	public String getUserOptionLabel(String optionName, String optionValue) {
		if (optionName.equals("analyzergrouping")
				|| optionName.equals(PROPERTY_SHOW)) {
			// Both names share the static label lookup used by the sort in the static block.
			return getOptionLabel(optionName, optionValue);
		} else {
			return super.getUserOptionLabel(optionName, optionValue);
		}
	}

	// A null value returns the title of the option itself, and a known value returns its label. An
	// unknown value or option name falls through and comes back unchanged. Examples:
	// ("analyzerShow", "all") gives the show-all label; ("analyzergrouping", "foo") gives "foo".
	private static String getOptionLabel(String optionName, String optionValue) {
		if (optionName.equals("analyzergrouping")) {
			if (optionValue == null) {
				return Messages.AnalyzerParametersWithRecordLimit_OPTION_NAME_GROUP_BY;
			} else if (optionValue.equals(GroupingType.uri.name())) {
				return Messages.WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_TIER_AND_URI;
			} else if (optionValue.equals(GroupingType.uriQuery.name())) {
				return Messages.WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_TIER_AND_URI_AND_QUERY;
			} else if (optionValue.equals(GroupingType.appId.name())) {
				return Messages.WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_APPLICATION;
			} else if (optionValue.equals(GroupingType.appIdServlet.name())) {
				return Messages.WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_WEB_APPLICATION_ID_AND_SERVLET_NAME;
			} else if (optionValue.equals(GroupingType.appUri.name())) {
				return Messages.WebrequestAnalyzerParameters_OPTION_NAME_GROUP_BY_APPLICATION_AND_URI;
			} else if (optionValue.equals(GroupingType.appUriQuery.name())) {
				return Messages.WebrequestAnalyzerParameters_OPTION_NAME_GROUP_APPLICATION_AND_URI_AND_QUERY;
			}
		}else if (optionName.equals(PROPERTY_SHOW)){
			if(optionValue == null){
				return Messages.WebrequestAnalyzerParameters_OPTION_NAME_SHOW;
			}else if(optionValue.equals(ShowType.entryPoints.name())){
				return Messages.WebrequestAnalyzerParameters_OPTION_NAME_SHOW_ENTRY_POINTS;
			}else if (optionValue.equals(ShowType.all.name())){
				return Messages.WebrequestAnalyzerParameters_OPTION_NAME_SHOW_ALL;
			}
		}

		return optionValue;
	}

	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}

	@Override
	public void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// The current values act as defaults when the memento lacks a key. Restoring through the
		// setters fires change events.
		setGrouping(memento.getEnum("analyzergrouping", getGrouping()));
		setEntryPointsOnly(memento.getBoolean(PROPERTY_SHOW, isEntryPointsOnly()));
	}

	@Override
	public void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum("analyzergrouping", getGrouping());
		memento.putBoolean(PROPERTY_SHOW, isEntryPointsOnly());
	}

	@Override
	public boolean hasInternalEqualState(AnalyzerParameters other) {
		// instanceof is false for null, so a null argument returns false here.
		if (!(other instanceof WebrequestAnalyzerParameters)){
			return false;
		}

		WebrequestAnalyzerParameters tp = (WebrequestAnalyzerParameters) other;

		if (isEntryPointsOnly() != tp.isEntryPointsOnly()) {
			return false;
		}

		// Two null lists count as equal, and exactly one null counts as different. Otherwise the
		// lists are compared by size and then by element order. Example: [a] against [a, b] fails
		// the size check.
		if ( (uriFilters == null && tp.uriFilters != null) || (uriFilters != null  && tp.uriFilters == null)
				|| (uriFilters != null && tp.uriFilters != null && (uriFilters.size() != tp.uriFilters.size() || !uriFilters.equals(tp.uriFilters)))
				) {
			return false;
		}

		return this.getGrouping().equals(tp.getGrouping());
	}

	@Override
	public WebrequestAnalyzerParameters copy() throws ObjectCopyException {
		// Goes through the copy constructor, so the copy and the original share one uriFilters
		// list.
		return new WebrequestAnalyzerParameters(this);
	}

	public List<String> getUriFilters() {
		return uriFilters;
	}

	public void setUriFilters(List<String> uriFilters) {
		this.uriFilters = uriFilters;
	}



}
