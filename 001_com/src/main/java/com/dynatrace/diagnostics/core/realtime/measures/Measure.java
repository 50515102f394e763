/*
 * A measure binds a metric reference to display settings (description, color, display unit,
 * display aggregations), four threshold limits, a service context and an error severity. Where its
 * own value is unset, it falls back to the metric's value. The metric-reference constructor copies
 * the metric's defaults. restoreState rebuilds a measure from a memento by resolving the stored
 * group and metric ids, either through a MetricProvider (3.0.0 and later) or by scanning all
 * metric groups, and saveState writes the same keys back. Also provided: source-group matching, a
 * threshold ordering check, business transaction context compatibility, and nested enums with
 * ordinal lookups.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.sdk.units.Rate;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.util.modern.Persistence;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;


/**
 * T is the measure's configuration type and is handed to CoreMeasure unchanged.
 */
@ExcludeFromSerializer({
	"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
	"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory"
})
@SerializedBy({
	"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"
})

@SuppressWarnings("unused")
public class Measure<T extends MeasureConfig> extends CoreMeasure<T> implements MeasureInterface<T> {

	// Used only by restoreState, to report entries whose metric could not be resolved or is
	// deprecated.
	private static Logger logger = Logger.getLogger(Measure.class.getName());

	// Memento keys shared by saveState and restoreState; renaming one means stored state no longer
	// restores that field.
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_THRESHOLD_LOWER_WARNING = "threshold.lower.warning";
	private static final String KEY_THRESHOLD_UPPER_WARNING = "threshold.upper.warning";
	private static final String KEY_THRESHOLD_LOWER_SEVERE = "threshold.lower.severe";
	private static final String KEY_THRESHOLD_UPPER_SEVERE = "threshold.upper.severe";
	private static final String KEY_COLOR_RED = "color.red";
	private static final String KEY_COLOR_GREEN = "color.green";
	private static final String KEY_COLOR_BLUE = "color.blue";
	private static final String KEY_DISPLAY_UNIT = "displayunit";
	private static final String KEY_RATE = "rate";
	private static final String KEY_DISPLAY_AGGREGATIONS = "displayaggregations";
	private static final String KEY_SERVICE_CONTEXT = "servicecontext";
	private static final String KEY_USER_DEFINED = "userdefined";
	private static final String KEY_ERROR_SEVERITY = "errorseverity";

	// Shared by the three fromOrd lookups below.
	private static final String MESSAGE_INVALID_ORDINAL = "Invalid ordinal";

