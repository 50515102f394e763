/*
 * Holds an application's visit settings: the visit timeout and its unit, the sensor config, the
 * visitor-name measure key, an ordered list of conversion measure keys, and the action groups with
 * their apdex thresholds. saveState writes these into a memento tree. restoreValidatedState reads
 * them back, using defaults for missing values and an older single-category format when the
 * action-group child is absent. After a restore, the stored default action groups are compared
 * with the current defaults and replaced when they differ. update deep-copies the persisted fields
 * from another instance, and clone builds a fresh instance through it. Changing the visitor-name
 * key or the first conversion key fires a property-change event; the other set, add and clear
 * methods do not.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.configuration.TimeUnit;
import com.dynatrace.diagnostics.global.configuration.TopFindingsConfig;
import com.dynatrace.diagnostics.global.configuration.UEMSensorConfig;
import com.dynatrace.diagnostics.global.configuration.VisitExperienceZoneConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupsDefault;
import com.dynatrace.diagnostics.sdk.sotw.SotwCategoryConfig;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Logger;

@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
        "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
        "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class ApplicationUEMConfiguration extends AbstractEditableConfig {
	// Memento type id returned by getMementoTypeId. The key strings below name the values and
	// child nodes that saveState writes and restoreValidatedState reads, so data stored under an
	// old string is no longer found and the defaults are used instead.
	public static final String MEMENTO_TYPE_ID = "uemappconfig";
	private static final String VISIT_TIMEOUT_KEY = "visittimeout";
	private static final String VISIT_TIMEOUT_UNIT_KEY = "visittimeoutunit";
	private static final String VISITOR_NAME_MEASURE_KEY = "visitornamemeasure";
    private static final String CONVERSION_MEASURE_KEY = "conversionmeasure";
    private static final String ACTION_GROUP_KEY = "actiongroup";
    private static final Logger LOG = Logger.getLogger(ActionGroupConfig.class.getName());

    // 30 minutes in milliseconds
    public static final long DEFAULT_TIMEOUT = 1800000L;
    public static final TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.MINUTES;

    // setVisitTimeout keeps this positive by ignoring zero or negative values, but restore reads
    // it without that check.
    private long visitTimeout = DEFAULT_TIMEOUT;
    private TimeUnit visitTimeoutUnit = DEFAULT_TIMEOUT_UNIT;
    private UEMSensorConfig sensorConfig = new UEMSensorConfig();
    // Null means no visitor-name measure; saveState then writes no child for it.
    private StaticMeasureKey visitorNameMeasureKey = null;
    // Order matters: the deprecated setConversionLookupMeasureKey treats index 0 as the single
    // conversion key. Entries are written in list order and restored in stored order.
    private List<StaticMeasureKey> conversionLookupMeasureKeys =new ArrayList<StaticMeasureKey>();
    /** the measures whose values tag a visit */
    @ExcludeFromSerializer("ANY")
    private Set<StaticMeasureKey> visitTagMeasures = new LinkedHashSet<StaticMeasureKey>();
    /** the measure whose value is the version of the application a visit used */
    @ExcludeFromSerializer("ANY")
    private StaticMeasureKey appVersionLookupMeasureKey = null;
    // Starts as a copy of the default group list; restore may replace it, and
    // mergeDefaultActionGroups may rebuild it.
    private List<ActionGroupConfig> actionGroups = new ArrayList<ActionGroupConfig>(ActionGroupsDefault.getDefaultActionGroups());
    // Like the other fields excluded from serialization, this is neither written by saveState nor
    // copied by update, so a clone gets a new default instance.
    @ExcludeFromSerializer("ANY")
    private VisitExperienceZoneConfig visitExperienceZoneConfig = new VisitExperienceZoneConfig();
    @ExcludeFromSerializer("ANY")
    private TopFindingsConfig topFindingsConfig = new TopFindingsConfig();

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Timeout and unit are always written; the optional measure keys below get child nodes
		// only when they are set.
		memento.putLong(VISIT_TIMEOUT_KEY, this.visitTimeout);
		memento.putEnum(VISIT_TIMEOUT_UNIT_KEY, this.visitTimeoutUnit);
		if (this.visitorNameMeasureKey != null) {
			MementoInterface child = memento.createChild(VISITOR_NAME_MEASURE_KEY);
			child.addChild(this.visitorNameMeasureKey.saveState());
		}

        // An empty list writes no child node, and restore then adds nothing.
        if(this.conversionLookupMeasureKeys.size()>0){
            MementoInterface child = memento.createChild(CONVERSION_MEASURE_KEY);
            for(StaticMeasureKey key:this.conversionLookupMeasureKeys){
                child.addChild(key.saveState());
            }
        }

        // The action-group child is written even for an empty list. Restoring such data therefore
        // takes the new-format branch and runs the merge step, not the older category fallback.
        MementoInterface child = memento.createChild(ACTION_GROUP_KEY);
        for(ActionGroupConfig actionGroup : this.actionGroups){
            child.addChild(actionGroup.saveState());
        }

		// The sensor config adds its own child node, which restore looks up by name.
		memento.addChild(this.sensorConfig.saveState());
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Missing values fall back to the defaults; unlike setVisitTimeout, no positivity check is
		// applied here.
		this.visitTimeout = memento.getLong(VISIT_TIMEOUT_KEY, DEFAULT_TIMEOUT);
		this.visitTimeoutUnit = memento.getEnum(VISIT_TIMEOUT_UNIT_KEY, DEFAULT_TIMEOUT_UNIT);
		// The visitor-name key sits one level deeper, under a staticmeasurekey node; if either
		// level is missing, the current key is left as it is.
		MementoInterface child = memento.getChild(VISITOR_NAME_MEASURE_KEY);
		if (child != null) {
			child = child.getChild("staticmeasurekey");
			if (child != null) {
				this.visitorNameMeasureKey = new StaticMeasureKey();
				this.visitorNameMeasureKey.restoreState(child);
			}
		}
        // Restored keys are appended, in stored order, to whatever the list already holds; null
        // children are skipped.
        child = memento.getChild(CONVERSION_MEASURE_KEY);
        if (child != null) {
            for (MementoInterface childChild : child.getChildren("staticmeasurekey")) {
                if(childChild != null){
                    StaticMeasureKey conversionLookupMeasureKey = new StaticMeasureKey();
                    conversionLookupMeasureKey.restoreState(childChild);
                    this.conversionLookupMeasureKeys.add(conversionLookupMeasureKey);
                }
            }
        }

        child = memento.getChild(ACTION_GROUP_KEY);
        if (child != null){
            // Stored groups replace the current list entirely, in stored order, before the
            // defaults are merged in.
            MementoInterface[] children = child.getChildren("actiongroupconfig");
            this.actionGroups = new ArrayList<ActionGroupConfig>();
            for(MementoInterface childChild : children){
                ActionGroupConfig actionGroup = new ActionGroupConfig();
                actionGroup.restoreState(childChild);

                this.actionGroups.add(actionGroup);
            }
            mergeDefaultActionGroups();
        }else{
            // older format: a single category whose apdex threshold applies to all action groups
            child = memento.getChild("sotwcategory");
            if(child != null){
                SotwCategoryConfig sotwCategoryConfig = new SotwCategoryConfig();
                sotwCategoryConfig.restoreState(child);

                int apdexThreshold = sotwCategoryConfig.getApdexThreshold();

                for(ActionGroupConfig actionGroup : this.actionGroups){
                    actionGroup.setApdexThreshold(apdexThreshold);
                }
            }
        }

		// Missing sensor data keeps the current sensor config.
		child = memento.getChild("uemsensorconfig");
		if (child != null) {
			this.sensorConfig.restoreState(child);
		}
	}

    // Keeps the restored groups only when their default groups match the current defaults
    // one-for-one by position, in type, name and description. Otherwise the stored default groups
    // are dropped, and the result is the non-default groups in stored order followed by the
    // current defaults. Example: three stored defaults against four current defaults differ in
    // size, so the custom groups stay, the four current defaults are appended, and any thresholds
    // saved on the old defaults are lost.
    private void mergeDefaultActionGroups() {
        List<ActionGroupConfig> defaultActionGroups = new ArrayList<ActionGroupConfig>(ActionGroupsDefault.getDefaultActionGroups());
        List<ActionGroupConfig> mementoDefaultActionGroups = new ArrayList<ActionGroupConfig>();
        List<ActionGroupConfig> nonDefaultActionGroups = new ArrayList<ActionGroupConfig>();

        for(ActionGroupConfig actionGroup : actionGroups){
            if(actionGroup.isDefault()){
                mementoDefaultActionGroups.add(actionGroup);
            }else{
                nonDefaultActionGroups.add(actionGroup);
            }
        }

        boolean equals = true;
        if(mementoDefaultActionGroups.size() != defaultActionGroups.size()){
            equals = false;
        }else{
            for(int idx = 0; idx < mementoDefaultActionGroups.size(); ++idx){
                ActionGroupConfig mementoActionGroup = mementoDefaultActionGroups.get(idx);
                ActionGroupConfig defaultActionGroup = defaultActionGroups.get(idx);

                // Apdex thresholds are not compared, so edited thresholds on otherwise unchanged
                // defaults survive the restore.
                if(!mementoActionGroup.getType().equals(defaultActionGroup.getType()) ||
                        !mementoActionGroup.getName().equals(defaultActionGroup.getName()) ||
                        !mementoActionGroup.getDescription().equals(defaultActionGroup.getDescription())){
                    equals = false;
                }
            }
        }

        if(!equals){
            nonDefaultActionGroups.addAll(defaultActionGroups);
            LOG.info(Messages.ApplicationUEMConfiguration_DEFAULT_ACTION_GROUPS_INFO);
            actionGroups = nonDefaultActionGroups;
        }
    }

    public long getVisitTimeout() {
		return this.visitTimeout;
	}

	public void setVisitTimeout(long visitTimeout) {
		if (visitTimeout > 0) {
			this.visitTimeout = visitTimeout;
		}
	}

	public TimeUnit getVisitTimeoutUnit() {
		return this.visitTimeoutUnit;
	}

	// A null unit is ignored, and the previous unit stays.
	public void setVisitTimeoutUnit(TimeUnit newUnit) {
		if (newUnit != null) {
			this.visitTimeoutUnit = newUnit;
		}
	}

    // Builds a new category from the first default PAGE_ACTIONS group, searching the current
    // groups first and then the built-in defaults; returns null if neither has one. The result
    // carries only the name and the threshold, so changing it alters no group.
    @Deprecated
    public SotwCategoryConfig getApdexCategory() {
        ActionGroupConfig defaultActionGroup = null;
        for (ActionGroupConfig actionGroup : actionGroups) {
            if(actionGroup.isDefault() && actionGroup.getType() == ActionGroupConfig.Type.PAGE_ACTIONS){
                defaultActionGroup = actionGroup;
                break;
            }
        }

        if(defaultActionGroup == null){
            for (ActionGroupConfig actionGroup : ActionGroupsDefault.getDefaultActionGroups()) {
                if(actionGroup.isDefault() && actionGroup.getType() == ActionGroupConfig.Type.PAGE_ACTIONS){
                    defaultActionGroup = actionGroup;
                    break;
                }
            }
        }

        SotwCategoryConfig defaultCategory = null;
        if(defaultActionGroup != null){
            defaultCategory = new SotwCategoryConfig(defaultActionGroup.getName(), defaultActionGroup.getApdexThreshold());
        }

        return defaultCategory;
    }

    // Returns the threshold of the first default PAGE_ACTIONS group, or 1000 when the current list
    // has none; unlike getApdexCategory, it does not consult the built-in defaults.
    public int getDefaultPageActionApdexThreshold() {
        for (ActionGroupConfig actionGroup : actionGroups) {
            if(actionGroup.isDefault() && actionGroup.getType() == ActionGroupConfig.Type.PAGE_ACTIONS){
                return actionGroup.getApdexThreshold();
            }
        }
        return 1000;
    }

    // Stores the given list itself, without copying it, merging defaults or firing a change event.
    public void setActionGroups(List<ActionGroupConfig> actionGroups){
        this.actionGroups = actionGroups;
    }

    // Returns the live list, so changes made through it alter this configuration directly.
    public List<ActionGroupConfig> getActionGroups(){
        return this.actionGroups;
    }

    public VisitExperienceZoneConfig getVisitExperienceZoneConfig() {
        return this.visitExperienceZoneConfig;
    }

    public TopFindingsConfig getTopFindingsConfig() {
        return this.topFindingsConfig;
    }

    // Replaces all groups, custom ones included, with clones of the built-in defaults, each
    // carrying the given threshold.
    public void setDefaultActionGroupsWithApdexThresholdForTesting(int apdexThreshold) {
        List<ActionGroupConfig> currentActionGroups = new ArrayList<ActionGroupConfig>(ActionGroupsDefault.getDefaultActionGroups().size());
        for(ActionGroupConfig defaultActionGroup : ActionGroupsDefault.getDefaultActionGroups()){
            ActionGroupConfig currentActionGroup =defaultActionGroup.clone();
            currentActionGroup.setApdexThreshold(apdexThreshold);
            currentActionGroups.add(currentActionGroup);
        }
        setActionGroups(currentActionGroups);
    }

    public StaticMeasureKey getVisitorNameLookupMeasureKey() {
		return this.visitorNameMeasureKey;
	}

	@SuppressWarnings({ "unchecked" })
	public void setVisitorNameMeasureKey(StaticMeasureKey visitorLookUpMeasureKey) {
		StaticMeasureKey oldMeasureKey = this.visitorNameMeasureKey;
		this.visitorNameMeasureKey = visitorLookUpMeasureKey;
		firePropertyChange(VISITOR_NAME_MEASURE_KEY, oldMeasureKey, this.visitorNameMeasureKey);
	}

    public Set<StaticMeasureKey> getVisitTagMeasures() {
        return this.visitTagMeasures;
    }

    public StaticMeasureKey getAppVersionLookupMeasureKey() {
        return this.appVersionLookupMeasureKey;
    }

    public List<StaticMeasureKey> getConversionLookupMeasureKeys(){
        return this.conversionLookupMeasureKeys;
    }

    // Returns false and leaves the list unchanged when an equal key is already present, so this
    // method never adds a second equal key.
    public boolean addMeasureToConversionLookupMeasureKeys(StaticMeasureKey lookupMeasureKey){
        if(!this.conversionLookupMeasureKeys.contains(lookupMeasureKey)){
            this.conversionLookupMeasureKeys.add(lookupMeasureKey);
            return true;
        }
        return false;
    }

    // Fires no change event.
    public void clearConversionLookupMeasureKeys(){
        this.conversionLookupMeasureKeys.clear();
    }

    @SuppressWarnings({ "unchecked" })
    @Deprecated
	public void setConversionLookupMeasureKey(StaticMeasureKey conversionLookUpMeasureKey) {
		StaticMeasureKey oldMeasureKey = null;
        if(conversionLookupMeasureKeys.size()>0){
            oldMeasureKey = conversionLookupMeasureKeys.get(0);
            conversionLookupMeasureKeys.remove(0);
        }
        if(conversionLookUpMeasureKey != null){
            conversionLookupMeasureKeys.add(0,conversionLookUpMeasureKey);
        }

		firePropertyChange(CONVERSION_MEASURE_KEY, oldMeasureKey, conversionLookUpMeasureKey);
	}

	public UEMSensorConfig getSensorConfig() {
		return this.sensorConfig;
	}

	public void setSensorConfig(UEMSensorConfig sensorConfig) {
		this.sensorConfig = sensorConfig;
	}

	// The visitor-name key goes through its setter, so a change event fires. Matching conversion
	// keys are replaced in place, keeping their positions, with no event; null entries are
	// skipped.
	public void replaceKey(StaticMeasureKey oldKey, StaticMeasureKey newKey) {
		if (this.visitorNameMeasureKey != null && this.visitorNameMeasureKey.equals(oldKey)) {
			setVisitorNameMeasureKey(newKey);
		}

        ListIterator<StaticMeasureKey> it = this.conversionLookupMeasureKeys.listIterator();
        while(it.hasNext()){
            StaticMeasureKey conversionLookupMeasureKey = it.next();
            if(conversionLookupMeasureKey != null && conversionLookupMeasureKey.equals(oldKey)){
                it.set(newKey);
            }
        }
	}

    @SuppressWarnings("deprecation")
	public void update(ApplicationUEMConfiguration other) {
		this.visitTimeout = other.visitTimeout;
		this.visitTimeoutUnit = other.visitTimeoutUnit;
		this.sensorConfig = other.sensorConfig.clone();
		this.visitorNameMeasureKey = other.visitorNameMeasureKey == null ? null : other.visitorNameMeasureKey.clone();

        this.conversionLookupMeasureKeys = new ArrayList<StaticMeasureKey>();
        for(StaticMeasureKey lookup : other.conversionLookupMeasureKeys){
            this.conversionLookupMeasureKeys.add(lookup.clone());
        }

        this.actionGroups = new ArrayList<ActionGroupConfig>();
        for(ActionGroupConfig actionGroup : other.actionGroups){
            this.actionGroups.add(actionGroup.clone());
        }
	}

	public static ApplicationUEMConfiguration createDefault() {
		return new ApplicationUEMConfiguration();
	}

	@Override
	public ApplicationUEMConfiguration clone() {
		final ApplicationUEMConfiguration result = new ApplicationUEMConfiguration();
		result.update(this);
		return result;
	}


}
