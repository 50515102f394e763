/*
 * Holds the settings of one chart line, such as visibility, scale, unit, display rate, position
 * and color inheritance mode, together with the ChartSource whose data the line draws. saveState
 * writes these settings and the source's own data into a memento under the string keys below, and
 * restoreValidatedState reads them back and rebuilds a ChartSource of the stored type.
 * Configurations form a tree: a measure line can spawn dynamic child configurations through
 * createDynamicConfiguration, which links them back through parent and parentID. isChildOf later
 * matches such children to their parent.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AllIncidentsChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.IdGeneratorUtil;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Persistence;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Configuration of one chart line
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class ChartSourceConfiguration extends AbstractStatefulObject implements Serializable, Iterable<ChartSourceConfiguration> {

	// Used only in saveState, to warn about a chart source type that has no branch there.
	private static final Logger LOGGER = Logger.getLogger(ChartSourceConfiguration.class.getName());

	private static final long serialVersionUID = 1L;

	@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	public static enum ColorInheritanceMode {
		// createDynamicConfiguration applies these modes. parent copies the parent source's color,
		// related derives one related color from it, and random takes a per-key color from this
		// configuration's color wheel.
		parent, related, random
	};
	// Fixed identifier of the "others" line, compared by isOthersChartSourceConfiguration.
	public static final UUID SOURCE_ID_OTHERS = new UUID(-11, -11);

	// Returned by getMementoTypeId.
	public static final String MEMENTO_TYPE_ID = "chartsource";

	// Memento keys shared by saveState and restoreValidatedState. Renaming one means values saved
	// under the old string are read back as defaults.
	private static final String ID_KEY = "id";
	private static final String FETCH_DYNAMIC_MEASURES_KEY = "fetch.dynamic.measures";
	private static final String AUTOSCALE_KEY = "autoscale";
	private static final String SCALE_KEY = "scale";
	private static final String AGGREGATION_TYPE_KEY = "aggregationtype";
	private static final String PCT_PARAM_KEY = "pctparam";
	private static final String UNIT_KEY = "unit";
	private static final String VISIBLE_KEY = "visible";
	private static final String SOURCE_COLOR_KEY = "sourcecolor";
	private static final String UI_UNIT_KEY = "uiunit";
	private static final String RATE_KEY = "rate";
	private static final String DISPLAY_RATE_KEY = "displayrate";
	private static final String RATE_SUPPORTED_KEY = "ratesupported";
	private static final String NAME_KEY = "name";
	private static final String SOURCE_TYPE_KEY = "sourcetype";
	private static final String SYSTEM_ID_KEY = "systemid";
	private static final String DYNAMIC_CONFIG_KEY = "dynamicconfig";
	private static final String FETCH_THRESHOLD_KEY = "fetchthreshold";
	// Keys for the session reference of the chart source. saveState writes both only when a
	// session reference exists.
	public static final String ATTRIBUTE_SESSION_TYPE = "sessiontype";
	public static final String ATTRIBUTE_SESSION_ID = "sessionid";
	private static final String MEASURE_TYPE_KEY = "measuretype";
	private static final String AUTO_UNIT_KEY = "autounit";
	private static final String FETCH_MEASURE_COLOR_KEY = "fetchmeasurecolor";
	private static final String OVERRIDE_SOURCE_KEY = "overridesource";
	private static final String POSITION_KEY = "position";
	// Keys for live objects passed through putRuntimeObject and getRuntimeObject rather than as
	// persisted text.
	private static final String RUNTIME_SESSION_KEY = "runtimeSession";
	private static final String RUNTIME_PARENT_KEY = "runtimeParent";
	private static final String BUSINESS_TRANSACTION_KEY = "businesstransaction";
	private static final String COLOR_INHERITANCE_MODE_KEY = "colorinheritancemode";
	private static final String GROUPING_CRITERION_KEY = "groupingcriterion";
	private static final String GROUPING_CRITERION2_KEY = "groupingcriterion2";
	private static final String GROUPING_VALUE_KEY = "groupingvalue";
	private static final String PARENT_ID_KEY = "parentid";
	private static final String FETCH_BASELINE_KEY = "fetchbaseline";
	private static final String TAG_LABEL_ENTRY_KEY = "taglabelentry";

	// Position is unset or remains as is
	public static final int POSITION_UNSET = -1;

	// Identity of the line. It is also handed to chart sources built during restore, so both share
	// one id.
	private UUID uuid;
	private boolean visible = true;
	private boolean autoscale = false;
	// Persisted as the scale's power integer and restored through Scales.getScaleForPower.
	private Scale scale = Scales.getDefault();

	/**
	 * Warning: This field might be null <b>ALWAYS</b> request units with {@link ChartSourceConfiguration#getUnit()}
	 */
	private DisplayableUnit unit;
	// Copied unchanged into dynamic children by createDynamicConfiguration.
	private boolean overrideSource = false;

	// Excluded here because saveState writes the source field by field and restoreValidatedState
	// constructs a new source from those fields.
	@Persistence(mode=Persistence.Mode.exclude)
	private ChartSource chartSource;

	// Not carried by the listed serializers. In a memento it travels only as a runtime object, so
	// parentID is the link that persists.
	@Persistence(mode=Persistence.Mode.exclude)
	@ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	private ChartSourceConfiguration parent =  null;

	// Created lazily by addChild and stays null until the first child is added. It is not
	// serialized.
	@ExcludeFromSerializer({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	private List<ChartSourceConfiguration> children;

	// Set to true on configurations made by createDynamicConfiguration. When it is set, saveState
	// skips writing the color inheritance mode.
	private boolean dynamic = false;

	// Default display rate, persisted by its id.
	private DisplayRate displayRate = DisplayRates.RATE_10S;

	/**
	 * Flag to indicate if the unit was automatically adjusted.
	 */
	private boolean autoUnit = false;

    // Saved and restored as is. A memento without a position yields POSITION_UNSET.
    private int	position = POSITION_UNSET;

    /**
     * @see ColorInheritanceMode
     */
	private ColorInheritanceMode colorInheritanceMode = ColorInheritanceMode.parent;

	/**
	 * Colors already assigned per key. Used for {@link ColorInheritanceMode#random}.
	 */
	private Map<String, RgbColor> colors;
	/**
	 * List of colors not yet assigned. Used in order to resolve collisions.
	 */
	private List<RgbColor> colorsAvailable;

	// Persistent link to the parent. It is compared with the parent source's parent configuration
	// id, not with the parent's uuid, and is set by setParent or read from the memento.
	private UUID parentID;

	{
		// Runs for every constructor, so each instance starts with an empty color map and its own
		// full copy of the color wheel, which pickColorForKey then uses up.
		colors = New.HashMap();
		colorsAvailable = new LinkedList<RgbColor>(ColorUtils.getCustomApiColorWheel());
	}

	// Used by createInstanceForCopy; uuid stays null until it is set or restored.
	public ChartSourceConfiguration() { }

	public ChartSourceConfiguration(UUID uuid) {
		this.uuid = uuid;
	}

	public ChartSourceConfiguration(UUID uuid, ChartSource chartSource) {
		this.uuid = uuid;
		this.chartSource = chartSource;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public DisplayRate getDisplayRate() {
		return displayRate;
	}

	public void setDisplayRate(DisplayRate displayRate) {
		this.displayRate = displayRate;
	}

	public boolean isAutoUnit() {
		return autoUnit;
	}

	public void setAutoUnit(boolean autoUnit) {
		this.autoUnit = autoUnit;
	}

	// parentID is taken from the parent's chart source, so a non-null parent must already have a
	// chart source or this throws NullPointerException. Passing null clears both links.
	public void setParent(ChartSourceConfiguration parent){
		if(parent == null){
			parentID = null;
		} else {
			parentID = parent.getChartSource().getParentConfigurationId();
		}
		this.parent = parent;
	}

	public ChartSourceConfiguration getParent() {
		return parent;
	}

	public UUID getParentID() {
		return parentID;
	}

	public void setParentID(UUID parentID) {
		this.parentID = parentID;
	}

	// Checks only the live reference. A configuration that has just a parentID reports false.
	public boolean hasParent() {
		return parent != null;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public ColorInheritanceMode getColorInheritanceMode() {
		return colorInheritanceMode;
	}

	public void setColorInheritanceMode(ColorInheritanceMode colorInheritanceMode) {
		this.colorInheritanceMode = colorInheritanceMode;
	}

	public boolean isOverrideSource() {
		return overrideSource;
	}

	public void setOverrideSource(boolean overrideSource) {
		this.overrideSource = overrideSource;
	}

	// The argument and its uuid must be non-null.
	public static boolean isOthersChartSourceConfiguration(ChartSourceConfiguration other) {
		return (other.getUuid().equals(SOURCE_ID_OTHERS));
	}

	/**
	 * This method requests the display unit from the assigned {@link MeasureChartSource} if necessary
	 */
	public DisplayableUnit getUnit() {
		// For measure sources, COUNT aggregation overrides any stored unit with the count unit.
		// Otherwise a null unit falls back to the source's display unit, for example a source
		// showing unit X yields the displayable unit for X. Non-measure sources return the field,
		// which may be null.
		if (chartSource instanceof MeasureChartSource) {
			MeasureChartSource msc = (MeasureChartSource) getChartSource();

			if (AggregationTypes.COUNT.equals(msc.getAggregationType())) {
				return DisplayableUnits.DISPLAYABLE_UNIT_COUNT;
			}
			if (unit == null) {
				return DisplayableUnits.getDisplayableUnit(msc.getDisplayUnit());
			}
		}
		return unit;
	}

	// Unlike getUnit, a stored unit is returned directly and is not replaced by the COUNT
	// override. Only a null unit is resolved through getUnit.
	public DisplayableUnit getConfiguredUnit() {
		if (unit == null) {
			return getUnit();
		}
		return unit;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	// Setting null lets getUnit derive the unit from the chart source again.
	public void setUnit(DisplayableUnit unit) {
		this.unit = unit;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public Scale getScale() {
		return scale;
	}

	public void setScale(Scale scale) {
		this.scale = scale;
	}

	public boolean isAutoscale() {
		return autoscale;
	}

	public void setAutoscale(boolean autoscale) {
		this.autoscale = autoscale;
	}

	public ChartSource getChartSource() {
		return chartSource;
	}

	/**
	 * @return the chart source as UmiChartSource, or null if it is not one
	 */
	public UmiChartSource getUmiChartSource(){
			return  chartSource instanceof UmiChartSource ? (UmiChartSource) chartSource : null;
	}

	public void setChartSource(ChartSource chartSource) {
		this.chartSource = chartSource;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	// Plain fields are restored first, each with a default when its key is missing. If the memento
	// has no system id the method stops there and chartSource keeps its current value. Otherwise
	// it builds the session reference and the parent, then creates a chart source matching the
	// stored source type.
	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soci) {
		// A memento without an id gets a fresh random identity each time it is restored.
		uuid = mi.getUUID(ID_KEY, UUID.randomUUID());
		visible = mi.getBoolean(VISIBLE_KEY, true);

		scale = Scales.getScaleForPower(mi.getInteger(SCALE_KEY, 0));
		// Defaulting to the current field keeps the initialized value when the key is absent.
		autoscale = mi.getBoolean(AUTOSCALE_KEY, autoscale);

		overrideSource = mi.getBoolean(OVERRIDE_SOURCE_KEY, false);

		position = mi.getInteger(POSITION_KEY, POSITION_UNSET);

		parentID = mi.getUUID(PARENT_ID_KEY, parentID);

		// The unit and the autoUnit flag are applied only together, and only when a unit was
		// saved; otherwise both keep their previous values.
		String unitTxt = mi.getString(UNIT_KEY, null);
		Boolean autoUnitValue = mi.getBoolean(AUTO_UNIT_KEY, false);

		if (unitTxt != null) {
			// The stored text must name a Unit constant, since saveState writes it from the
			// display unit's toString.
			unit = DisplayableUnits.getDisplayableUnit(Unit.valueOf(unitTxt));
			autoUnit = autoUnitValue;
		}

		displayRate = DisplayRates.getRate(mi.getString(DISPLAY_RATE_KEY, displayRate.getId()));

		dynamic = mi.getBoolean(DYNAMIC_CONFIG_KEY, dynamic);

		// saveState writes the system id only when the chart source has one, so a source without a
		// system id is not rebuilt here.
		if (mi.getString(SYSTEM_ID_KEY, null) == null) {
			return;
		}

		// An untyped session leaves sessionReference null. live, stored and server each build
		// their own reference type, and stored also reattaches metadata when the memento carried
		// it as a runtime object.
		SessionType sessionType = mi.getEnum(ATTRIBUTE_SESSION_TYPE, SessionType.untyped);

		SessionReference sessionReference = null;
		if (sessionType != SessionType.untyped) {
			String sessionId = mi.getString(ATTRIBUTE_SESSION_ID, null);
			if (sessionType == SessionType.live) {
				sessionReference = new LiveSessionReference(sessionId);
			} else if (sessionType == SessionType.stored) {
				sessionReference = new StoredSessionReference(sessionId);
				StoredSessionMetaData metaDataRuntime = (StoredSessionMetaData) mi
						.getRuntimeObject(RUNTIME_SESSION_KEY);
				if (metaDataRuntime != null) {
					((StoredSessionReference) sessionReference).setSessionMetaData(metaDataRuntime);
				}
			} else if (sessionType == SessionType.server) {
				sessionReference = new ServerSessionReference();
			}
		}

		// Null when no parent runtime object was put into this memento.
		parent = (ChartSourceConfiguration) mi.getRuntimeObject(RUNTIME_PARENT_KEY);

		// A missing source type is treated as ALL_INCIDENTS.
		ChartSourceType sourceType = mi.getEnum(SOURCE_TYPE_KEY, ChartSourceType.ALL_INCIDENTS);

		if (sourceType == null) return;

		switch(sourceType) {
		case MEASURE:
			// The measure branch reassembles a UmiChartSource from the flat keys and the child
			// mementos written by saveState.
			Map<String, String> tagToLabel = new HashMap<>();

			// Each entry child holds one key and one value. When the child is missing the source
			// gets an empty map.
			MementoInterface translations = mi.getChild("tagtolabel");

			if(translations != null){
				for(MementoInterface mementoInterface : translations.getChildren(TAG_LABEL_ENTRY_KEY)){
					tagToLabel.put(mementoInterface.getString("key", ""), mementoInterface.getString("value", ""));
				}
			}
			String groupingValue = mi.getString(GROUPING_VALUE_KEY, "");

			RgbColor sourceColor = null;
			String colorString = mi.getString(SOURCE_COLOR_KEY, RgbColors.BLACK.asString());

			if (colorString != null) {
				sourceColor = RgbColor.valueOf(colorString);
			}
			// The color inheritance mode is read back only for measure sources.
			colorInheritanceMode = mi.getEnum(COLOR_INHERITANCE_MODE_KEY, colorInheritanceMode);

			AggregationType aggType = null;
			// Percentile aggregation also needs its parameter. For example, Pct with pctparam 90
			// yields the percentile type with parameter 90, and a missing parameter gives 0.
			Aggregation aggregation = mi.getEnum(AGGREGATION_TYPE_KEY, Aggregation.Avg);

			if (aggregation != null) {
				if (aggregation == Aggregation.Pct) {
					aggType = AggregationTypes.getAggregationType(aggregation, mi.getInteger(PCT_PARAM_KEY, 0));
				} else {
					aggType = AggregationTypes.getAggregationType(aggregation);
				}
			}
			MeasureType measureType = mi.getEnum(MEASURE_TYPE_KEY, MeasureType.CoreMeasure);

			// Without the child memento the identifier stays empty and its measure type is not
			// set.
			MementoInterface childMemento = mi.getChild("lightweightuniquemeasureidentifier");
			LightweightUniqueMeasureIdentifier lumi = new LightweightUniqueMeasureIdentifier();

			if (childMemento != null) {
				lumi.restoreState(childMemento, soci);
				lumi.setMeasureType(measureType);
			}

			DisplaySourceInfo dsi = new DisplaySourceInfo();
			MementoInterface dsiMemento = mi.getChild("displaysourceinfo");
			if(dsiMemento != null) {
				dsi.restoreState(dsiMemento,soci);
			}

			UmiChartSource mcs = new UmiChartSource(
					lumi,
					mi.getString(NAME_KEY, null),
					sourceColor,
					mi.getEnum(UI_UNIT_KEY, Unit.none),
					DisplayRates.getRate(mi.getString(RATE_KEY, DisplayRates.AUTO_RATE.getId())),
					mi.getBoolean(RATE_SUPPORTED_KEY, true),
					aggType,
					uuid,
					sessionReference,
					measureType);

			mcs.setDisplayAgentInfo(dsi);
            mcs.setFetchMeasureColor(mi.getBoolean(FETCH_MEASURE_COLOR_KEY, true));
			// Missing flags default to the values the newly built source already has.
			boolean fetchDynamicMeasures = mi
					.getBoolean(FETCH_DYNAMIC_MEASURES_KEY, mcs.fetchAllAttachedDynamicMeasures());
            mcs.setFetchAllAttachedDynamicMeasures(fetchDynamicMeasures);
			mcs.setFetchThreshold(mi.getBoolean(FETCH_THRESHOLD_KEY, mcs.fetchThreshold()));
			mcs.setGroupingCriterion1(mi.getString(GROUPING_CRITERION_KEY, null));
			mcs.setGroupingCriterion2(mi.getString(GROUPING_CRITERION2_KEY, null));
			mcs.setGroupingValue(groupingValue);
			mcs.setTagToLabelTranslationMap(tagToLabel);
			mcs.setFetchBaselineData(mi.getBoolean(FETCH_BASELINE_KEY, mcs.isFetchBaselineData()));

			// For dynamic measures restored from mementos older than 4.0, the grouping criterion
			// is set to "AgentOrMonitor". Transaction measures are excluded.
			if (mi.getVersion().isVersionLess(Version.version_4_0_0_release)) {
				if (fetchDynamicMeasures && measureType != MeasureType.TransactionMeasure) {
					mcs.setGroupingCriterion1("AgentOrMonitor");
				}
			}

			// Replaces any earlier chart source.
			chartSource = mcs;
			break;

		case ALL_INCIDENTS:
			// Incident lines need only the id and the session.
			chartSource = new AllIncidentsChartSource(uuid,sessionReference);
			break;
		case INCIDENT_RULE:
			// Without the rule child, chartSource keeps its previous value.
			childMemento = mi.getChild("incidentrule");
			if(childMemento != null) {
				RuleConfigReference ruleReference = new RuleConfigReference();
				ruleReference.restoreState(childMemento, soci);
				chartSource = new DefaultIncidentRuleChartSource(ruleReference, sessionReference, uuid);
			}
			break;
		case BUSINESS_TRANSACTION:
			childMemento = mi.getChild(BUSINESS_TRANSACTION_KEY);
			if (childMemento != null) {
				// soci restores into a placeholder source that carries only the uuid. A missing
				// child is treated as a corrupt memento and throws.
				chartSource = soci.restoreObjectState(childMemento, 
						new BusinessTransactionChartSource((String)null, null, null, uuid));
			} else {
				throw new IllegalStateException("Did not find business transaction memento child. Corrupt memento?");
			}
			break;
		default: break;
		}

	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		mi.putUUID(ID_KEY, uuid);
		mi.putBoolean(VISIBLE_KEY, visible);
		// With no unit stored, restore leaves unit null and getUnit derives it from the source.
		if (unit != null) {
			mi.putString(UNIT_KEY, unit.getDisplayUnit().toString());
			mi.putBoolean(AUTO_UNIT_KEY, autoUnit);
		}

		mi.putBoolean(DYNAMIC_CONFIG_KEY, dynamic);
		mi.putInteger(SCALE_KEY, scale.getPower());
		mi.putBoolean(AUTOSCALE_KEY, autoscale);
		mi.putString(DISPLAY_RATE_KEY, displayRate.getId());
		mi.putBoolean(OVERRIDE_SOURCE_KEY,overrideSource);
		mi.putInteger(POSITION_KEY, position);

		if(parentID != null){
			mi.putUUID(PARENT_ID_KEY, parentID);
		}

		// The parent is passed only as a live object, so it reaches restore only through the same
		// memento instance's runtime objects.
		mi.putRuntimeObject(RUNTIME_PARENT_KEY, parent);

		if(chartSource != null) {
			mi.putEnum(SOURCE_TYPE_KEY, chartSource.getChartSourceType());

			if (chartSource.getName() != null) {
				mi.putString(NAME_KEY, chartSource.getName());
			}
			if (chartSource.getSystemId() != null) {
				mi.putString(SYSTEM_ID_KEY, chartSource.getSystemId());
			}

			SessionReference sessionReference = chartSource.getSessionReference();

			if (sessionReference != null) {
				mi.putString(ATTRIBUTE_SESSION_ID, chartSource.getSessionReference().getUniqueSessionId());
				mi.putEnum(ATTRIBUTE_SESSION_TYPE, chartSource.getSessionReference().getType());

				if (sessionReference instanceof StoredSessionReference) {
					// The metadata the receiver returns is stored as a runtime object, and restore
					// reattaches it to the new StoredSessionReference.
					BlockingSessionMetaDataReceiver receiver = new BlockingSessionMetaDataReceiver();
					((StoredSessionReference) sessionReference).receiveSessionMetaData(receiver);
					mi.putRuntimeObject(RUNTIME_SESSION_KEY, receiver.getReceivedSessionMetaData());
				}
			}

			// Each source type adds its own data. A new type needs a branch both here and in
			// restoreValidatedState.
			switch (chartSource.getChartSourceType()) {
			case MEASURE:
				// MEASURE sources must be UmiChartSource instances; any other class throws
				// ClassCastException here.
				UmiChartSource mcs = (UmiChartSource) chartSource;

				if (mcs.getAggregationType() != null) {
					mi.putEnum(AGGREGATION_TYPE_KEY, mcs.getAggregationType().getAggregation());
					// The percentile parameter is written only for Pct, matching the read in
					// restore.
					if(mcs.getAggregationType().getAggregation() == Aggregation.Pct){
						mi.putInteger(PCT_PARAM_KEY,mcs.getAggregationType().getParameter());
					}
				}
				mi.putBoolean(FETCH_DYNAMIC_MEASURES_KEY, mcs.fetchAllAttachedDynamicMeasures());
				mi.putBoolean(FETCH_THRESHOLD_KEY, mcs.fetchThreshold());
                mi.putBoolean(FETCH_MEASURE_COLOR_KEY, mcs.fetchMeasureColor());
				if (mcs.getMeasureType() != null) {
					mi.putEnum(MEASURE_TYPE_KEY, mcs.getMeasureType());
				}
				if (mcs.getDisplayUnit() != null) {
					mi.putEnum(UI_UNIT_KEY, mcs.getDisplayUnit());
				}
				if (mcs.getDisplayRate() != null) {
					mi.putString(RATE_KEY, mcs.getDisplayRate().getId());
				}

				mi.putBoolean(RATE_SUPPORTED_KEY, mcs.isRateSupported());
				if (mcs.getRgbColor() != null) {
					mi.putString(SOURCE_COLOR_KEY, mcs.getRgbColor().asString());
				}

				if (mcs.getGroupingCriterion1() != null){
					mi.putString(GROUPING_CRITERION_KEY , mcs.getGroupingCriterion1());
				}
				if (mcs.getGroupingCriterion2() != null){
					mi.putString(GROUPING_CRITERION2_KEY , mcs.getGroupingCriterion2());
				}
				// An empty or null map writes no child, and restore then produces an empty map.
				if (mcs.getTagToLabelTranslationMap() != null && ! mcs.getTagToLabelTranslationMap().isEmpty()) {
					Set<Map.Entry<String, String>> entries = mcs.getTagToLabelTranslationMap().entrySet();
					MementoInterface translationsMemento = mi.createChild("tagtolabel");
					for(Map.Entry<String, String> entry : entries){
						MementoInterface entryMemento = translationsMemento.createChild(TAG_LABEL_ENTRY_KEY);
						entryMemento.putString("key", entry.getKey());
						entryMemento.putString("value", entry.getValue());
					}
				}
				if (mcs.getGroupingValue() != null){
					mi.putString(GROUPING_VALUE_KEY, mcs.getGroupingValue());
				}


				// Written as child mementos, which restore looks up by child name.
				mci.addMementoChild(mi, mcs.getLightweightUniqueMeasureIdentifier());

				if( mcs.getDisplayAgentInfo() != null){
					mci.addMementoChild(mi, mcs.getDisplayAgentInfo());
				}

				// Dynamic configurations omit the mode, so on restore they keep their initialized
				// mode, parent.
				if (!isDynamic()) {
					mi.putEnum(COLOR_INHERITANCE_MODE_KEY, colorInheritanceMode);
				}
				mi.putBoolean(FETCH_BASELINE_KEY, mcs.isFetchBaselineData());
				break;

			case ALL_INCIDENTS:
				break;
			case INCIDENT_RULE:
				DefaultIncidentRuleChartSource irChartSource = (DefaultIncidentRuleChartSource)chartSource;
				mci.addMementoChild(mi, irChartSource.getRuleConfigReference());
				break;
            // Written into a named child that restore requires; without it restore throws
            // IllegalStateException.
            case BUSINESS_TRANSACTION:
                BusinessTransactionChartSource businessTransactionSource =
                    (BusinessTransactionChartSource) this.chartSource;
                businessTransactionSource.saveState(mi.createChild(BUSINESS_TRANSACTION_KEY), mci);
                break;
			default:
				LOGGER.warning("Unhandled ChartSource type " + chartSource.getChartSourceType());
				break;
			}
		}
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ChartSourceConfiguration();
	}

	@Override
	public ChartSourceConfiguration clone() {
		// Covariant override of the base class clone.
		return (ChartSourceConfiguration) super.clone();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ChartSourceConfiguration [chartSource=");
		builder.append(chartSource);
		builder.append(", dynamic=");
		builder.append(dynamic);
		builder.append(", position=");
		builder.append(position);
		builder.append(", visible=");
		builder.append(visible);
		builder.append("]");
		return builder.toString();
	}

	// Duplicates are allowed, and the child's parent link is not set here.
	public void addChild(ChartSourceConfiguration subChartSource){
		if(children == null){
			children = new LinkedList<ChartSourceConfiguration>();
		}

		children.add(subChartSource);
	}

	// Read-only view; returns an empty list when no child was ever added.
	public Collection<ChartSourceConfiguration> getChildren(){
		if(children==null) {
			return Collections.emptyList();
		}

		return Collections.unmodifiableList(children);
	}

	public void removeAllChildren(){
		if(children != null){
			children.clear();
		}
	}

	@Override
	public Iterator<ChartSourceConfiguration> iterator() {
    	// Iterates over the children only, not this configuration itself.
    	return getChildren().iterator();
    }

	// Builds a dynamic child for base, with the uuid taken from base's parent configuration id,
	// and copies this configuration's display settings. It also changes base to carry this
	// source's aggregation, rate and fetch flags plus a color chosen by the inheritance mode. This
	// configuration's chart source must be a MeasureChartSource.
	public ChartSourceConfiguration createDynamicConfiguration(UmiChartSource base){
		UUID uuid = base.getParentConfigurationId();
		ChartSourceConfiguration result = new ChartSourceConfiguration(uuid, base);

		result.setVisible(true);
		result.setAutoscale(isAutoscale());
		result.setDynamic(true);
		result.setScale(getScale());
		// Copies the raw field, which may be null, so the child then resolves its unit from its
		// own source.
		result.setUnit(unit);
		result.setOverrideSource(isOverrideSource());
		// Sets the child's parentID from this configuration's source parent configuration id.
		result.setParent(this);

		MeasureChartSource source = (MeasureChartSource) getChartSource();

		base.setAggregationType(source.getAggregationType());
		base.setDisplayRate(source.getDisplayRate());
		base.setRateSupported(source.isRateSupported());
        base.setFetchMeasureColor(source.fetchMeasureColor());
		base.setFetchThreshold(source.fetchThreshold());


		ColorInheritanceMode mode = getColorInheritanceMode();

		// related and random also switch off fetching the measure color for base.
		switch (mode) {
		case parent:
			base.setColor(source.getRgbColor());
			break;
		case related:
			base.setColor(ColorUtils.getRelatedColors(source.getRgbColor(), 1).get(0));
            base.setFetchMeasureColor(false);
			break;
		case random:
			// The key is base's parent configuration id, so the same dynamic measure gets the same
			// color on later calls.
			base.setColor(pickColorForKey(base.getParentConfigurationId().toString()));
            base.setFetchMeasureColor(false);
		default:
			break;
		}
		return result;
	}

	// Returns the cached color for a known key. Otherwise it starts from the color ColorUtils
	// gives for the key, and if another key already took it and colors remain, it picks a random
	// remaining one. For example, with three wheel colors, key A takes its color c1, and a key B
	// that also maps to c1 gets one of the two left. When the wheel is empty it is refilled and
	// the key's own color is used.
	private RgbColor pickColorForKey(String key) {
		if (colors.containsKey(key)) {
			return colors.get(key);
		}
		RgbColor color = ColorUtils.getColorForApi(key);
		if (!colorsAvailable.contains(color) && colorsAvailable.size() > 0) {
			int next = new Random().nextInt(colorsAvailable.size());
			color = colorsAvailable.get(next);
		} else {
			if (colorsAvailable.size() == 0) {
				colorsAvailable.addAll(ColorUtils.getCustomApiColorWheel());
			}
		}
		// Marks the chosen color as taken so later keys avoid it until the wheel is refilled.
		colorsAvailable.remove(color);
		colors.put(key, color);
		return color;
	}

	// First compares the stored parentID with the candidate's source id. Failing that, it
	// recomputes the id expected for a dynamic measure of that parent and compares it with this
	// source's parent configuration id. Both chart sources must be MeasureChartSource instances
	// for the second check.
	public boolean isChildOf(ChartSourceConfiguration parentConfiguration){
		if (parentID != null && parentID.equals(parentConfiguration.getChartSource().getParentConfigurationId())){
			return true;
		}
		UUID dynamicID = getChartSource().getParentConfigurationId();
		UUID configurationId = IdGeneratorUtil.createParentConfigurationIdForDynamicMeasure((MeasureChartSource) parentConfiguration.getChartSource(), (MeasureChartSource) this.getChartSource());

		return configurationId.equals(dynamicID);
	}

}