	// Each constant carries a display text from Messages. fromOrd maps ordinals back to constants,
	// so inserting or reordering constants changes what a stored ordinal means.
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum Match {

		starts(Messages.Measure_STARTS),

		ends(Messages.Measure_ENDS),

		contains(Messages.Measure_CONTAINS),

		equals(Messages.Measure_EQUALS),

		lower(Messages.Measure_LOWER),

		greater(Messages.Measure_GREATER),

		regex(Messages.Measure_REGEX),

		notStarts(Messages.Measure_NOT_STARTS),

		notEnds(Messages.Measure_NOT_ENDS),

		notContains(Messages.Measure_NOT_CONTAINS),

		notEquals(Messages.Measure_NOT_EQUALS),

		notRegex(Messages.Measure_NOT_REGEX);

		private final String displayName;

		Match(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * Valid ordinals are 0 to 11: fromOrd(3) returns equals, while fromOrd(12) or fromOrd(-1)
		 * throws IndexOutOfBoundsException.
		 */
		public static Match fromOrd(int ord) {
			if ((ord < 0) || (ord >= values().length))
				throw new IndexOutOfBoundsException(MESSAGE_INVALID_ORDINAL);
			return values()[ord];
		}

		public String getDisplayName() {
			return displayName;
		}


	};

	// Ordinals are mapped back by fromOrd, so constant order must stay stable.
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum Evaluation {

		stringValue(Messages.Measure_EVALUATION_STRING_VALUE),

		numericValue(Messages.Measure_EVALUATION_NUMERIC_VALUE),

		occurrence(Messages.Measure_EVALUATION_OCCURRENCE),

		lowercaseStringValue(Messages.Measure_EVALUATION_LOWERCASE_STRING_VALUE),


		regexKeyValuePair(Messages.Measure_EVALUATION_REGEX_KEY_VALUE_PAIR);

		private final String displayName;

		Evaluation(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * Valid ordinals are 0 to 4; anything else throws IndexOutOfBoundsException.
		 */
		public static Evaluation fromOrd(int ord) {
			if ((ord < 0) || (ord >= values().length))
				throw new IndexOutOfBoundsException(MESSAGE_INVALID_ORDINAL);
			return values()[ord];
		}

		public String getDisplayName() {
			return displayName;
		}

		/**
		 * Every constant except regexKeyValuePair may be chosen by a user.
		 */
		public boolean isUserSelectable() {
			return this != regexKeyValuePair;
		}


	};


	// Labels contain spaces and are what stringify returns; fromString accepts them back.
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum UsedMethod {

		all("all"),

		firstOccurrence("first occurrence"),

		entryPoint("entry point");

		private final String label;

		UsedMethod(String label) {
			this.label = label;
		}

		public String stringify() {
			return label;
		}

		/**
		 * Valid ordinals are 0 to 2.
		 */
		public static UsedMethod fromOrd(int ord){
			if ((ord < 0) || (ord >= values().length))
				throw new IndexOutOfBoundsException(MESSAGE_INVALID_ORDINAL);
			return values()[ord];
		}

		/**
		 * Accepts "all", plus either the label "entry point" or the constant name "entryPoint".
		 * Every other input, including null and "first occurrence", yields firstOccurrence,
		 * because the literals are the receivers of equals.
		 */
		public static UsedMethod fromString(String monikerOrMethodName) {
			if ("all".equals(monikerOrMethodName)) {
				return all;
			} else if ("entry point".equals(monikerOrMethodName) || "entryPoint".equals(monikerOrMethodName)) {
				return entryPoint;
			} else {
				return firstOccurrence;
			}
		}
	}

	// Excluded from Persistence, yet saveState and restoreState still carry it under
	// "userdefined".
	@Persistence(mode=Persistence.Mode.exclude)
	protected boolean isUserdefined = true;

	// An empty value makes getDescription fall back to the metric's description.
	protected String description = "";

	// Null means getRgbColor asks RgbColors for the metric's color.
	protected RgbColor rgbColor;

	// Unit.none (or null) makes getDisplayUnit return the metric's unit instead.
	protected Unit displayUnit = Unit.none;

	// Still written and read under "rate" by saveState and restoreState.
	@Deprecated
	protected Rate rate = Rate.purepath;

	// Bit mask of aggregation types tested by isDisplayAggrMatch; 0 means use the metric's mask.
	protected int displayAggregations;



	// May be null (no-arg constructors, unresolved or deprecated metrics); getMetricReference
	// casts it to MetricReference.
	protected MetricReferenceInterface metricReference;

	// Every constructor creates one; the threshold accessors below delegate to it without a null
	// check.
	protected Thresholds threshold;

	private ServiceContext serviceContext = ServiceContext.SERVER;

	private ErrorEvaluationSeverity errorEvaluationSeverity = ErrorEvaluationSeverity.none;

	// Percentiles come from the path aggregates; single measurements then keep no percentile
	// counter (see MeasurementAccumulator).
	private boolean pathAggregatePercentiles = false;


	// Chains to the three-argument constructor with no config and no agent group.
	public Measure(MetricReferenceInterface metricReference) {
		this(metricReference, null);
	}

	public Measure(MetricReferenceInterface metricReference, T measureConfig) {
		this(metricReference, measureConfig, null);
	}

	// Copies thresholds, display unit, display aggregations and split defaults from the referenced
	// metric. The metric reference is stored first, because getMetric reads through it.
	public Measure(MetricReferenceInterface metricReference, T measureConfig, AgentGroupReference agentGroupReference) {
		super(measureConfig);

		this.metricReference = metricReference;

		// A null agent group leaves the inherited first source group as set by the superclass.
		if (agentGroupReference != null)
			setFirstSourceGroupId(agentGroupReference);

		threshold = new Thresholds();

		MetricInterface metric = getMetric();

		if (metric != null) {
			threshold.setUpperSevere(metric.getDefaultUpperSevere());
			threshold.setLowerSevere(metric.getDefaultLowerSevere());
			threshold.setUpperWarning(metric.getDefaultUpperWarning());
			threshold.setLowerWarning(metric.getDefaultLowerWarning());

			displayUnit = metric.getDisplayUnit();

			displayAggregations = metric.getDisplayAggregations();

			// Aggregation is the inverse of the metric's split default: a metric that splits per
			// agent by default yields setAggregated(false).
			setAggregated(!metric.isAgentSplitDefault());
			setApplicationAggregated(!metric.isApplicationSplitDefault());
		}
	}

	// Leaves metricReference null, so getters fall back to their own stored values until a
	// reference is set.
	@SuppressWarnings("unused")
	public Measure(T measureConfig) {
		super(measureConfig);
		threshold = new Thresholds();
	}

	public Measure() {
		super(null);
		threshold = new Thresholds();
	}


	public MeasureType getInitialMeasureType() {
		return MeasureType.Measure;
	}


	public void setMetricReference(MetricReferenceInterface metricReference) {
		this.metricReference = metricReference;
	}

	// The cast throws ClassCastException if a different MetricReferenceInterface implementation
	// was stored.
	@Override
	public MetricReference getMetricReference() {
		return (MetricReference) metricReference;
	}

	@Override
	public void setUserdefined(boolean isUserdefined) {
		this.isUserdefined = isUserdefined;
	}

	@Override
	public boolean isUserdefined() {
		return isUserdefined;
	}

	public void setThreshold(Thresholds threshold) {
		this.threshold = threshold;
	}

	@Override
	public Thresholds getThresholds(){
		return threshold;
	}

	// saveState writes a thresholds child only when this is true.
	@Override
	public boolean isThresholdActive() {
		return threshold.isSet();
	}

	@Override
	public void setThresholdLowerSevere(double value) {
		threshold.setLowerSevere(value);
	}

	@Override
	public double getThresholdLowerSevere() {
		return threshold.getLowerSevere();
	}

	@Override
	public void setThresholdLowerWarning(double value) {
		threshold.setLowerWarning(value);
	}

	@Override
	public double getThresholdLowerWarning() {
		return threshold.getLowerWarning();
	}

	@Override
	public void setThresholdUpperSevere(double value) {
		threshold.setUpperSevere(value);
	}

	@Override
	public double getThresholdUpperSevere() {
		return threshold.getUpperSevere();
	}

	@Override
	public void setThresholdUpperWarning(double value) {
		threshold.setUpperWarning(value);
	}

	@Override
	public double getThresholdUpperWarning() {
		return threshold.getUpperWarning();
	}

	// Empty here; getDisplayAttributes returns whatever getKey yields.
	public String getKey() {
		return "";
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	// Writes the fallback into the field. Later calls, and saveState, then see the copied metric
	// description rather than an empty one.
	@Override
	public String getDescription() {
		if ((description == null || description.isEmpty()))
			description = getDisplayDescription();
		return description;
	}

	// Resolution order: own non-empty description, then the metric's non-null description, then
	// "". Unlike getDescription, this does not modify the field.
	public String getDisplayDescription() {
		if ((description != null) && (description.length() >  0))
			return description;

		MetricInterface metric = getMetric();

		if ((metric != null) && (metric.getDescription() != null))
			return metric.getDescription();

		return "";
	}

	public String getDisplayAttributes() {
		return getKey();
	}


	@Override
	public void setRgbColor(RgbColor color) {
		rgbColor = color;
	}

	// Returns the stored color if set, otherwise the metric's color from RgbColors.
	@Override
	public RgbColor getRgbColor() {
		if (rgbColor == null)
			return RgbColors.getColor(getMetric(), false);

		return rgbColor;
	}

	@Override
	public void setDisplayUnit(Unit unit) {
		displayUnit = unit;
	}

	// With no metric available, the stored value is returned as is, which may be Unit.none or
	// null.
	@Override
	public Unit getDisplayUnit() {
		if (displayUnit == null || displayUnit == Unit.none) {
			if (getMetric() != null) {
				return getMetric().getDisplayUnit();
			}
		}
		return displayUnit;
	}

	@Override
	@Deprecated
	public void setRate(Rate rate) {
		this.rate = rate;
	}

	@Override
	@Deprecated
	public Rate getRate() {
		return rate;
	}

	@Override
	public void setDisplayAggregations(int displayAggregations){
		this.displayAggregations = displayAggregations;
	}

	// The final return is reached only with the mask at 0 and no metric, so it returns 0.
	@Override
	public int getDisplayAggregations(){

		if (displayAggregations != 0)
			return displayAggregations;

		if(getMetric() != null){
			return getMetric().getDisplayAggregations();
		}

		return displayAggregations;
	}

	public void setServiceContext(ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	@Override
	public ServiceContext getServiceContext(){
		return serviceContext;
	}

	// Builds a new single-element set on each call.
	public Set<ServiceContext> getSupportedServiceContexts() {
		return EnumSet.of(ServiceContext.SERVER);
	}

	// Every bit of aggrType must be present. Example: a mask of 6 (binary 110) matches aggrType 2
	// but not aggrType 3 (binary 011), since 6 & 3 = 2.
	public boolean isDisplayAggrMatch(int aggrType){
		return ((getDisplayAggregations() & aggrType) == aggrType);
	}

	public boolean isPathAggregatePercentiles() {
		return pathAggregatePercentiles;
	}

	public void setPathAggregatePercentiles(boolean pathAggregatePercentiles) {
		this.pathAggregatePercentiles = pathAggregatePercentiles;
	}

	// Runs the short setData first, then overwrites the remaining fields directly. A null
	// firstSourceAgentGroupReference keeps the current first source group.
	public void setData(
			MetricReference metricReference,
			String description,
			double lowerWarning, double lowerSevere, double upperWarning, double upperSevere,
			boolean isUserdefined,
			RgbColor rgbColor,
			Unit displayUnit, Rate rate,
			int displayAggregations,
			boolean isAgentSplit,
			AgentGroupReference firstSourceAgentGroupReference,
			boolean isChartable,
			boolean ignoredFlag,
			boolean isCalcPercentiles,
			boolean isPathAggPercentiles,
			boolean isCalcBaselines) {

		setData(metricReference, description,
				lowerWarning, lowerSevere, upperWarning, upperSevere,
				isUserdefined);
		this.rgbColor = rgbColor;
		this.displayUnit = displayUnit;
		this.rate = rate;
		this.displayAggregations = displayAggregations;
		setAggregated(isAgentSplit);
		if (firstSourceAgentGroupReference != null)
			setFirstSourceGroupId(firstSourceAgentGroupReference);
		setChartable(isChartable);
		setCalculatePercentiles(isCalcPercentiles);
		setPathAggregatePercentiles(isPathAggPercentiles);
		setCalculateBaselines(isCalcBaselines);
	}

	// Replaces the metric reference and description, and sets all four limits through the
	// threshold setters.
	public void setData(
			MetricReference metricReference,
			String description,
			double lowerWarning, double lowerSevere, double upperWarning, double upperSevere,
			boolean isUserdefined) {
		this.metricReference = metricReference;
		this.description = description;

		this.isUserdefined = isUserdefined;
		setThresholdLowerSevere(lowerSevere);
		setThresholdLowerWarning(lowerWarning);
		setThresholdUpperSevere(upperSevere);
		setThresholdUpperWarning(upperWarning);
	}

	// Diagnostic text of class, first source group, warning and error ranges, and threshold
	// activity.
	public String stringify() {
		StringBuilder sb = new StringBuilder();
		sb.append(" measure.class=").append(this.getClass());
		sb.append(", agentGroup=").append(getFirstSourceGroupId());
		sb.append(", threshold.warning [").append(threshold.getLowerWarning()).append(",").append(threshold.getUpperWarning()).append("]");
		sb.append(", threshold.error [").append(threshold.getLowerSevere()).append(",").append(threshold.getUpperSevere()).append("]");
		sb.append(", threshold.active [").append(isThresholdActive()).append("]");



		return sb.toString();
	}

	// Delegates to the two-argument form using the other measure's first source group and
	// application.
	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> measureToMatch){
		return matchesSourceGroup(measureToMatch.getFirstSourceGroupIdUnSynced(),
		                          measureToMatch.getFirstSourceApplicationUnSynced());
	}

	// Both inherited checks must pass. Each receives the all-groups and "<all-applications>"
	// constants together with the value being tested.
	public final boolean matchesSourceGroup(AgentGroupReference firstSourceAgentGroup,
	                                        String firstSourceApplication) {
		return containsSourceGroupReferences(
				ClientServerConstants.ALL_AGENT_GROUPS,
				firstSourceAgentGroup)
				&& containsSourceApplications(
						"<all-applications>", firstSourceApplication);
	}

	// Same checks as matchesSourceGroup(MeasureInterface), but cannot be overridden.
	@Override
	public final boolean matchesSourceGroupOnly(MeasureInterface<?> measureToMatch) {
		return containsSourceGroupReferences(
				ClientServerConstants.ALL_AGENT_GROUPS,
				measureToMatch.getFirstSourceGroupIdUnSynced())
				&& containsSourceApplications(
						"<all-applications>",
						measureToMatch.getFirstSourceApplicationUnSynced());
	}

	// Checks only the agent group, not the application.
	@Override
	public boolean matchesSourceGroup(AgentGroupReference value) {
		return containsSourceGroupReferences(
				ClientServerConstants.ALL_AGENT_GROUPS, value);
	}

	// Uses ignoreCase true and isNegated false.
	protected boolean matchesString(String value, String matchText, StringMatch match) {
		return StringMatcher.matchesString(value, matchText, match, true, false);
	}

	protected boolean matchesString(String value, String matchText, StringMatch match,
	                                boolean ignoreCase, boolean isNegated) {
		return StringMatcher.matchesString(value, matchText, match, ignoreCase,
		                                   isNegated);
	}

	protected boolean matchesStringExact(String value, String matchText,
	                                     StringMatch match) {
		return StringMatcher.matchesStringExact(value, matchText, match);
	}

	// Plain membership in this measure's source group references, with no all-groups constant
	// passed in.
	@Override
	public boolean matchesSourceGroupExact(AgentGroupReference agentGroupId) {
		if (!getSourceGroupReferences().contains(agentGroupId))
			return false;
		return true;
	}

	// The aggregated time series of a measure is its chartable value.
	@Override
	public boolean isTimeSeries() {
		return isChartable();
	}

	@Override
	public void setTimeSeries(boolean timeSeries) {
		setChartable(timeSeries);
	}

	public boolean matchesSourceGroupExact(MeasureInterface<?> measureToMatch) {
		return matchesSourceGroupExact(measureToMatch.getFirstSourceGroupIdUnSynced());
	}

	// Monitor measures are the only type that stays valid without a metric reference.
	@Override
	public boolean isValid() {
		return super.isValid() && ((metricReference != null) || (getMeasureType() == MeasureType.MonitorMeasure));
	}

	// Restores inherited state, then simple fields, then resolves the metric reference, then
	// units, severity, thresholds and color. For simple fields, the current values act as defaults
	// when a key is missing.
	@Override
	public void restoreState(MementoInterface m, StatefulObjectCacheInterface o)
			throws IllegalArgumentException {
		

		super.restoreState(m, o);

		serviceContext = m.getEnum(KEY_SERVICE_CONTEXT, serviceContext);
		isUserdefined = m.getBoolean(KEY_USER_DEFINED, isUserdefined);
		description = m.getString(KEY_DESCRIPTION, description);

		// Both ids must be present for any lookup to run; otherwise metricReference keeps its
		// current value.
		String metricGroupId = m.getString("metricgroupid", null);
		String metricId = m.getString("metricid", null);
		



		// A memento without a version, or older than 3.0.0, goes to the scan of all metric groups
		// below.
		if ((m.getVersion() != null) && (m.getVersion().isVersionGreaterOrEqual(Version.version_3_0_0_release))) {
			if (metricId != null && metricGroupId != null) {
				
				// The value returned here replaces the group id for all later lookups and log
				// text.
				metricGroupId= MetricGroupUtils.checkMetricGroupKeyId(metricGroupId, metricId);

				// Without a provider in the cache, no lookup runs and metricReference keeps its
				// current value.
				MetricProvider mp = o.getAttribute(MetricProvider.class);
				if (mp != null) {
				
					// For monitor measures the group reference is built here and tagged with the
					// plugin's role key from the schedule config, if that config is cached.
					if (MeasureType.MonitorMeasure.equals(getMeasureType())) {
						
						
						MonitorPluginScheduleConfig mpsc = o
								.getAttribute(MonitorPluginScheduleConfig.class);
						MetricGroupReferenceInterface mgr = new MetricGroupReference();
						mgr.setKeyId(metricGroupId);
						if (mpsc != null) {
							mgr.setMonitorPluginId(mpsc.getPluginConfig()
									.getRoleKey());
						} else {
							mgr.setMonitorPluginId(null);
						}

						metricReference = mp
								.getMetricByReference(new MetricReference(
										metricId, null, mgr));
						// If nothing matches under the plugin's id, the lookup is repeated with no
						// plugin id, and the plugin id is then set back on the group reference.
						if (metricReference == null) {
							mgr.setMonitorPluginId(null);
							metricReference = mp
									.getMetricByReference(new MetricReference(
											metricId, null, mgr));
							if (mpsc != null) {
								mgr.setMonitorPluginId(mpsc.getPluginConfig().getRoleKey());
							} else {
								mgr.setMonitorPluginId(null);
							}
						}
					} else {
						// Other measure types take the group straight from the provider's group
						// provider.
						MetricGroupReferenceInterface mgr = mp.getMetricGroupProvider().getMetricGroup(metricGroupId);
						metricReference = mp
								.getMetricByReference(new MetricReference(
										metricId, null, mgr));
					}
				}

			}
		} else {
			// Scans the factory's groups, comparing ids trimmed and case-insensitively.
			if (metricId != null && metricGroupId != null) {
				metricGroupId= MetricGroupUtils.checkMetricGroupKeyId(metricGroupId, metricId);

				it: for (MetricGroupReferenceInterface mgr : MetricGroupFactory
						.instance().getAllMetricGroups()) {

					if (mgr.getKeyId().trim().equalsIgnoreCase(metricGroupId.trim())) {
						for (MetricReferenceInterface mr : mgr.values()) {


							if (mr.getKeyId().trim().equalsIgnoreCase(metricId.trim())) {
								metricReference = mr;
								break it;
							}
						}
						// only the first matching metric group is searched
						break it;
					}
				}
				
				// An unresolved id that belongs to a deprecated group or metric gets the
				// DEPRECATED marker, which is cleared to null further down.
				if (metricReference == null) {
					if (MetricGroup.isDeprecated(metricGroupId) || Metric.isDeprecated(metricId)) {
						metricReference = MetricReference.DEPRECATED;
					}
				}
			}
		}

		// Monitor measures are not reported, since they may legitimately have no metric. Otherwise
		// a report is made when no provider is cached or the provider asks for missing metrics to
		// be logged.
		if (metricReference == null && getMeasureType() != MeasureType.MonitorMeasure) {
			if (o.getAttribute(MetricProvider.class)==null || o.getAttribute(MetricProvider.class).isLogMissingMetrics()) {
				if (logger.isLoggable(Level.WARNING)) {
					StringBuilder sb = new StringBuilder();
					sb.append("MetricGroup: '").append(metricGroupId).append("', Metric: '").append(metricId).append("'");
					logger.fine("Metric for measure not found. Dropping this entry. " + sb.toString());
				}
			}
		}

		// Replacing the marker with null makes isValid false for all but monitor measures.
		if (metricReference == MetricReference.DEPRECATED) {
			StringBuilder sb = new StringBuilder();
			sb.append("MetricGroup: ").append(metricGroupId).append(" Metric: ").append(metricId);
			logger.info("[Deprecated] uses a deprecated Metric or MetricGroup. Dropping this entry.");
			metricReference = null;
		}

		// Defaults to Unit.none rather than the current field, so a memento without the key
		// discards a unit copied from the metric, and getDisplayUnit then falls back to the
		// metric.
		displayUnit = m.getEnum(KEY_DISPLAY_UNIT, Unit.none);
		rate = m.getEnum(KEY_RATE, rate);
		displayAggregations = m.getInteger(KEY_DISPLAY_AGGREGATIONS, displayAggregations);
		// Also defaults to none instead of the current value.
		errorEvaluationSeverity = m.getEnum(KEY_ERROR_SEVERITY, ErrorEvaluationSeverity.none);

		// Only present if thresholds were active when saved. A missing single key keeps the
		// current limit, for example the metric default set by the constructor.
		MementoInterface thresholds = m.getChild("thresholds");
		if (thresholds != null) {
			threshold.setLowerWarning(thresholds.getDouble(KEY_THRESHOLD_LOWER_WARNING, threshold.getLowerWarning()));
			threshold.setUpperWarning(thresholds.getDouble(KEY_THRESHOLD_UPPER_WARNING, threshold.getUpperWarning()));
			threshold.setLowerSevere(thresholds.getDouble(KEY_THRESHOLD_LOWER_SEVERE, threshold.getLowerSevere()));
			threshold.setUpperSevere(thresholds.getDouble(KEY_THRESHOLD_UPPER_SEVERE, threshold.getUpperSevere()));
		}

		// All three components are needed. A missing one (read as -1) leaves rgbColor unchanged.
		MementoInterface color = m.getChild("color");
		if (color != null) {
			int red = color.getInteger(KEY_COLOR_RED, -1);
			int green = color.getInteger(KEY_COLOR_GREEN, -1);
			int blue = color.getInteger(KEY_COLOR_BLUE, -1);
			if (red != -1 && green != -1 && blue != -1)
				rgbColor = RgbColor.createInstance(red, green, blue);
		}

		// The freshly resolved reference is marked clean.
		if (metricReference != null)
			metricReference.setDirty(false);
	}


	@Override
	public void saveState(MementoInterface m, MementoCacheInterface c) {
		super.saveState(m, c);

		// getMetricReference().getMetricGroupReference() must not be null here, or the group id
		// read throws.
		if (metricReference != null) {
			m.putString("metricgroupid", getMetricReference().getMetricGroupReference().getKeyId());
			m.putString("metricid", getMetricReference().getKeyId());
		}

		m.putEnum(KEY_SERVICE_CONTEXT, serviceContext);
		m.putBoolean(KEY_USER_DEFINED, isUserdefined);
		m.putString(KEY_DESCRIPTION, description);
		m.putEnum(KEY_DISPLAY_UNIT, displayUnit);
		m.putEnum(KEY_RATE, rate);
		m.putInteger(KEY_DISPLAY_AGGREGATIONS, displayAggregations);
		m.putEnum(KEY_ERROR_SEVERITY, errorEvaluationSeverity);

		// Undefined limits are not written, so on restore those limits keep their defaults.
		if (isThresholdActive()) {
			MementoInterface thresholds = new GenericMemento("thresholds");
			m.addChild(thresholds);

			if (!Thresholds.isThresholdUndef(threshold.getLowerWarning()))
				thresholds.putDouble(KEY_THRESHOLD_LOWER_WARNING, threshold.getLowerWarning());
			if (!Thresholds.isThresholdUndef(threshold.getUpperWarning()))
				thresholds.putDouble(KEY_THRESHOLD_UPPER_WARNING, threshold.getUpperWarning());
			if (!Thresholds.isThresholdUndef(threshold.getLowerSevere()))
				thresholds.putDouble(KEY_THRESHOLD_LOWER_SEVERE, threshold.getLowerSevere());
			if (!Thresholds.isThresholdUndef(threshold.getUpperSevere()))
				thresholds.putDouble(KEY_THRESHOLD_UPPER_SEVERE, threshold.getUpperSevere());
		}

		// Reads the field once, so the null check and the three getters use the same object.
		final RgbColor color = rgbColor;
		if (color != null) {
			MementoInterface colorMemento = new GenericMemento("color");
			m.addChild(colorMemento);

			colorMemento.putInteger(KEY_COLOR_RED, color.getRed());
			colorMemento.putInteger(KEY_COLOR_GREEN, color.getGreen());
			colorMemento.putInteger(KEY_COLOR_BLUE, color.getBlue());
		}
	}

	public boolean isAutoSubscribable() {
		return false;
	}

	// Supported when the metric allows rates for all values, or only for deltas and it calculates
	// deltas; never without a metric.
	@Override
	public boolean isRateSupported() {
		MetricInterface metric = getMetric();
		if (metric != null) {
			return metric.getRateSupport().equals(RateSupport.all) || (metric.getRateSupport().equals(RateSupport.delta) && metric.isCalculateDelta());
		}
		return false;
	}

	// Returns the metric's read-only data object, or null when there is no reference.
	@Override
	public Metric getMetric() {
		if (getMetricReference()!=null)
			return getMetricReference().getDataObjectReadOnly();
		else
			return null;
	}


	// Delegates to clone.
	public Copyable deepCopy() throws ObjectCopyException {
		return this.clone();
	}

	// The thresholds are cloned, so editing limits on the copy leaves this measure's limits
	// untouched; every other field is as super.clone returns it.
	@Override
	public Measure<T> clone() {
		@SuppressWarnings("unchecked")
		Measure<T> cloned = (Measure<T>)super.clone();

		if (threshold!=null)
			cloned.threshold = threshold.clone();

		return cloned;
	}


	// Every other measure is treated as matching at this level.
	@Override
	public boolean matchesConfig(MeasureInterface<?> other) {
		return true;
	}

	// Null is accepted. Each side's defined limits form a range: the lower pair gives min and max,
	// the upper pair gives min2 and max2. Rules: lowerSevere <= lowerWarning, upperWarning <=
	// upperSevere, min <= min2 and max <= max2. Example: lower 10/20 and upper 80/90 pass. Lower
	// 10/20 with only upperWarning 15 fails, since max 20 > max2 15.
	public static boolean checkMeasureThresholdsValidity(MeasureInterface<?> ci) {
		if (ci == null)
			return true;

		final double lowerSevere = ci.getThresholdLowerSevere();
		final double lowerWarning = ci.getThresholdLowerWarning();
		// If neither bound on a side is defined, these stay NaN. Any comparison with NaN is false,
		// so that side can never cause a rejection.
		double min = Double.NaN, max = Double.NaN;

		if (Thresholds.isThresholdUndef(lowerSevere) || Thresholds.isThresholdUndef(lowerWarning)) {
			if (!Thresholds.isThresholdUndef(lowerSevere))
				min = max = lowerSevere;
			else if (!Thresholds.isThresholdUndef(lowerWarning))
				min = max = lowerWarning;

		} else {
			min = Math.min(lowerSevere, lowerWarning);
			max = Math.max(lowerSevere, lowerWarning);
		}

		final double upperWarning = ci.getThresholdUpperWarning();
		final double upperSevere = ci.getThresholdUpperSevere();

		double min2 = Double.NaN, max2 = Double.NaN;

		if (Thresholds.isThresholdUndef(upperWarning) || Thresholds.isThresholdUndef(upperSevere)) {
			if (!Thresholds.isThresholdUndef(upperWarning))
				min2 = max2 = upperWarning;
			else if (!Thresholds.isThresholdUndef(upperSevere))
				min2 = max2 = upperSevere;

		} else {
			min2 = Math.min(upperWarning, upperSevere);
			max2 = Math.max(upperWarning, upperSevere);
		}

		if (!Thresholds.isThresholdUndef(lowerSevere) && !Thresholds.isThresholdUndef(lowerWarning) &&
				(lowerSevere > lowerWarning))
			return false;

		if (!Thresholds.isThresholdUndef(upperWarning) && !Thresholds.isThresholdUndef(upperSevere) &&
				(upperWarning > upperSevere))
			return false;

		if (!Thresholds.isThresholdUndef(min) && !Thresholds.isThresholdUndef(min2) && (min > min2))
			return false;

		if (!Thresholds.isThresholdUndef(max) && !Thresholds.isThresholdUndef(max2) && (max > max2))
			return false;

		return true;
	}

	// Business transaction evaluation uses occurrence here.
	public Evaluation getEvalForBtm() {
		return Evaluation.occurrence;
	}

	// Cyclic means the metric group is not path based; without a reference or group it is false.
	@Override
	public boolean isCyclic() {
		if (getMetricReference() != null && getMetricReference().getMetricGroupReference() != null) {
			return !getMetricReference().getMetricGroupReference().isPathBased();
		}
		return false;
	}

	public boolean isAgentSubDynamic() {
		return false;
	}

	public String getAgentSubDynamicKeyContribution() {
		return null;
	}

	// Only ever forces aggregation on, when the metric disallows a split; it never turns
	// aggregation off.
	@Override
	public void enforceAggregationDefaults () {


		MetricInterface metric = getMetric();
		if (metric == null)
			return;

		if (!metric.isAllowAgentSplit())
			setAggregated( true );
		if (!metric.isAllowApplicationSplit())
			setApplicationAggregated( true );
	}

	@Override
	public ErrorEvaluationSeverity getErrorEvaluationSeverity() {
		return errorEvaluationSeverity;
	}

	@Override
	public void setErrorEvaluationSeverity(ErrorEvaluationSeverity errorEvaluationSeverity) {
		this.errorEvaluationSeverity = errorEvaluationSeverity;
	}

	// Cyclic measures, error detection and rate measures are never compatible. Violation measures
	// defer to their source measure.
	@Override
	public boolean isCompatibleToBTContext(ServiceContext context) {
		if (isCyclic()) {
			return false;
		}

		switch (getMeasureType()) {
		case ErrorDetectionMeasure:
		case RateMeasure:
			return false;

		case ViolationMeasure:
			// Relies on a measure of type ViolationMeasure being an instance of that class;
			// otherwise the cast throws.
			MeasureReferenceInterface _measureReference = ((ViolationMeasure) this)
					.getSourceMeasureReference();
			if (_measureReference == null) {
				return false;
			}
			Measure<?> measure = (Measure<?>) _measureReference.getDataObjectReadOnly();
			if (measure == null) {
				return false;
			}
			return measure
					.isCompatibleToBTContext(context);

		case TransactionMeasure:
			// Enum compareTo compares declaration order, so the context must be declared after
			// this measure's own service context.
			return context.compareTo(getServiceContext()) > 0;

		default:
			// Measures from this business transaction value group in the VISIT context are also
			// accepted for the END_USER context. Everything else defers to the service context's
			// own compatibility test.
			if (getMetricReference() != null
					&& getMetricReference().getMetricGroupReference() != null
					&& "Business Transaction Evaluation/Filter/Grouping Values"
					.equals(getMetricReference().getMetricGroupReference()
							.getKeyId()))
			{
				if (getServiceContext() == ServiceContext.VISIT
						&& context == ServiceContext.END_USER)
				{
					return true;
				}
			}

			if (getServiceContext().isCompatibleBTContextTo(context)) {
				return true;
			}

			return false;
		}
	}

	// Returns the same object as getThresholds.
	@Override
	public Thresholds getThreshold() {
		return threshold;
	}
}
