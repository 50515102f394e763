/*
 * Holds the grouping settings of the web request analyzer, which are the named columns used to
 * group WebRequestNodeAttachment data into WebpageRecord rows. Each instance builds its own list
 * of column mappers, sorted by header tag order. It keeps the selected column names in one list,
 * and the constructors, memento restore and the setter all fill that list through
 * setSelectedColumnsForGrouping, which fires a property change. Saving always writes the columns
 * explicitly under the custom marker, while restore also accepts the deprecated presets and
 * expands them to their column lists.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerGroupingHelper;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SerializedBy(value = {
		"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class TaggedWebRequestAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	public static final String COLUMN_TIMER_NAME = "timerName";
	public static final String COLUMN_VIRTUAL_USER = "virtualUser";
	public static final String COLUMN_PAGE_CONTEXT = "pageContext";
	
	public static final String COLUMN_SOURCE_ID = "sourceId";
	public static final String COLUMN_GEO_REGION = "geoRegion";
	public static final String COLUMN_AGENT_NAME = "agentName";
	public static final String COLUMN_SCRIPT_NAME = "scriptName";
	public static final String COLUMN_TEST_NAME = "testName";
	
	private static final long serialVersionUID = 1L;

	// Returns a single-element fixed-size list, built anew on each call, so callers can compare it
	// but cannot add or remove entries.
	public static List<String> getDefaultGroupingColumns() {
		return Arrays.asList(COLUMN_TIMER_NAME);
	}

	/**
	 * The preset whose columns are the default grouping columns, custom if none matches.
	 */
	@SuppressWarnings("deprecation")
	public static GroupingType getDefaultGrouping() {
		// Compares each preset's column list element by element with the defaults. With the
		// default of just timerName, the timerName preset matches first and is returned. The
		// custom preset has an empty list, so it can only come back through the fallback.
		for (GroupingType type : GroupingType.values()) {
			if (type.getGrouping().equals(getDefaultGroupingColumns())) {
				return type;
			}
		}
		return GroupingType.custom;
	}
	
	// This is an inner class, not a static one, so instances need an enclosing parameters object.
	// sortOrder sets the position in the available column list, and each subclass copies one
	// attribute from the source attachment to the destination record.
	abstract class MyGroupingColumn extends GroupingColumn<WebRequestNodeAttachment, WebpageRecord> {

		private final int sortOrder;

		MyGroupingColumn(String column, String value, int sortOrder) {
			super(column, value);
			this.sortOrder = sortOrder;
		}

		@Override
		public Class<WebRequestNodeAttachment> getSourceClass() {
			return WebRequestNodeAttachment.class;
		}

		@Override
		public Class<WebpageRecord> getDestClass() {
			return WebpageRecord.class;
		}
		
	}
	
	// Each constant fixes an ordered column list; for example, testNameScriptNameTimerName groups
	// by test, then script, then timer. custom carries an empty list because its columns are
	// stored separately.
	@Deprecated
	public enum GroupingType {
		timerName(COLUMN_TIMER_NAME), 
		timerNameVirtualUser(COLUMN_TIMER_NAME, COLUMN_VIRTUAL_USER), 
		timerNamePageContext(COLUMN_TIMER_NAME, COLUMN_PAGE_CONTEXT), 
		testNameTimerName(COLUMN_TEST_NAME, COLUMN_TIMER_NAME), 
		testNameScriptNameTimerName(COLUMN_TEST_NAME, COLUMN_SCRIPT_NAME, COLUMN_TIMER_NAME), 
		testNameScriptNameTimerNameVirtualUser(COLUMN_TEST_NAME, COLUMN_SCRIPT_NAME, COLUMN_TIMER_NAME, COLUMN_VIRTUAL_USER),
		custom;

		private final List<String> groupBy;

		GroupingType(String... groupBy) {
			this.groupBy = Arrays.asList(groupBy);
		}

		public List<String> getGrouping() {
			return groupBy;
		}
	}
	
	// Built per instance during field initialization, which runs after the superclass constructor
	// and before any constructor body here, because the anonymous column classes need this
	// enclosing object.
	private final List<MyGroupingColumn> availableColumnsForGrouping = createAvailableColumns();
	
	private List<String> selectedColumnsForGrouping;

	@SuppressWarnings("serial")
	public TaggedWebRequestAnalyzerParameters() {
		// Starts with the default grouping of just the timer name.
		setSelectedColumnsForGrouping(getDefaultGroupingColumns());
	}

	public TaggedWebRequestAnalyzerParameters(List<String> groupingColumns) {
		setSelectedColumnsForGrouping(groupingColumns);
	}
	
	protected TaggedWebRequestAnalyzerParameters(TaggedWebRequestAnalyzerParameters source) {
		super(source);
		// The copy keeps a reference to the same selected-columns list as source rather than a new
		// list.
		setSelectedColumnsForGrouping(source.getSelectedColumnsForGrouping());
	}
	
	@Override
	public AnalyzerType getType() {
		return AnalyzerType.webpage;
	}
	
	
	private static final Map<String, String[]> extraUserOptions = new HashMap<String, String[]>(1);

	@Override
	protected void addAvailableUserOptions(Map<String, String[]> map) {
		super.addAvailableUserOptions(map);
		// Superclass options are added first, so an entry here with the same key replaces it.
		map.putAll(extraUserOptions);
	}

	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}

	@Override
	public void restoreConfiguration(MementoInterface memento,
	    StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		// A memento without this key falls back to the timerName preset.
		GroupingType groupBy = memento.getEnum("analyzergrouping", GroupingType.timerName);
		if (groupBy == GroupingType.custom) {
			List<String> groupingColumns = new ArrayList<String>();
			// For custom grouping there is one child per column, read in stored order. A child
			// without a column value adds null.
			MementoInterface[] deserializeChildren = memento.getChildren("analyzergroupingcolumns");
			for (MementoInterface mementoInterface : deserializeChildren) {
				groupingColumns.add(mementoInterface.getString("column", null));
			}
			setSelectedColumnsForGrouping(groupingColumns);
		} else {
			// A preset is expanded to its fixed column list; for example, testNameTimerName gives
			// testName, then timerName.
			setSelectedColumnsForGrouping(groupBy.getGrouping());
		}
	}

	@Override
	public void saveConfiguration(MementoInterface memento,
	    MementoCacheInterface cache) {
		// Always writes the custom marker plus the explicit columns, so restoring this memento
		// takes the custom branch and keeps the column order.
		memento.putEnum("analyzergrouping", GroupingType.custom);
		for (String column : getSelectedColumnsForGrouping()) {
			memento.createChild("analyzergroupingcolumns").putString("column", column);
		}
	}

	@Override
	public boolean hasInternalEqualState(AnalyzerParameters somethingElse) {
		if (!(somethingElse instanceof TaggedWebRequestAnalyzerParameters)) {
			return false;
		}
		TaggedWebRequestAnalyzerParameters other = (TaggedWebRequestAnalyzerParameters) somethingElse;
		
		// Only the selected columns are compared, and order counts: timerName,virtualUser differs
		// from virtualUser,timerName.
		if (!getSelectedColumnsForGrouping().equals(other.getSelectedColumnsForGrouping())) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public TaggedWebRequestAnalyzerParameters copy() throws ObjectCopyException {
		return new TaggedWebRequestAnalyzerParameters(this);
	}
	
	@Override
	public String getUserOptionLabel(String setting, String value) {
		if (setting.equals("analyzergrouping")) {
			// A null value asks for the option's name. Any other value yields a description of the
			// current grouping, whatever value was passed.
			if (value == null) {
				return Messages.AnalyzerParametersWithRecordLimit_OPTION_NAME_GROUP_BY;
			} else {
				return AnalyzerGroupingHelper.getGroupByString(getSelectedColumnsForGrouping(),
						getAvailableColumnsForGrouping());
			}
		}
		return super.getUserOptionLabel(setting, value);
	}
	
	private List<MyGroupingColumn> createAvailableColumns() {
		MyGroupingColumn[] columns = { 
				new MyGroupingColumn(COLUMN_TIMER_NAME, DtHeaderTag.TIMER_NAME.getShortName(), DtHeaderTag.TIMER_NAME.ordinal()) {
					@Override
					public void passValue(WebRequestNodeAttachment source, WebpageRecord dest) {
						dest.setTimerName(source.getTimerName());
					}
				},
				new MyGroupingColumn(COLUMN_VIRTUAL_USER, DtHeaderTag.VIRTUAL_USER.getShortName(), DtHeaderTag.VIRTUAL_USER.ordinal()) {
					@Override
					public void passValue(WebRequestNodeAttachment source, WebpageRecord dest) {
						dest.setVirtualUser(source.getVirtualUser());
					}
				},
				new MyGroupingColumn(COLUMN_PAGE_CONTEXT, DtHeaderTag.PAGE_CONTEXT.getShortName(), DtHeaderTag.PAGE_CONTEXT.ordinal()) {
					@Override
					public void passValue(WebRequestNodeAttachment source, WebpageRecord dest) {
						dest.setPageContext(source.getPageContext());
					}
				},
				
				new MyGroupingColumn(COLUMN_SOURCE_ID, DtHeaderTag.SOURCE_ID.getShortName(), DtHeaderTag.SOURCE_ID.ordinal()) {
					@Override
					public void passValue(WebRequestNodeAttachment source, WebpageRecord dest) {
						dest.setSourceID(source.getSourceID());
					}
				},
				new MyGroupingColumn(COLUMN_GEO_REGION, DtHeaderTag.GEO_REGION.getShortName(), DtHeaderTag.GEO_REGION.ordinal()) {
					@Override
					public void passValue(WebRequestNodeAttachment source, WebpageRecord dest) {
						dest.setGeoRegion(source.getGeoRegion());
					}
				},
				new MyGroupingColumn(COLUMN_AGENT_NAME, DtHeaderTag.AGENT_NAME.getShortName(), DtHeaderTag.AGENT_NAME.ordinal()) {
					@Override
					public void passValue(WebRequestNodeAttachment source, WebpageRecord dest) {
						dest.setAgentName(source.getAgentName());
					}
				},
				new MyGroupingColumn(COLUMN_SCRIPT_NAME, DtHeaderTag.SCRIPT_NAME.getShortName(), DtHeaderTag.SCRIPT_NAME.ordinal()) {
					@Override
					public void passValue(WebRequestNodeAttachment source, WebpageRecord dest) {
						dest.setScriptName(source.getScriptName());
					}
				},
				new MyGroupingColumn(COLUMN_TEST_NAME, DtHeaderTag.TEST_NAME.getShortName(), DtHeaderTag.TEST_NAME.ordinal()) {
					@Override
					public void passValue(WebRequestNodeAttachment source, WebpageRecord dest) {
						dest.setTestName(source.getTestName());
					}
				},
				};
		// Sorts by DtHeaderTag ordinal, so the list follows the tag enum's order rather than the
		// order written above.
		Arrays.sort(columns, new Comparator<MyGroupingColumn>(){

			@Override
			public int compare(MyGroupingColumn first, MyGroupingColumn second) {
				return Integer.valueOf(first.sortOrder).compareTo(second.sortOrder);
			}});
		// Returns a fixed-size list backed by the sorted array.
		return Arrays.asList(columns);
	}
	
	@Override
	public List<? extends GroupingColumn<?,?>> getAvailableColumnsForGrouping() {
		return availableColumnsForGrouping;
	}

	@Override
	public List<String> getSelectedColumnsForGrouping() {
		return selectedColumnsForGrouping;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void setSelectedColumnsForGrouping(List<String> selectedColumnsForGrouping) {
		// The method is final, so the constructors that call it cannot run a subclass override. It
		// stores the given list without copying it and passes the previous value to
		// firePropertyChange; that value is null on the first call, from a constructor.
		List<String> oldValue = this.selectedColumnsForGrouping;
		this.selectedColumnsForGrouping = selectedColumnsForGrouping;
		firePropertyChange("analyzergroupingcolumns", oldValue, selectedColumnsForGrouping);
	}
	
	@Override
	public boolean isCustomGrouping() {
		// Always true, which matches saveConfiguration always storing the grouping as custom.
		return true;
	}
}
