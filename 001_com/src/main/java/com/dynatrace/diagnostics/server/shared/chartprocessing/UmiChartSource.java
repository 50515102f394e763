/*
 * Holds one measure, named by a lightweight unique measure identifier, together with what a chart
 * needs to draw it: color, unit, rate, aggregation, fetch switches, grouping criteria and agent
 * details. Most identity getters delegate to the measure identifier, so it must be set before they
 * are called. Names are built lazily and cached. getName picks a label by measure kind.
 * getDisplayName joins the tag values or falls back to getName. getExtendedDisplayName combines
 * both with grouping or agent information.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureDisplayNameUtil;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A chart source that encapsulates a specified (UMI) measure from a specified
 * system, together with its display metadata (display name, color, unit, etc.).
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class UmiChartSource extends AbstractChartSource implements MeasureChartSource {

	// A flag to be set if the instance is created to be used in stateless mode
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private boolean createdForOfflineProcessing = false;

	/**
	 * Supplies system, metric, key, tags and agent data; getSystemId, getTags and the other
	 * delegating getters dereference it without a null check.
	 */
	private LightweightUniqueMeasureIdentifier measureIdentifier;

	/**
	 * Either the name given to a constructor or setName, or the one getName computes on its first
	 * call; it takes part in equals and hashCode.
	 */
	private String cachedName;
	/**
	 * Result of getDisplayName, kept until setName clears it.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String cachedDisplayName;
	/**
	 * Result of getExtendedDisplayName, returned as is on every later call.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String cachedExtendedDisplayName;

	/**
	 * These display settings come from the constructors or setters and are all compared by equals
	 * and hashed by hashCode, except rateSupported.
	 */
	private RgbColor color;
	private Unit displayUnit;
	private AggregationType aggregationType;
	private DisplayRate displayRate;
	private boolean rateSupported;
	
	// Default treatment is to keep this switch turned off
	private boolean fetchThreshold = false;
	
	// Parent configuration ID
	private UUID parentConfigurationId;
	
	// Whether all dynamic measures attached to the parent configuration should be fetched, regardless of the referenceKeyId and tags defined 
	private boolean fetchAllAttachedDynamicMeasures = false;

	// By default, we fetch the captured color of the measure (if any)
	private boolean fetchMeasureColor = true;
	
	/**
	 * Additional display information about the source (agent, transaction name, etc.).
	 */
	private DisplaySourceInfo displayAgentInfo = new DisplaySourceInfo();

	/**
	 * Only set through setSystemProfileName and not derived from the measure identifier, unlike
	 * getSystemId.
	 */
	private String systemProfileName;

	/**
	 * Copied by clone when not null.
	 */
	private SessionReference sessionReference;
	private MeasureType measureType;

	/**
	 * A member indicating the state of the chart source, e.g. that it is not
	 * available.
	 */
	private ChartSource.ChartSourceState state = ChartSource.ChartSourceState.ok;

	/**
	 * A member for indicating which one is the first grouping criterion selected for that
	 * UmiChartSource if it exists.
	 */
	private String groupingCriterion1;

	/**
	 * A member for indicating which one is the second grouping criterion selected for that
	 * UmiChartSource if it exists.
	 */
	private String groupingCriterion2;

	/**
	 * In case there is a grouping criterion defined, this field is used to store
	 * the current grouping value if it was selected by the user.
	 */
	private String groupingValue;

	/**
	 * A member that is used to store some tag to label translation if visible in the UI.
	 */
	private Map<String, String> tagToLabelTranslationMap;

	/**
	 * Flag indicating that user has defined some tags for this
	 * UmiChartSource
	 */
	private boolean userDefined;

	/**
	 * Attributes for the display of the series on the dashboard
	 */
	private String displayAttributes;

	/**
	 * Not part of equals or hashCode, unlike fetchThreshold.
	 */
	private boolean fetchBaselineData;

	/**
	 * Assigns the same defaults as the field initializers; the nine-argument constructor chains
	 * here first, so instances built by either full constructor also start with these values.
	 */
	public UmiChartSource() {
		fetchThreshold = false;
		fetchMeasureColor = true;
		fetchAllAttachedDynamicMeasures = false;
		state = ChartSource.ChartSourceState.ok;
		displayAgentInfo = new DisplaySourceInfo();
	}

	/**
	 * Same as the nine-argument constructor, then also records the parent configuration ID, which
	 * equals and hashCode compare.
	 */
	public UmiChartSource(LightweightUniqueMeasureIdentifier lumi, String name, RgbColor color, Unit displayUnit, DisplayRate displayRate, boolean rateSupported, 
			AggregationType aggregationType, UUID parentConfigurationId, SessionReference sessionReference, MeasureType measureType) {
		this(lumi, name, color, displayUnit, displayRate, rateSupported, aggregationType, sessionReference, measureType);
		this.parentConfigurationId = parentConfigurationId;
	}
	
	/**
	 * Applies the no-argument defaults, then stores the identifier and display settings; a
	 * non-null name becomes cachedName, so getName returns it without computing a localized one.
	 */
	public UmiChartSource(LightweightUniqueMeasureIdentifier lumi, String name, RgbColor color, Unit displayUnit, DisplayRate displayRate, boolean rateSupported, 
			AggregationType aggregationType, SessionReference sessionReference, MeasureType measureType) {
		this();
		measureIdentifier = lumi;
		cachedName = name;
		this.color = color;
		this.aggregationType = aggregationType;
		this.displayUnit = displayUnit;
		this.displayRate = displayRate;
		this.rateSupported = rateSupported;
		this.sessionReference = sessionReference;
		this.measureType = measureType;
	}
	
	public void setParentConfigurationId(UUID parentConfigurationId) {
		this.parentConfigurationId = parentConfigurationId;
	}

	public void setFetchBaselineData(boolean fetchBaselineData) {
		this.fetchBaselineData = fetchBaselineData;
	}

	public boolean isFetchBaselineData() {
		return fetchBaselineData;
	}

	@Override
	public boolean fetchMeasureColor() {
		return fetchMeasureColor;
	}

	public void setFetchMeasureColor(boolean fetchMeasureColor) {
		this.fetchMeasureColor = fetchMeasureColor;
	}
	
	@Override
	public String getSystemProfileName() {
		return systemProfileName;
	}

	@Override
	public String getSystemId() {
		return measureIdentifier.getSystemId();
	}

	@Override
	public String getName() {
		// A name from a constructor, from setName or from an earlier call skips the lookup below.
		if (cachedName != null)
			return cachedName;

		LightweightUniqueMeasureIdentifier lumi = getLightweightUniqueMeasureIdentifier();
		//check if the MeasureName should be translated and set cachedName
		if (lumi.isDynamicMeasure() && getMetricGroupKeyId().equals("dynaTrace System Performance")) {
			// Example: a dynamic measure in the group "dynaTrace System Performance" takes this
			// branch whether or not it was added manually.
			cachedName = MeasureDisplayNameUtil.getDisplayName(1, this);
		} else if ((lumi.isDynamicMeasure() && !isManuallyAdded() && !getChartSourceType().equals(ChartSourceType.ALL_API_MEASURES))) {
			//automatically detected dynamic measure
			cachedName = MeasureDisplayNameUtil.getDisplayName(1, this);
		} else if (("Business Transaction Measure Count".equals(lumi.getMetricKeyId()) || "Non Business Transaction Measure Count".equals(lumi.getMetricKeyId()))
				&& lumi.getTags() != null && !lumi.getTags().isEmpty() && isManuallyAdded() == false && !getChartSourceType().equals(ChartSourceType.ALL_API_MEASURES)) {
			//transaction measure count with tags, not manually added
			cachedName = MeasureDisplayNameUtil.getDisplayName(1, this);
		} else {
			// The remaining cases pick a localized name by measure type; a null measure type falls
			// through to the generic localized measure name.
			if (getMeasureType() == MeasureType.TransactionMeasure) {
				//special handling of TransactionConfiguration names
				String splittedTransactionName = displayAgentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.TransactionName);
				// Builds the name from the transaction name recorded in displayAgentInfo and the
				// measure's key ID.
				cachedName = TransactionConfigurationUtils.extractDisplayName(splittedTransactionName, lumi.getKeyId());
			} else if (getMeasureType() == MeasureType.ViolationMeasure) {
				cachedName = Localizer.getLocalizedViolationMeasureName(lumi.getKeyId());
			} else if (getMeasureType() == MeasureType.ErrorDetectionMeasure) {
				cachedName = Localizer.getLocalizedErrorDetectionMeasureName(lumi.getKeyId());
			} else {
				cachedName = Localizer.getLocalizedMeasureName(getLightweightUniqueMeasureIdentifier());
			}
		}
		return cachedName;
	}

	@Override
	public RgbColor getRgbColor() {
		return color;
	}
	/**
	 * This class returns MEASURE, so the ALL_API_MEASURES comparisons in getName are false for its
	 * instances.
	 */
	@Override
	public ChartSourceType getChartSourceType() {
		return ChartSourceType.MEASURE;
	}

	@Override
	public AggregationType getAggregationType() {
		return aggregationType;
	}

	@Override
	public DisplayRate getDisplayRate() {
		return displayRate;
	}

	public void setDisplayRate(DisplayRate displayRate) {
		this.displayRate = displayRate;
	}

	@Override
	public boolean isRateSupported() {
		return rateSupported;
	}

	public void setRateSupported(boolean rateSupported) {
		this.rateSupported = rateSupported;
	}

	@Override
	public Unit getDisplayUnit() {
		return displayUnit;
	}

	@Override
	public LightweightUniqueMeasureIdentifier getLightweightUniqueMeasureIdentifier() {
		return this.measureIdentifier;
	}

	public void setDisplayUnit(Unit displayUnit) {
		this.displayUnit = displayUnit;
	}

	public void setAggregationType(AggregationType aggregationType) {
		this.aggregationType = aggregationType;
	}

	/**
	 * Clears cachedDisplayName because a tag-less display name is this name; passing null makes
	 * getName compute a name again on its next call.
	 */
	public void setName(String name) {
		this.cachedName = name;
		this.cachedDisplayName = null;
	}

	public void setFetchThreshold(boolean fetchThreshold) {
		this.fetchThreshold = fetchThreshold;
	}
	
	@Override
	public boolean fetchThreshold() {
		return fetchThreshold;
	}

	@Override
	public UUID getParentConfigurationId() {
		return parentConfigurationId;
	}
	
	public void setFetchAllAttachedDynamicMeasures(boolean fetchAllAttachedDynamicMeasures) {
		this.fetchAllAttachedDynamicMeasures = fetchAllAttachedDynamicMeasures;
	}
	
	@Override
	public boolean fetchAllAttachedDynamicMeasures() {
		return fetchAllAttachedDynamicMeasures;
	}

	/**
	 * Returns additional display information about the agent this source is
	 * associated with.
	 */
	@Override
	public DisplaySourceInfo getDisplayAgentInfo() {
		return displayAgentInfo;
	}

	public void setDisplayAgentInfo(DisplaySourceInfo displayAgentInfo) {
		this.displayAgentInfo = displayAgentInfo;
	}

	public void setSystemProfileName(String systemProfileName) {
		this.systemProfileName = systemProfileName;
	}

	/**
	 * Sets the color for the chart source
	 */
	public void setColor(RgbColor color) {
		this.color = color;
	}

	/**
	 * Uses the same ten fields equals compares, so equal instances hash alike; state, grouping,
	 * session reference and profile name are not used. 1231 and 1237 are the values
	 * Boolean.hashCode gives for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((aggregationType == null) ? 0 : aggregationType.hashCode());
		result = prime * result + ((displayRate == null) ? 0 : displayRate.hashCode());
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		result = prime * result + ((displayUnit == null) ? 0 : displayUnit.hashCode());
		result = prime * result + (fetchAllAttachedDynamicMeasures ? 1231 : 1237);
		result = prime * result + (fetchThreshold ? 1231 : 1237);
		result = prime * result + ((measureIdentifier == null) ? 0 : measureIdentifier.hashCode());
		result = prime * result + ((cachedName == null) ? 0 : cachedName.hashCode());
		result = prime * result + ((parentConfigurationId == null) ? 0 : parentConfigurationId.hashCode());
		result = prime * result + ((displayAgentInfo == null) ? 0 : displayAgentInfo.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so an instance of a subclass never equals a plain
	 * UmiChartSource; each field pair is compared null-safely.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UmiChartSource other = (UmiChartSource) obj;
		if (aggregationType == null) {
			if (other.aggregationType != null)
				return false;
		} else if (!aggregationType.equals(other.aggregationType))
			return false;
		if (displayRate == null) {
			if (other.displayRate != null)
				return false;
		} else if (!displayRate.equals(other.displayRate))
			return false;
		if (color == null) {
			if (other.color != null)
				return false;
		} else if (!color.equals(other.color))
			return false;
		if (displayUnit == null) {
			if (other.displayUnit != null)
				return false;
		} else if (!displayUnit.equals(other.displayUnit))
			return false;
		if (fetchAllAttachedDynamicMeasures != other.fetchAllAttachedDynamicMeasures)
			return false;
		if (fetchThreshold != other.fetchThreshold)
			return false;
		if (measureIdentifier == null) {
			if (other.measureIdentifier != null)
				return false;
		} else if (!measureIdentifier.equals(other.measureIdentifier))
			return false;
		if (cachedName == null) {
			if (other.cachedName != null)
				return false;
		} else if (!cachedName.equals(other.cachedName))
			return false;
		if (parentConfigurationId == null) {
			if (other.parentConfigurationId != null)
				return false;
		} else if (!parentConfigurationId.equals(other.parentConfigurationId))
			return false;
		if (displayAgentInfo == null) {
			if (other.displayAgentInfo != null)
				return false;
		} else if (!displayAgentInfo.equals(other.displayAgentInfo))
			return false;
		return true;
	}

	@Override
	public SessionReference getSessionReference() {
		return this.sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	/**
	 * Cached names derived from the previous identifier are kept.
	 */
	public void setLightweightUniqueMeasureIdentifier(LightweightUniqueMeasureIdentifier lumi) {
		this.measureIdentifier = lumi;
	}
	
	@Override
	public MeasureType getMeasureType() {
		return measureType;
	}
	
	public void setMeasureType(MeasureType measureType) {
		this.measureType = measureType;
	}
	
	@Override
	public String getMetricGroupKeyId() {
		return measureIdentifier.getMetricGroupKeyId();
	}

	@Override
	public String getMetricKeyId() {
		return measureIdentifier.getMetricKeyId();
	}

	@Override
	public String getParentKeyId() {
		return measureIdentifier.getParentKeyId();
	}
	
	/**
	 * Maps to the identifier's key ID; there is no separate reference key field.
	 */
	@Override
	public String getReferenceKeyId() {
		return measureIdentifier.getKeyId();
	}

	@Override
	public String getCollectorId() {
		return measureIdentifier.getCollectorId();
	}

	@Override
	public String getApplication() {
		return measureIdentifier.getApplication();
	}
	
	@Override
	public Map<String, Object> getTags() {
		return measureIdentifier.getTags();
	}

	@Override
	public ChartSourceState getState() {
		return this.state;
	}

	public void setState(ChartSourceState state) {
		this.state = state;
	}

	/**
	 * Returns the tag of the measure identifier; the agent group falls back
	 * to the display agent info.
	 */
	public Object getTag(String tagName) {
		// Example: getTag("AgentGroup") with no such tag in the identifier returns the agent group
		// from displayAgentInfo; any other missing tag returns null.
		Object tag = measureIdentifier.getTag(tagName);
		if (tag == null && "AgentGroup".equals(tagName)) {
			tag = getDisplayAgentInfo().getSourceInfo(DisplaySourceInfo.SourceInfo.AgentGroup);
		}
		return tag;
	}

	/**
	 * Clones this instance, including all internal objects (measure
	 * identifier, color, session reference, etc.)
	 */
	@Override
	public UmiChartSource clone() {
		try {
			// super.clone copies every field shallowly; the steps below replace the listed
			// references with copies so the clone does not share them, while displayUnit,
			// displayRate, parentConfigurationId and other fields stay shared.
			UmiChartSource result = (UmiChartSource) super.clone();

			if (measureIdentifier != null) {
				result.measureIdentifier = measureIdentifier.clone();
			}

			if (displayAgentInfo != null) {
				result.displayAgentInfo = displayAgentInfo.clone();
			}

			if (sessionReference != null) {
				result.sessionReference = sessionReference.clone();
			}

			if (color != null) {
				result.color = RgbColor.createInstance(this.color);
			}

			if (aggregationType != null) {
				result.aggregationType = aggregationType.clone();
			}
			

			if (tagToLabelTranslationMap != null){
				// A new HashMap with the same entries, so putting into either map leaves the other
				// unchanged.
				result.tagToLabelTranslationMap = new HashMap<String, String>(tagToLabelTranslationMap);
			}

			return result;
		} catch (CloneNotSupportedException e) {
			// CloneNotSupportedException is checked, so it is wrapped in an unchecked exception
			// and the override needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		// Shows only the measure identifier, not names or display settings.
		StringBuilder builder = new StringBuilder();
		builder.append("UmiChartSource [lumi=");
		builder.append(measureIdentifier);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public String getDisplayName() {
		// setName is the only method here that clears this cache.
		if (cachedDisplayName != null)
			return cachedDisplayName;
		
		String str = null;
		
		// Without a tag map the result is getName.
		if (measureIdentifier.getTags() != null) {
			
			
			// Transaction, error detection and violation measures turn their tags into splittings
			// first; other types use the raw tag values in the order the tag map returns them.
			boolean useSplitting = getMeasureType() == MeasureType.TransactionMeasure 
					|| getMeasureType() == MeasureType.ErrorDetectionMeasure
					|| getMeasureType() == MeasureType.ViolationMeasure;
			
			Collection<?> tagList = useSplitting ?
					TransactionConfigurationUtils.convertTagsToSplittings(getTags()) : getTags().values();
			
			if (tagList != null && !tagList.isEmpty()) {
				StringBuilder tagSb = new StringBuilder();
				
				
				// Example: values "host1" and "app" give "host1, app".
				for (Object value : tagList) {
					if (tagSb.length() > 0) {
						tagSb.append(", ");
					} 

					tagSb.append(value);
				} 
				
				str = tagSb.toString();					
			}
		}
		
		// Also covers a tag collection that is null or empty.
		if (str == null) {
			// fall back to the simple name
			str = getName();
		}

		cachedDisplayName = str;

		return cachedDisplayName;
	}

	@Override
	public String getExtendedDisplayName() {
		// The first computed value is returned on every later call; no method in this class resets
		// this cache.
		if (cachedExtendedDisplayName != null)
			return cachedExtendedDisplayName;
		
		String str = null;
		String grouping1 = null;
		String grouping2 = null;

		String criterion1 = getGroupingCriterion1();
		String criterion2 = getGroupingCriterion2();

		// Tag values for the two grouping criteria; null, empty or "-" counts as no value below.
		Object tag1 = getTag(criterion1);
		Object tag2 = getTag(criterion2);

		if (tag1 != null) {
			grouping1 = tag1.toString();
		}

		if (tag2 != null) {
			grouping2 = tag2.toString();
		}

		// The criteria decide which layout is used; the tag values decide what a dynamic measure
		// prints.
		boolean hasCriterion1 = hasGrouping1();
		boolean hasCriterion2 = hasGrouping2();
		boolean hasCriterionValue1 = !isEmptyOrDash(grouping1) ;
		boolean hasCriterionValue2 = !isEmptyOrDash(grouping2);
		boolean hasGroupingValue = getGroupingValue() != null && !getGroupingValue().isEmpty();
		boolean hasGrouping = hasCriterion1 || hasCriterion2;
		
		boolean isDynamicMeasure = measureIdentifier.isDynamicMeasure();
		// Monitor measures use a separate dynamic check on the identifier.
		if (getMeasureType() == MeasureType.MonitorMeasure) {
			isDynamicMeasure = measureIdentifier.isDynamicMonitorMeasure();
		}
		
		boolean nameHasPriority = false;
		// Transaction, error detection and violation measures put their display name before the
		// agent label; a null measure type makes this switch throw a NullPointerException.
		switch (getMeasureType()) {
			case TransactionMeasure:
			case ErrorDetectionMeasure:
			case ViolationMeasure:
				nameHasPriority = true;
				break;
			default:
				break;
		}
		
		if (isDynamicMeasure) {
			
			StringBuilder sb = new StringBuilder();
			
			if (hasCriterionValue1) {
				sb.append(grouping1);
			}
			
			if (hasCriterionValue2) {
				if(sb.length()>0) {
					sb.append(", ");
				}
				sb.append(grouping2);
			}
			
			// Without criteria, the agent label follows, preceded by the display name for the
			// prioritized types, or followed by the stringified tags for the others; with
			// criteria, only the tag values appear.
			if (!hasGrouping) {
				String tagSuffix = "";
				if (nameHasPriority) {
					sb.append(getDisplayName());
				} else {
					tagSuffix = measureIdentifier.stringifyTags();
				}
				
				String agentSuffix = buildAgentLabel();
				
				
				// The " - " separator is added only when something already precedes the agent
				// label.
				if (!agentSuffix.isEmpty()) {
					if (sb.length() > 0) {
						sb.append(" ");
						sb.append("-");
						sb.append(" ");
					}
					sb.append(agentSuffix);  
				}
				sb.append(tagSuffix);
			}
			
			// Can be empty, for example when criteria are set but their tag values are missing;
			// the check below then falls back to getDisplayName.
			str = sb.toString();						
		}
		else if (hasGrouping) {

			// Example: display name "Response Time", grouping value "prod" and both criteria give
			// "Response Time - prod " followed by the localized split-by message listing both
			// labels.
			StringBuilder sb = new StringBuilder();
			sb.append(getDisplayName());

			if (hasGroupingValue) {
				sb.append(" ");
				sb.append("-");
				sb.append(" ");
				sb.append(getGroupingValue());
			}

			List<String> groupingCriterionLists = new ArrayList<String>(2);

			// Separates the name and grouping value from the split-by text.
			sb.append(' ');

			if (hasCriterion1){
				String label1 = getGroupingCriterionLabel1();
				// Each label from getGroupingLabel is then run through the measure-name localizer.
				groupingCriterionLists.add(Localizer.getLocalizedMeasureName(label1));
			}

			if (hasCriterion2){
				String label2 = getGroupingCriterionLabel2();
				groupingCriterionLists.add(Localizer.getLocalizedMeasureName(label2));	
			}

			sb.append(TextUtils.merge(Messages.UmiChartSource_splitBy, new Object[] { TextUtils.enumerate(groupingCriterionLists) }));

			str = sb.toString();
		}

		
		// Non-dynamic measures without grouping reach here with str null, so their extended name
		// equals the display name.
		if (str == null || str.isEmpty()) {
			str = getDisplayName();
		}

		cachedExtendedDisplayName = str;

		return str;
	}

	/**
	 * A single dash counts as no value, so placeholder tags and agent fields are skipped.
	 */
	private boolean isEmptyOrDash(String str) {
		return (str == null || str.isEmpty() || "-".equals(str));
	}
	
	public boolean hasGrouping(){
		return hasGrouping1() || hasGrouping2();
	}

	/**
	 * An empty criterion string counts as unset.
	 */
	public boolean hasGrouping1() {
		return getGroupingCriterion1() != null && !getGroupingCriterion1().isEmpty();
	}

	public boolean hasGrouping2() {
		return getGroupingCriterion2() != null && !getGroupingCriterion2().isEmpty();
	}
	
	/**
	 * Get agent part for extended name
	 */
	private String buildAgentLabel() {
		
		// Example: agent "a", host "h" and application "shop" give "a@h [shop]"; only the
		// application gives "[shop]"; none gives an empty string.
		StringBuilder agentSb = new StringBuilder();
		
		if (!isEmptyOrDash(measureIdentifier.getAgentName()))
			agentSb.append(measureIdentifier.getAgentName());

		if (!isEmptyOrDash(measureIdentifier.getAgentHost()))
		{
			if (agentSb.length() > 0)
				agentSb.append("@");
			
			agentSb.append(measureIdentifier.getAgentHost());
		}
		
		if (!isEmptyOrDash(measureIdentifier.getApplication()))
		{
			if (agentSb.length() > 0) 
				agentSb.append(" ");
			
			agentSb.append("[");			
			agentSb.append(measureIdentifier.getApplication());
			agentSb.append("]");			
		}
		
		return agentSb.toString();
	}

	public String getGroupingCriterionLabel1() {
		String criterion1 = getGroupingCriterion1();
		return getGroupingLabel(criterion1);
	}

	public String getGroupingCriterionLabel2() {
		String criterion2 = getGroupingCriterion2();
		return getGroupingLabel(criterion2);
	}

	/**
	 * Example: "AgentHost" on a monitor measure gives the monitor host label, unless
	 * tagToLabelTranslationMap holds an entry for "AgentHost", which wins.
	 */
	private String getGroupingLabel(String criterion){
		if (criterion == null) {
			return null;
		}

		String str = null;

		// Reads the type from the identifier, not from the measureType field that the other
		// methods use.
		boolean isForMonitorMeasure = measureIdentifier.getMeasureType() == MeasureType.MonitorMeasure;


		if ("AgentOrMonitor".equals(criterion)) {
			str = isForMonitorMeasure ? Messages.UmiChartSource_groupingLabelMonitor : Messages.UmiChartSource_groupingLabelAgent;
		}
		else if ("AgentHost".equals(criterion)) {
			str = isForMonitorMeasure ? Messages.UmiChartSource_groupingLabelMonitorHost : Messages.UmiChartSource_groupingLabelAgentHost;
		}
		else if ("AgentName".equals(criterion)) {
			str = isForMonitorMeasure ? Messages.UmiChartSource_groupingLabelMonitorName : Messages.UmiChartSource_groupingLabelAgentName;
		}
		else if ("Application".equals(criterion)) {
			str = Messages.UmiChartSource_groupingLabelApplication;
		}
		else if ("AgentGroup".equals(criterion)) {
			str = Messages.UmiChartSource_groupingLabelAgentGroup;
		}
		else if ("PigScriptId".equals(criterion)) {
			str = Messages.UmiChartSource_groupingLabelPigScriptId;
		}
		
		// A translation overrides built-in labels and also covers custom criteria.
		Map<String, String> tagToLabelMap = getTagToLabelTranslationMap();
		if (tagToLabelMap != null){
			String translatedLabelStr = tagToLabelMap.get(criterion);
			if (translatedLabelStr != null){
				str = translatedLabelStr;
			}
		}
		
		// If a criterion is neither built in nor translated, the result is the criterion itself.
		if (str == null) {
			return criterion;
		}
		return str;
	}

	public boolean isCreatedForOfflineProcessing() {
		return createdForOfflineProcessing;
	}

	public void setCreatedForOfflineProcessing(
			boolean createdForOfflineProcessing) {
		this.createdForOfflineProcessing = createdForOfflineProcessing;
	}

	/**
	 * Returns the stored map itself; clone gives the copy its own map.
	 */
	public Map<String, String> getTagToLabelTranslationMap() {
		return tagToLabelTranslationMap;
	}

	public void setTagToLabelTranslationMap(
			Map<String, String> tagToLabelTranslationMap) {
		this.tagToLabelTranslationMap = tagToLabelTranslationMap;
	}

	public String getGroupingCriterion1() {
		return groupingCriterion1;
	}

	public void setGroupingCriterion1(String groupingCriterion1) {
		this.groupingCriterion1 = groupingCriterion1;
	}
	
	public String getGroupingValue() {
		return groupingValue;
	}

	/**
	 * Same test getExtendedDisplayName applies to the grouping value.
	 */
	public boolean hasGroupingValue() {
		return groupingValue != null && !groupingValue.isEmpty();
	}

	/**
	 * Appears in getExtendedDisplayName only for non-dynamic measures that have a grouping
	 * criterion.
	 */
	public void setGroupingValue(String selectedGroupingValue) {
		this.groupingValue = selectedGroupingValue;
	}

	public void setGroupingCriterion2(String groupingCriterion2) {
		this.groupingCriterion2 = groupingCriterion2;
	}

	public String getGroupingCriterion2() {
		return groupingCriterion2;
	}

	public void setUserDefined(boolean userDefined) {
		this.userDefined = userDefined;
	}

	public void setDisplayAttributes(String displayAttributes) {
		this.displayAttributes = displayAttributes;
	}

	public boolean isUserDefined() {
		return userDefined;
	}

	public String getDisplayAttributes() {
		return displayAttributes;
	}
}
