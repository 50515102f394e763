/*
 * Holds the exception analyzer's grouping choice, either throwable class alone or class plus
 * message, on top of the record limit settings of its base class. One key, "analyzergrouping",
 * names the user option, the property change event and the memento entry. Because setUserOption
 * and restoreConfiguration both go through setGrouping, every path that changes the grouping
 * notifies listeners the same way. Copies carry the grouping along, and the internal state check
 * compares the grouping.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.EnumUtils;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.Map;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class ExceptionAnalyzerParameters extends AnalyzerParametersWithRecordLimit {
	private static final long serialVersionUID = 1L;
	
	public static enum GroupingType {
		throwableClass,
		throwableClassMessage
	}
	
	// Shared by all instances that do not choose a grouping, so new parameters group by class and
	// message.
	private static GroupingType defaultGrouping = GroupingType.throwableClassMessage;
	
	public static GroupingType getDefaultGrouping() { return defaultGrouping; }

	private GroupingType grouping = defaultGrouping;

	public ExceptionAnalyzerParameters() {
		this.grouping = defaultGrouping;
	}
	
	public ExceptionAnalyzerParameters(GroupingType grouping) {
		this.grouping = grouping;		
	}
	
	protected ExceptionAnalyzerParameters(ExceptionAnalyzerParameters original) {
		super(original);
		this.grouping = original.getGrouping(); 	
	}
	
	public GroupingType getGrouping() {
		return this.grouping;
	}

	public void setGrouping(GroupingType grouping) {
		GroupingType old = this.grouping;
		this.grouping = grouping;
		// Listeners receive the old and new value under the same key that is used for user options
		// and the memento.
		this.firePropertyChange("analyzergrouping", old, grouping);
	}
	

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.exception;
	}	
	
	private static final Map<String, String[]> availableOptions = new HashMap<String, String[]>(1); 
	static {
		// The offered values are the enum constant names, so a user option value must match a
		// constant name such as throwableClass.
		availableOptions.put("analyzergrouping", EnumUtils.getNames(GroupingType.class));
	}
	
	@Override
	protected void addAvailableUserOptions(Map<String, String[]> result) {
		super.addAvailableUserOptions(result);
		result.putAll(availableOptions);
	}
	
	@Override
	public void setUserOption(String key, String value) {
		// The base class sees every key first, so record limit options keep working; only the
		// grouping key is handled here, afterwards.
		super.setUserOption(key, value);
		if (key.equals("analyzergrouping")) {
			GroupingType op = EnumUtils.getEnumConstant(GroupingType.class, value);
			this.setGrouping(op);			
		}
	}
	
	@Override
	public String getUserOption(String key) {
		if (key.equals("analyzergrouping")) {
			return this.getGrouping().name();
		}
		return super.getUserOption(key);
	}
	
	@Override
	public String getUserOptionLabel(String key, String value) {
		if (key.equals("analyzergrouping")) {
			// A null value asks for the option's own label rather than a value label; unmatched
			// values fall through to the base class.
			if (value == null) 			
				return Messages.AnalyzerParametersWithRecordLimit_OPTION_NAME_GROUP_BY;
			if (GroupingType.throwableClass.name().equals(value)) 
				return Messages.ExceptionAnalyzerParameters_OPTION_NAME_GROUP_BY_EXCEPTION_CLASS;
			if (GroupingType.throwableClassMessage.name().equals(value))
				return Messages.ExceptionAnalyzerParameters_OPTION_NAME_GROUP_BY_EXCEPTION_CLASS_AND_MESSAGE;
		}
		return super.getUserOptionLabel(key, value);
	}
	
	
	// Memento
	
	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}

	@Override
	public void restoreConfiguration(MementoInterface memento, StatefulObjectCacheInterface cache) 
			throws IllegalArgumentException {	
		// The current grouping is passed as the fallback value, and the restore goes through
		// setGrouping, so it also fires a property change.
		this.setGrouping(memento.getEnum("analyzergrouping", this.getGrouping()));
	}
	
	@Override
	public void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum("analyzergrouping", this.getGrouping());
	}
	
	@Override
	public boolean hasInternalEqualState(AnalyzerParameters other) {
		if (!(other instanceof ExceptionAnalyzerParameters)) return false;
		ExceptionAnalyzerParameters o = (ExceptionAnalyzerParameters)other;
		if (!this.getGrouping().equals(o.getGrouping())) return false;
		return true;
	}


	@Override
	public ExceptionAnalyzerParameters copy() throws ObjectCopyException {		
		return new ExceptionAnalyzerParameters(this);
	}
	

}
