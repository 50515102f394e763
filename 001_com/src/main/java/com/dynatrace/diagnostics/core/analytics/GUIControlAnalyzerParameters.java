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

/**
 * The analyzer parameters for the {@link GUIControlAnalyzer}.
 */
@SerializedBy({
  "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", //
  "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class GUIControlAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	/**
	 * Version 1
	 */
	private static final long serialVersionUID = 1L;

	// The constant names are the accepted values of the "analyzergrouping" option and are matched
	// by name, so renaming one changes what users can set.
	public static enum GroupingType {
		controlCaption, controlCaptionControlClass
	};

	// Static and not final. The constructors copy it when an instance is created, so changing it
	// later does not affect existing instances.
	private static GroupingType defaultGrouping = GroupingType.controlCaption;

	/**
	 * Method to get the default grouping type for the GUI controls analyzer
	 * parameters.
	 *
	 * @return The default grouping type
	 */
	public static GroupingType getDefaultGrouping() {
		return defaultGrouping;
	}

	/**
	 * The type how results are grouped.
	 */
	private GroupingType grouping = defaultGrouping;

	// Holds a single entry, filled once here and copied into every options map.
	private static final Map<String, String[]> availableUserOptions = new HashMap<String, String[]>(
			1);
	static {
		availableUserOptions.put("analyzergrouping",
				EnumUtils.getNames(GroupingType.class));
	}

	/**
	 * The public empty default constructor that uses the default grouping type.
	 */
	public GUIControlAnalyzerParameters() {
		super();
		grouping = defaultGrouping;
	}

	/**
	 * The public constructor using the defined values.
	 *
	 * @param grouping
	 *            The grouping type how results are grouped
	 */
	public GUIControlAnalyzerParameters(GroupingType grouping) {
		super();
		this.grouping = grouping;
	}

	/**
	 * The internally used copy constructor.
	 *
	 * @param copy
	 *            The instance to copy
	 */
	protected GUIControlAnalyzerParameters(GUIControlAnalyzerParameters copy) {
		super(copy);
		this.grouping = copy.getGrouping();
	}

	/**
	 * Returns the type where results are grouped.
	 *
	 * @return The grouping type
	 */
	public GUIControlAnalyzerParameters.GroupingType getGrouping() {
		return this.grouping;
	}

	/**
	 * Sets the grouping type.
	 *
	 * @param grouping
	 *            The grouping type to set
	 */
	public void setGrouping(GUIControlAnalyzerParameters.GroupingType grouping) {
		final GroupingType old = this.grouping;
		this.grouping = grouping;
		// The property name is the same "analyzergrouping" key used for user options and the
		// memento. Listeners get the old and new value.
		firePropertyChange("analyzergrouping", old, this.grouping);
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.guicontrol;
	}

	@Override
	protected void addAvailableUserOptions(Map<String, String[]> map) {
		super.addAvailableUserOptions(map);
		map.putAll(availableUserOptions);
	}

	@Override
	public void setUserOption(String key, String value) {
		// Every key, including "analyzergrouping", is passed to the superclass first.
		super.setUserOption(key, value);
		if (key.equals("analyzergrouping"))
			this.setGrouping(EnumUtils.getEnumConstant(
					GroupingType.class, value));
	}

	@Override
	public String getUserOption(String key) {
		if (key.equals("analyzergrouping"))
			return this.getGrouping().name();
		return super.getUserOption(key);
	}

	@Override
	public String getUserOptionLabel(String key, String value) {
		if (key.equals("analyzergrouping")) {
			// A null value asks for the label of the option itself.
			if (value == null)
				return Messages.AnalyzerParametersWithRecordLimit_OPTION_NAME_GROUP_BY;
			if (GroupingType.controlCaption.name().equals(value))
				return Messages.GUIControlAnalyzerParameters_OPTION_NAME_GROUP_BY_CONTROL_CAPTION;
			if (GroupingType.controlCaptionControlClass.name().equals(value))
				return Messages.GUIControlAnalyzerParameters_OPTION_NAME_GROUP_BY_CONTROL_CAPTION_AND_CLASS;
		}
		return super.getUserOptionLabel(key, value);
	}

	@Override
	public String getMementoTypeId() {
		// The same type id as generic analyzer parameters.
		return "analyzerparameters";
	}

	@Override
	public void restoreConfiguration(MementoInterface mi,
			StatefulObjectCacheInterface soci) throws IllegalArgumentException {
		// A missing entry keeps the current grouping. Going through setGrouping means restoring
		// also fires a property change.
		this.setGrouping(mi
				.getEnum("analyzergrouping", this.getGrouping())); // $NON-NLS-1$
	}

	@Override
	public void saveConfiguration(MementoInterface mi, MementoCacheInterface mci) {
		mi.putEnum("analyzergrouping", this.getGrouping()); // $NON-NLS-1$
	}

	@Override
	public boolean hasInternalEqualState(AnalyzerParameters other) {
		// Only the grouping is compared here; superclass state is not.
		if (!(other instanceof GUIControlAnalyzerParameters))
			return false;

		if (!this.getGrouping().equals(
				((GUIControlAnalyzerParameters) other).getGrouping()))
			return false;

		return true;
	}

	@Override
	public GUIControlAnalyzerParameters copy() throws ObjectCopyException {
		// super(copy) also copies the superclass state.
		return new GUIControlAnalyzerParameters(this);
	}

}
