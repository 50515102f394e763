/*
 * Describes one metric: its storage unit, type, aggregation, flags for agent and application
 * splitting, default thresholds, display color and display aggregation bits. The constructors
 * chain into the eleven-argument one, which is the only constructor that creates a Thresholds
 * object; the no-arg constructor leaves thresholds null until setThresholds, setDefaultThreshold
 * or restoreState supplies one, and the getDefault threshold getters dereference it. restoreState
 * and saveState read and write the same keys, and restoreState falls back to the current field
 * values, so fields absent from a memento keep their defaults. clone and deepCopy return a copy
 * that has its own Thresholds.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.Initializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.HashSet;
import java.util.Set;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class Metric implements MetricInterface, Copyable {
	
	/**
	 * Memento keys shared by restoreState and saveState; changing a key's value makes previously
	 * saved mementos load with the current default for that field.
	 */
	private static final String DESCRIPTION_KEY 		= "description";
	private static final String UNIT_KEY 				= "unit";
	private static final String TYPE_KEY 				= "type";
	private static final String AGGR_TYPE_KEY 			= "aggrtype";
	private static final String SUM_KEY 				= "sum";
	private static final String ICON_NAME_KEY 			= "iconname";
	private static final String DELTA_KEY 				= "delta";
	private static final String AVERAGE_KEY 			= "average";
	private static final String ENABLED_KEY 			= "enabled";
	private static final String COLOR_KEY 				= "color";
	private static final String DISPLAY_AGGREGATION_KEY	= "displayaggregation";
	private static final String MEASURE_CLASS_KEY 		= "measureclass";
	private static final String RATE_SUPPORT_KEY = "ratesupport";

	/**
	 * if set, the metric will only be visible for options that have "allow
	 * agent split" set
	 */
	private static final String ALLOW_AGENT_SPLIT_KEY = "allowagentsplit";
	private static final String ALLOW_APPLICATION_SPLIT_KEY = "allowapplicationsplit";
	private static final String AGENT_SPLIT_DEFAULT_KEY = "agentsplitdefault";
	private static final String APPLICATION_SPLIT_DEFAULT_KEY = "applicationsplitdefault";
	private static final String BASELINE_TEST_METHOD_KEY = "baselinetestmethod";
	private static final String INCLUDE_FIRST_DELTA_KEY = "includefirstdelta";
	
	/**
	 * name of the metric
	 */
	String description;
	
	/** 
	 * unit that was used when storing the recorded data  
	 * (although the Unit can be converted to any other Unit...)
	 */
	Unit unit = Unit.ms;
	
	/**
	 * The defaults below apply to objects built with the no-arg constructor and to any key missing
	 * from a memento passed to restoreState.
	 */
	BaselineTestMethod baselineTestMethod = BaselineTestMethod.NONE;

	Type type = Type.metric;
	
	AggrType aggrType = AggrType.avg;
	
	boolean sum; 
	
	RateSupport rateSupport = RateSupport.all;

	boolean includeFirstDelta = false;

	private String iconName;

	private boolean calculateDelta = false;
	
	private Thresholds thresholds;

	/**
	 * export units average the metric over all agents even if it is measured on
	 * multiple agents (e.g. exports the overall GC time at a certain time)
	 */
	private boolean onlyAverageAllAgent;

	private boolean enabled = true;

	/**
	 * The values are only stored (at the ImportUnit) if the server hasn't any
	 * other option to store it or if this value is explicitly activated (e.g.
	 * database time)
	 */
	private boolean agentSplitDefault = false;
	/**
	 * The values are only stored (at the ImportUnit) if the server hasn't any
	 * other option to store it or if this value is explicitly activated (e.g.
	 * database time)
	 */
	private boolean applicationSplitDefault = false;

	/**
	 * if set, the metric will only be visible for options that have "allow
	 * agent split" set
	 */
	private boolean allowAgentSplit = true;
	/**
	 * if set, the metric will only be visible for options that have "allow
	 * application split" set
	 */
	private boolean allowApplicationSplit = true;
	
	private Class<?> measureClass;
	
	/**
	 * Each new instance gets a random color. saveState writes it as a string, and restoreState
	 * replaces it only when the memento has a color entry, so an unsaved metric keeps its random
	 * color. The annotation excludes the field from the client-server serialization factory named
	 * here.
	 */
	@ExcludeFromSerializer(
		value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		initializedBy = @Initializer(isStatic = true)
	)
	private RgbColor rgbColor = RgbColors.getRandomColor();
	
	/**
	 * Bitmap of the display aggregation flags; default value is 31 (all).
	 */
	private int displayAggregations = 31;
	
	/**
	 * Names are stored trimmed and upper-cased, which matches the normalization in isDeprecated.
	 */
	private final static Set<String> deprecatedNames = new HashSet<>();
	static {
		initDeprecatedNames();
	}
	
	private static void initDeprecatedNames() {
		deprecatedNames.add("Measurements".trim().toUpperCase());
		deprecatedNames.add(".NET Memory Consumption (System)".toUpperCase());
	}
	
	/**
	 * Case and surrounding blanks are ignored: " measurements " becomes "MEASUREMENTS" and is
	 * found. The assert only runs with assertions enabled; otherwise a null name throws
	 * NullPointerException at trim.
	 */
	protected static boolean isDeprecated(String name) {
		assert (name != null);
		return deprecatedNames.contains(name.trim().toUpperCase());
	}
	
	/**
	 * Leaves thresholds and measureClass null; isAgentBased and the getDefault threshold getters
	 * need them set first.
	 */
	public Metric() {
	}
	
	/**
	 * Always starts with a fresh Thresholds. The boolean arguments come in the order
	 * agentSplitDefault, applicationSplitDefault, allowAgentSplit, allowApplicationSplit; because
	 * all four are booleans, swapping two of them still compiles.
	 */
	public Metric(Unit unit, Type type, AggrType aggrType, boolean sum, 
					String description, Class<?> measureClass, boolean agentSplitDefault,
					boolean applicationSplitDefault,
					boolean allowAgentSplit, boolean allowApplicationSplit, BaselineTestMethod baselineTestMethod) {
		this.thresholds = new Thresholds();
		this.unit = unit;
		this.type = type;
		this.aggrType = aggrType;
		this.sum = sum;
		this.description = description;
		this.measureClass = measureClass;
		this.allowAgentSplit = allowAgentSplit;
		this.allowApplicationSplit = allowApplicationSplit;
		this.agentSplitDefault = agentSplitDefault;
		this.applicationSplitDefault = applicationSplitDefault;
		this.baselineTestMethod = baselineTestMethod;
	}

	public Metric(Unit unit, Type type, AggrType aggrType, boolean sum, 
					String description, Class<?> measureClass, BaselineTestMethod baselineTestMethod) {
		// Passes true for both split defaults and both allow flags.
		this(unit, type, aggrType, sum, description, measureClass, true, true,
				true, true, baselineTestMethod);
	}

	/**
	 * Creates Metric with parameters and predefined thresholds
	 * 
	 * @param unit the unit to display the metric and its thresholds in
	 * @param type the Type of the Metric
	 * @param sum <code>true</code> if the metric should be summed up (instead of averaging it). 
	 * @param description the name of the metric
	 * @param upperSevere the upper severe threshold
	 * @param upperWarning the upper warning threshold
	 * @param lowerWarning the lower warning threshold
	 * @param lowerSevere the lower severe threshold
	 * @param measureClass the measure class of the metric
	 */
	public Metric(Unit unit, Type type, AggrType aggrType, boolean sum, 
			String description, 
			double upperSevere, double upperWarning, double lowerWarning, double lowerSevere, 
			Class<?> measureClass,
			boolean agentSplitDefault, boolean applicationSplitDefault,
			boolean allowAgentSplit, boolean allowApplicationSplit, BaselineTestMethod baselineTestMethod) {
		// Chaining first guarantees that thresholds exists before the four setters below run.
		this(unit, type, aggrType, sum, description, measureClass, agentSplitDefault, applicationSplitDefault, allowAgentSplit, allowApplicationSplit, baselineTestMethod);
		this.thresholds.setLowerSevere(lowerSevere);
		this.thresholds.setLowerWarning(lowerWarning);
		this.thresholds.setUpperSevere(upperSevere);
		thresholds.setUpperWarning(upperWarning);
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isSum() {
		return sum;
	}

	@Override
	public Unit getUnit() {
		return unit;
	}

	@Override
	public void setUnit(Unit unit) {
		this.unit = unit;
	}
	
	@Override
	public BaselineTestMethod getBaselineTestMethod() {
		return baselineTestMethod;
	}

	public void setBaselineTestMethod(BaselineTestMethod tm) {
		baselineTestMethod = tm;
	}
	
	@Override
	public Type getType() {
		return type;
	}
	
	@Override
	public AggrType getAggrType() {
		return aggrType;
	}

	/**
	 * Converted from aggrType on every call, so changes made through setAggrType or restoreState
	 * show up at once.
	 */
	public AggregationType getAggregationType() {
		return AggregationTypes.getAggregationType(aggrType);
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean isAllowAgentSplit() {
		return allowAgentSplit;
	}

	@Override
	public void setAllowAgentSplit(boolean allowAgentSplit) {
		this.allowAgentSplit = allowAgentSplit;
	}

	@Override
	public boolean isAllowApplicationSplit() {
		return allowApplicationSplit;
	}

	@Override
	public void setAllowApplicationSplit(boolean allowApplicationSplit) {
		this.allowApplicationSplit = allowApplicationSplit;
	}

	@Override
	public boolean isAgentSplitDefault() {
		return agentSplitDefault;
	}

	@Override
	public void setAgentSplitDefault(boolean agentSplitDefault) {
		this.agentSplitDefault = agentSplitDefault;
	}

	@Override
	public boolean isApplicationSplitDefault() {
		return applicationSplitDefault;
	}

	@Override
	public void setApplicationSplitDefault(boolean applicationSplitDefault) {
		this.applicationSplitDefault = applicationSplitDefault;
	}

	@Override
	public Class<?> getMeasureClass() {
		return measureClass;
	}
	
	@Override
	public double getDefaultLowerSevere() {
		return this.thresholds.getLowerSevere();
	}
	
	@Override
	public double getDefaultLowerWarning() {
		return this.thresholds.getLowerWarning();
	}

	@Override
	public double getDefaultUpperSevere() {
		return this.thresholds.getUpperSevere();
	}
	
	@Override
	public double getDefaultUpperWarning() {
		return this.thresholds.getUpperWarning();
	}
	
	@Override
	public boolean isOnlyAverageAllAgent() {
		return onlyAverageAllAgent;
	}
	
	/**
	 * Sets the flag that isOnlyAverageAllAgent returns and that is stored under the average key.
	 */
	public void setAgentIndependent(boolean onlyAverageAllAgent) {
		this.onlyAverageAllAgent = onlyAverageAllAgent;
	}
	
	@Override
	public RgbColor getRgbColor() {
		return rgbColor;
	}
	
	/**
	 * A null color is ignored and the previous color is kept, so this setter never makes rgbColor
	 * null, which saveState dereferences.
	 */
	public void setRgbColor(RgbColor color) {
		if (color != null) {
			this.rgbColor = color;
		}
	}
	
	/**
	 * Returns the same value as getUnit: values are displayed in the unit they were stored in.
	 */
	@Override
	public Unit getDisplayUnit() {
		return unit;
	}
	
	@Override
	public int getDisplayAggregations() {
		return displayAggregations;
	}
	
	@Override
	public void setDisplayAggregations(int displayAggregations) {
		this.displayAggregations = displayAggregations;
	}

	
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	
	@Override
	public String getIconName() {
		return iconName;
	}

	public void setCalculateDelta(boolean calculateDelta) {
		this.calculateDelta = calculateDelta;
	}
	
	@Override
	public boolean isCalculateDelta() {
		return calculateDelta;
	}
	
	/**
	 * Only exactly MonitorMeasure.class counts as not agent-based, because Class.equals compares
	 * identity; a subclass of MonitorMeasure counts as agent-based. A null measureClass throws
	 * NullPointerException.
	 */
	public boolean isAgentBased() {
		return !measureClass.equals(MonitorMeasure.class);
	}
	
	@Override
	public RateSupport getRateSupport() {
		return rateSupport;
	}

	@Override
	public void setRateSupport(RateSupport rateSupport) {
		this.rateSupport = rateSupport;
	}

	public String getMementoTypeId() {
		return "metric";
	}

	/**
	 * Every read passes the current field value as its fallback, so a partial memento overwrites
	 * only what it contains. The color is parsed only when present. A measure class name that
	 * cannot be loaded leaves measureClass unchanged. Thresholds are replaced only when a
	 * "thresholds" child exists, and they are restored into a new Thresholds through the object
	 * cache.
	 */
	public void restoreState(MementoInterface memento, 
			StatefulObjectCacheInterface objectCache) 
			throws IllegalArgumentException {
		this.description = memento.getString(DESCRIPTION_KEY, this.description);
		this.unit = memento.getEnum(UNIT_KEY, this.unit);
		this.type = memento.getEnum(TYPE_KEY, this.type);
		this.aggrType = memento.getEnum(AGGR_TYPE_KEY, this.aggrType);
		this.sum = memento.getBoolean(SUM_KEY, this.sum);
		this.iconName = memento.getString(ICON_NAME_KEY, this.iconName);
		this.calculateDelta = memento.getBoolean(DELTA_KEY, this.calculateDelta);
		this.onlyAverageAllAgent = memento.getBoolean(AVERAGE_KEY, this.onlyAverageAllAgent);
		this.enabled = memento.getBoolean(ENABLED_KEY, this.enabled);
		this.agentSplitDefault = memento.getBoolean(AGENT_SPLIT_DEFAULT_KEY, this.agentSplitDefault);
		this.applicationSplitDefault = memento.getBoolean(APPLICATION_SPLIT_DEFAULT_KEY, this.applicationSplitDefault);
		this.allowAgentSplit = memento.getBoolean(ALLOW_AGENT_SPLIT_KEY, this.allowAgentSplit);
		this.allowApplicationSplit = memento.getBoolean(ALLOW_APPLICATION_SPLIT_KEY, this.allowApplicationSplit);

		String color = memento.getString(COLOR_KEY, null);
		if (color != null) {
			this.rgbColor = RgbColor.valueOf(color);
		}
		
		this.displayAggregations = memento.getInteger(DISPLAY_AGGREGATION_KEY, this.displayAggregations);
		// Resolved with Class.forName, which also initializes the named class.
		String measureClassName = memento.getString(MEASURE_CLASS_KEY, "");
		if (measureClassName != null) {
			try {
				this.measureClass = Class.forName(measureClassName);
			} catch (ClassNotFoundException e) {
				// unknown class: keep the current measure class
			}
		}
		
		MementoInterface child = memento.getChild("thresholds");
		if (child != null) {
			thresholds = objectCache.restoreObjectState(child, new Thresholds());
		}
		
		// These three are read last, matching their position in saveState.
		rateSupport = memento.getEnum(RATE_SUPPORT_KEY, rateSupport);
		baselineTestMethod = memento.getEnum(BASELINE_TEST_METHOD_KEY, baselineTestMethod);
		includeFirstDelta = memento.getBoolean(INCLUDE_FIRST_DELTA_KEY, includeFirstDelta);
	}

	
	/**
	 * Writes the keys that restoreState reads. measureClass and thresholds are written only when
	 * non-null, so restoring such a memento keeps whatever the target object already holds for
	 * them. rgbColor must be non-null here.
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putString(DESCRIPTION_KEY, this.description);
		memento.putEnum(UNIT_KEY, this.unit);
		memento.putEnum(TYPE_KEY, this.type);
		memento.putEnum(AGGR_TYPE_KEY, this.aggrType);
		memento.putBoolean(SUM_KEY, this.sum);
		memento.putString(ICON_NAME_KEY, this.iconName);
		memento.putBoolean(DELTA_KEY, this.calculateDelta);
		memento.putBoolean(AVERAGE_KEY, this.onlyAverageAllAgent);
		memento.putBoolean(ENABLED_KEY, this.enabled);
		memento.putBoolean(AGENT_SPLIT_DEFAULT_KEY, this.agentSplitDefault);
		memento.putBoolean(APPLICATION_SPLIT_DEFAULT_KEY, this.applicationSplitDefault);
		memento.putBoolean(ALLOW_AGENT_SPLIT_KEY, this.allowAgentSplit);
		memento.putBoolean(ALLOW_APPLICATION_SPLIT_KEY, this.allowApplicationSplit);
		memento.putString(COLOR_KEY, rgbColor.asString());
		memento.putInteger(DISPLAY_AGGREGATION_KEY, displayAggregations);
		if (measureClass != null) {
			memento.putString(MEASURE_CLASS_KEY, measureClass.getName());
		}
		if (thresholds != null) {
			mementoCache.addMementoChild(memento, thresholds);
		}
		memento.putEnum(RATE_SUPPORT_KEY, rateSupport);
		memento.putEnum(BASELINE_TEST_METHOD_KEY, baselineTestMethod);
		memento.putBoolean(INCLUDE_FIRST_DELTA_KEY, includeFirstDelta);
	}

	/**
	 * Discards the current thresholds, including values set by the threshold constructor, and
	 * starts again from a new Thresholds.
	 */
	public void setDefaultThreshold() {
		this.thresholds = new Thresholds();
	}
	
	@Override
	public Thresholds getThresholds() {
		return thresholds;
	}
	
	public void setThresholds(Thresholds thresholds) {
		this.thresholds = thresholds;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMeasureClass(Class<?> measureClass) {
		this.measureClass = measureClass;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setAggrType(AggrType aggrType) {
		this.aggrType = aggrType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSum(boolean sum) {
		this.sum = sum;
	}

	public void setIncludeFirstDelta(boolean includeFirstDelta) {
		this.includeFirstDelta = includeFirstDelta;
	}

	@Override
	public boolean isIncludeFirstDelta() {
		return includeFirstDelta;
	}

	/**
	 * Delegates to clone. Thresholds are copied, but the other references, such as description,
	 * measureClass and rgbColor, are shared with the original.
	 */
	public Copyable deepCopy() throws ObjectCopyException {
		return this.clone();
	}

	/**
	 * Always fails; callers must use deepCopy or clone instead.
	 */
	public Copyable shallowCopy() throws ObjectCopyException {
		throw new ObjectCopyException(new UnsupportedOperationException(),
			"shallow copy not supported for metrics");
	}

	/**
	 * Object.clone copies every field, and thresholds is then cloned so that edits to one metric's
	 * thresholds leave the other's untouched. A clone failure is turned into an InternalError
	 * instead of a checked exception.
	 */
	@Override
	public Metric clone() {
		Metric metric;
		try {
			metric = (Metric) super.clone();
		} catch (CloneNotSupportedException e) {
			// not expected to happen
			throw new InternalError(e.getMessage());
		}
		if (this.thresholds != null) {
			metric.thresholds = this.thresholds.clone();
		}
		return metric;
	}

}
