/*
 * Represents one business transaction as a chart source. It is identified by a transaction config
 * key id and can also hold a live TransactionConfigReference. It owns a list of child chart source
 * configurations, and its measure children are UmiChartSource objects. saveState writes only the
 * fields that are set and restoreState reads them back. setSessionReference rewrites the
 * identifier of each measure child to the new session id, so that findChildSource, which builds
 * identifiers from the current session, keeps matching. Equality and hashing depend only on the
 * splitting criterion, the session reference and the key id.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.resources.global.GlobalMessageConstants;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class BusinessTransactionChartSource extends AbstractChartSource implements StatefulObjectInterface
{
    // Field serialization skips config on both serializers. Across a client-server transfer only
    // transactionConfigKeyId survives, which setConfig keeps in step, so getName and getContext
    // must cope with a null config. Memento saving stores config separately as a runtime object in
    // saveState.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
    private TransactionConfigReference config;
    private String transactionConfigKeyId;
    private UUID parentConfigurationId;
    private SessionReference sessionReference;
    // These three flags are excluded from memento serialization and are not touched by saveState
    // or restoreState. A restored source keeps the values of the instance it was restored into,
    // which default to true.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private boolean addViolations = true;
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private boolean addIncidents = true;
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
    private boolean addErrorDetection = true;

    // Never null: it is created here, restoreState clears it in place and getChildSourceConfigs
    // hands out this same live list.
    private List<ChartSourceConfiguration> childSourceConfigs = new ArrayList<>();
    // May be null, and null differs from empty. Null writes no splittings child, so it restores as
    // null. An empty list writes an empty container, which restores as an empty list.
    private List<String> splittings;

    public static final String MEMENTO_TYPE_ID = "businesstransactionchartsource";
    private static final String KEY_TRANSACTION_CONFIG_KEY_ID = "transactionconfigkeyid";
    private static final String KEY_PARENT_CONFIGURATION_ID = "parentconfigurationid";
    private static final String KEY_SESSION_REFERENCE = "sessionreference";
    private static final String KEY_CHILD_SOURCE_CONFIGS = "childsourceconfigs";
    private static final String KEY_SPLITTINGS = "splittings";
    private static final String KEY_SPLITTING = "splitting";
    private static final String KEY_VALUE = "value";
    // Memento key under which splittingCriterion1 is stored.
    private static final String KEY_GROUPING_CONSTANT_1 = "groupingconstant1";

    // Falls back to "BTSP1" when the memento lacks the key, and setSplittingCriterion1 ignores
    // null arguments.
    private String splittingCriterion1 = "BTSP1";
    // Stays null until setTagToLabelTranslationMap is called. While it is null,
    // getLabelForSplittingCriterion1 returns an empty string.
    private Map<String, String> tagToLabelTranslationMap;
    private ChartSourceState state = ChartSourceState.ok;
    private ServiceContext serviceContext;

    // Goes through setConfig, so a null config throws IllegalArgumentException and the key id is
    // copied from the config. splittings stays null.
    public BusinessTransactionChartSource(TransactionConfigReference cREF, SessionReference sessionReference, UUID parentConfigurationId)
    {
        setConfig(cREF);
        this.sessionReference = sessionReference;
        this.parentConfigurationId = parentConfigurationId;
    }
    // config stays null here, so getName falls back to the key id and getContext returns null
    // until setConfig is called.
    public BusinessTransactionChartSource(String transactionConfigKeyId, List<String> splittings, SessionReference sessionReference, UUID parentConfigurationId)
    {
        this.splittings = splittings;
        this.transactionConfigKeyId = transactionConfigKeyId;
        this.sessionReference = sessionReference;
        this.parentConfigurationId = parentConfigurationId;
    }

    @Override
    public ChartSourceType getChartSourceType()
    {
        return ChartSourceType.BUSINESS_TRANSACTION;
    }

    @Override
    public String getName()
    {
        // Prefers the description of the config's data object and otherwise uses the bare key id,
        // which can itself be null.
        if (config != null && config.getDataObjectReadOnly() != null)
            return config.getDataObjectReadOnly().getDescription();
        return transactionConfigKeyId;
    }

    @Override
    public UUID getParentConfigurationId()
    {
        return parentConfigurationId;
    }

    @Override
    public SessionReference getSessionReference()
    {
        return sessionReference;
    }
    @Override
    public ChartSourceState getState()
    {
        return state;
    }
    public void setState(ChartSourceState state)
    {
        this.state = state;
    }
    @Override
    public String getSystemId()
    {
        // Both the system id and the profile name are the session's unique id. A null
        // sessionReference makes this throw NullPointerException.
        return sessionReference.getUniqueSessionId();
    }
    @Override
    public String getSystemProfileName()
    {
        return sessionReference.getUniqueSessionId();
    }
    @Override
    public RgbColor getRgbColor()
    {
        return null;
    }

    public void addChildSourceConfig(ChartSourceConfiguration childSourceConfig)
    {
        childSourceConfigs.add(childSourceConfig);
    }

    public List<ChartSourceConfiguration> getChildSourceConfigs()
    {
        // Returns the live list, so changes made by callers affect this source, including what
        // saveState writes.
        return childSourceConfigs;
    }

    public TransactionConfigReference getConfig()
    {
        return config;
    }
    // Rejects null and overwrites transactionConfigKeyId with the config's key, so the two start
    // out consistent.
    public final void setConfig(TransactionConfigReference config)
    {
        if (config == null)
            throw new IllegalArgumentException("config");
        this.config = config;
        transactionConfigKeyId = config.getKeyId();
    }
    public String getTransactionConfigKeyId()
    {
        return transactionConfigKeyId;
    }

    public ServiceContext getContext()
    {
        // Null whenever the source was built from a key id only or restored without a runtime
        // config.
        if (config != null)
            return config.getContext();
        return null;
    }

    public void setTransactionConfigKeyId(String transactionConfigKeyId)
    {
        this.transactionConfigKeyId = transactionConfigKeyId;
        // Pushes the new key into config only when it is non-null and differs. Setting null leaves
        // the config's key unchanged, so the two can diverge.
        if (this.transactionConfigKeyId != null && config != null && !this.transactionConfigKeyId.equals(config.getKeyId()))
            config.setKeyId(transactionConfigKeyId);
    }

    @Override
    public String getMementoTypeId()
    {
        return MEMENTO_TYPE_ID;
    }

    @Override
    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException
    {
        // Assigned directly rather than through setConfig. The key id on the next line therefore
        // comes from the memento and not from the config.
        config = (TransactionConfigReference)memento.getRuntimeObject("businesstransactionchartsource/transaction");
        transactionConfigKeyId = memento.getString(KEY_TRANSACTION_CONFIG_KEY_ID, null);
        // Unlike the session reference below, a missing parent id resets the field to null.
        parentConfigurationId = memento.getUUID(KEY_PARENT_CONFIGURATION_ID, null);
        MementoInterface sessionRef = memento.getChild(KEY_SESSION_REFERENCE);
        // Replaced only when the child exists. Otherwise the session reference already on the
        // instance is kept.
        if (sessionRef != null)
            sessionReference = SessionReference.restoreStateStatically(sessionRef, cache);

        MementoInterface childConfigs = memento.getChild(KEY_CHILD_SOURCE_CONFIGS);
        // Cleared first so that restoring into an instance already in use does not append
        // duplicates. With no child container the list ends empty.
        childSourceConfigs.clear();
        if (childConfigs != null)
        {
            for (MementoInterface mmt : childConfigs.getChildren("chartsource"))
            {
                childSourceConfigs.add(cache.restoreObjectState(mmt, new ChartSourceConfiguration()));
            }
        }
        // The default mirrors the field initializer, so an old memento without the key yields
        // "BTSP1".
        splittingCriterion1 = memento.getString(KEY_GROUPING_CONSTANT_1, "BTSP1");
        MementoInterface splittingsMmt = memento.getChild(KEY_SPLITTINGS);
        if (splittingsMmt != null)
        {
            MementoInterface[] splittingsMmts = splittingsMmt.getChildren(KEY_SPLITTING);
            splittings = new ArrayList<>();
            for (MementoInterface splittingsChildMmt : splittingsMmts)
            {
                // A splitting entry without a value is added as a null element rather than
                // skipped.
                splittings.add(splittingsChildMmt.getString(KEY_VALUE, null));
            }
        }
        else
        {
            splittings = null;
        }
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface cache)
    {
        // Each field is written only when non-null. restoreState supplies null or default values
        // for absent keys, so the round trip preserves nulls.
        if (config != null)
            memento.putRuntimeObject("businesstransactionchartsource/transaction", config);
        if (transactionConfigKeyId != null)
            memento.putString(KEY_TRANSACTION_CONFIG_KEY_ID, transactionConfigKeyId);
        if (parentConfigurationId != null)
            memento.putUUID(KEY_PARENT_CONFIGURATION_ID, parentConfigurationId);
        if (sessionReference != null)
            cache.addMementoChild(memento, sessionReference, KEY_SESSION_REFERENCE);

        // An empty child list writes nothing. restoreState still ends with an empty list, because
        // it clears before reading.
        if (childSourceConfigs != null && !childSourceConfigs.isEmpty())
        {
            MementoInterface childConfigs = memento.createChild(KEY_CHILD_SOURCE_CONFIGS);
            for (ChartSourceConfiguration childSourceConfig : childSourceConfigs)
                cache.addMementoChild(childConfigs, childSourceConfig);
        }
        if (splittingCriterion1 != null)
            memento.putString(KEY_GROUPING_CONSTANT_1, splittingCriterion1);
        // An empty list still creates the container, so emptiness survives the round trip.
        if (splittings != null)
        {
            MementoInterface splittingsChild = memento.createChild(KEY_SPLITTINGS);
            for (String splitting : splittings)
            {
                MementoInterface splittingChild = splittingsChild.createChild(KEY_SPLITTING);
                splittingChild.putString(KEY_VALUE, splitting);
            }
        }
    }

    // Uses the same three fields as equals. Config, parent id, children, splittings and flags are
    // ignored, so two sources differing only in splittings are equal and hash alike.
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((splittingCriterion1 == null) ? 0 : splittingCriterion1.hashCode());
        result = prime * result + (sessionReference == null ? 0 : sessionReference.hashCode());
        result = prime * result + ((transactionConfigKeyId == null) ? 0 : transactionConfigKeyId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so subclass instances never equal this class.
        if (getClass() != obj.getClass())
            return false;
        BusinessTransactionChartSource other = (BusinessTransactionChartSource)obj;
        if (splittingCriterion1 == null)
        {
            if (other.splittingCriterion1 != null)
                return false;
        }
        else if (!splittingCriterion1.equals(other.splittingCriterion1))
            return false;
        if (sessionReference == null)
        {
            if (other.sessionReference != null)
                return false;
        }
        else if (!sessionReference.equals(other.sessionReference))
            return false;
        if (transactionConfigKeyId == null)
        {
            if (other.transactionConfigKeyId != null)
                return false;
        }
        else if (!transactionConfigKeyId.equals(other.transactionConfigKeyId))
            return false;
        return true;
    }

    public void setSessionReference(SessionReference sessionReference)
    {
        // Each measure child gets the new session and a rebuilt identifier that copies every field
        // except the session id. Without this step findChildSource(MeasureReferenceInterface,
        // ...), which uses the current session id, would miss every child. Non-measure children
        // are left as they are. A null session throws here as soon as there is a measure child.
        this.sessionReference = sessionReference;
        // Correct references of all contained UMIs to fit broken down reference to btSessions
        for (ChartSourceConfiguration chc : childSourceConfigs)
        {
            // The type check precedes the cast, so only MEASURE children are treated as
            // UmiChartSource.
            if (chc.getChartSource().getChartSourceType() == ChartSourceType.MEASURE)
            {
                UmiChartSource umiChartSource = ((UmiChartSource)chc.getChartSource());
                umiChartSource.setSessionReference(sessionReference);
                LightweightUniqueMeasureIdentifier old = umiChartSource.getLightweightUniqueMeasureIdentifier();
                umiChartSource.setLightweightUniqueMeasureIdentifier(
                        new LightweightUniqueMeasureIdentifier(sessionReference.getUniqueSessionId(),
                                                               old.getKeyId(),
                                                               old.getAgentName(),
                                                               old.getAgentHost(),
                                                               old.getMetricKeyId(),
                                                               old.getMetricSimpleDisplayName(),
                                                               old.getMetricGroupKeyId(),
                                                               old.getParentKeyId(),
                                                               old.getCollectorId(),
                                                               old.getApplication(),
                                                               old.getMeasureType(),
                                                               old.getTags()));
            }
        }
    }

    public List<String> getSplittings()
    {
        return splittings;
    }

    @Override
    public Map<String, Object> getTags()
    {
        // Converts the possibly null splittings list through the shared utility on every call.
        return TransactionConfigurationUtils.convertSplittingsListToTags(splittings);
    }
    
    public String getSplittingCriterion1()
    {
        return splittingCriterion1;
    }

    public void setSplittingCriterion1(String splittingCriterion)
    {
        // A null argument is ignored, so this setter can never clear the criterion.
        if (splittingCriterion != null)
            splittingCriterion1 = splittingCriterion;
    }
    public Map<String, String> getTagToLabelTranslationMap()
    {
        return tagToLabelTranslationMap;
    }

    // Adds the label only when the key is absent, so a caller's mapping wins, even one mapped to
    // null.
    private static void putLabelIfAbsent(Map<String, String> map, String key, String label)
    {
        if (!map.containsKey(key))
            map.put(key, label);
    }

    // Keeps the caller's map and fills in five default labels in place, so the map passed in must
    // be non-null and mutable.
    public void setTagToLabelTranslationMap(Map<String, String> tagToLabelTranslationMap)
    {
        this.tagToLabelTranslationMap = tagToLabelTranslationMap;
        
        putLabelIfAbsent(tagToLabelTranslationMap, "AgentOrMonitor", GlobalMessageConstants.STRING_AGENT);
        putLabelIfAbsent(tagToLabelTranslationMap, "AgentHost", GlobalMessageConstants.STRING_AGENT_HOST);
        putLabelIfAbsent(tagToLabelTranslationMap, "AgentName", GlobalMessageConstants.STRING_AGENT_NAME);
        putLabelIfAbsent(tagToLabelTranslationMap, "AgentGroup", GlobalMessageConstants.STRING_AGENT_GROUP);
        putLabelIfAbsent(tagToLabelTranslationMap, "Application", GlobalMessageConstants.STRING_APPLICATION);
    }
    // Returns an empty string when no map is set, and null when the map has no entry for the
    // current criterion.
    public String getLabelForSplittingCriterion1()
    {
        if (tagToLabelTranslationMap == null)
            return "";
        return tagToLabelTranslationMap.get(splittingCriterion1);
    }

    // Returns the first measure child, in list order, whose identifier equals one built from
    // systemId and measureReference. Unlike findChildSource it ignores the aggregation type. The
    // result is null if nothing matches.
    public UmiChartSource getFirstChildSource(String systemId, MeasureReferenceInterface<?> measureReference)
    {
        for (UmiChartSource chc : getUmiChildSources())
        {
            LightweightUniqueMeasureIdentifier other = LightweightUniqueMeasureIdentifier.create(systemId, measureReference);
            if (chc.getLightweightUniqueMeasureIdentifier().equals(other))
                return chc;
        }
        return null;
    }
    // Builds a new list on each call holding only the MEASURE children, in their original order.
    public List<UmiChartSource> getUmiChildSources()
    {
        List<UmiChartSource> result = new ArrayList<>();
        for (ChartSourceConfiguration chc : childSourceConfigs)
        {
            if (!(chc.getChartSource().getChartSourceType() == ChartSourceType.MEASURE))
                continue;
            result.add(((UmiChartSource)chc.getChartSource()));
        }
        return result;
    }

    @Override
    public String getDisplayName()
    {
        return getName();
    }


    /**
     * Method returns reference specific child source configuration reference
     *
     * @param luMUI  UMI object of the chart reference
     * @param aggrType   Aggregation Type
     * @return Child reference reference matching the given parameters
     */
    public ChartSourceConfiguration findChildSource(LightweightUniqueMeasureIdentifier luMUI, AggregationType aggrType)
    {
        // Non-measure children are skipped before the cast to UmiChartSource. The first measure
        // child matching both the aggregation type and the identifier wins, and aggrType
        // must not be null.
        for (ChartSourceConfiguration chartSourceConfiguration : getChildSourceConfigs())
        {
            if (chartSourceConfiguration.getChartSource().getChartSourceType() != ChartSourceType.MEASURE)
                continue;
            UmiChartSource chartSource = (UmiChartSource)chartSourceConfiguration.getChartSource();
            if (aggrType.equals(chartSource.getAggregationType())
                    && luMUI.equals(chartSource.getLightweightUniqueMeasureIdentifier()))
            {
                return chartSourceConfiguration;
            }
        }
        return null;
    }

    /**
     * Method returns reference specific child source configuration reference
     *
     * @param measureReference  Measure reference
     * @param aggrType   Aggregation Type
     * @return Child reference reference matching the given parameters
     */
    public ChartSourceConfiguration findChildSource(MeasureReferenceInterface<?> measureReference, AggregationType aggrType)
    {
        // The identifier takes the current session's unique id, so sessionReference must be
        // non-null. The measure type becomes null when the reference has no measure. Matches rely
        // on setSessionReference having aligned the children to the same session.
        return findChildSource(new LightweightUniqueMeasureIdentifier(sessionReference.getUniqueSessionId(),
                                                                      measureReference.getKeyId(),
                                                                      measureReference.getAgentName(),
                                                                      measureReference.getAgentHost(),
                                                                      measureReference.getMetricKeyId(),
                                                                      measureReference.getMetricSimpleDisplayName(),
                                                                      measureReference.getMetricGroupKeyId(),
                                                                      measureReference.getParentKeyId(),
                                                                      measureReference.getCollectorId(),
                                                                      measureReference.getApplication(),
                                                                      measureReference.getMeasure() == null ? null : measureReference.getMeasure().getMeasureType(),
                                                                      measureReference.getTags()),
                               aggrType);
    }

    public void setAddIncidents(boolean addIncidents)
    {
        this.addIncidents = addIncidents;
    }

    public boolean isAddIncidents()
    {
        return addIncidents;
    }

    public void setAddViolations(boolean addViolations)
    {
        this.addViolations = addViolations;
    }

    public boolean isAddViolations()
    {
        return addViolations;
    }

    public void setAddErrorDetection(boolean addErrorDetection)
    {
        this.addErrorDetection = addErrorDetection;
    }

    public boolean isAddErrorDetection()
    {
        return addErrorDetection;
    }
}
