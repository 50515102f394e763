package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * This bean holds informations about the source server for displaying during the dashboard delivery.
 * The information hold different properties based on the {@link SourceInfo} data type. The data is stored
 * in a map containing {@link String} objects.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DisplaySourceInfo implements StatefulObjectInterface
{
    /**
     * Memento type id for this class
     */
    public static final String MEMENTO_TYPE_ID = "displaysourceinfo";

    /**
     * This enum is used for specifying the property you want to get 
     * or set for your {@link DisplaySourceInfo} object.
     */
    @SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    public enum SourceInfo
    {
        AgentGroup,
        AgentName,
        AgentHost,
        ApiName,

        WebRequestUrl,
        WebRequestUrlMatch,
        WebRequestQuery,
        WebRequestQueryMatch,

        MonitorScheduleId,
        MonitorHost,
        MonitorDetails,

        SourceName,
        /**
         * Inside this enum the simple name SourceInfo refers to this constant, not the type.
         * SourceInfo.values() therefore calls the static method through the constant, with the
         * same result.
         */
        SourceInfo,
        TransactionName,

        MeasureUnit,
        MeasureRate,
        MetricUnit,
        MeasureColor,
        
        // information about the alerting state of a baseline measure (if given)
        BaselineAlertingState;

        /**
         * Returns the {@link SourceInfo} for the given ordinal.
         * @param ordinal
         * @return
         */
        public static SourceInfo fromOrd(int ordinal)
        {
            // values() builds a new array on every call, so the range check and the lookup each
            // take their own copy. Only 0 to values().length - 1 is accepted; anything else throws
            // rather than returning null.
            if (ordinal < 0 || ordinal >= SourceInfo.values().length)
            {
                throw new IndexOutOfBoundsException("Invalid ordinal");
            }

            // Ordinals follow declaration order, so inserting or reordering constants changes
            // which constant an ordinal maps to. Appending at the end keeps existing ordinals.
            return SourceInfo.values()[ordinal];
        }
    }

    /**
     * The data
     */
    private Map<SourceInfo, String> sourceInfoMap = new HashMap<SourceInfo, String>();
    
    
    /**
     * @param sourceName
     * @param sourceInfo
     * @param dcpi
     * @see #DisplaySourceInfo(Map)
     * @deprecated This constructor does not support the complete source-info.
     */
    @Deprecated
    public DisplaySourceInfo(String sourceName, String sourceInfo, String dcpi)
    {
        this();
        // Null arguments are stored as empty strings, so getSourceInfo returns "" rather than null
        // for these three keys.
        this.sourceInfoMap.put(SourceInfo.SourceName, (sourceName != null ? sourceName : ""));
        this.sourceInfoMap.put(SourceInfo.SourceInfo, (sourceInfo != null ? sourceInfo : ""));
        // The dcpi argument is stored under AgentGroup.
        this.sourceInfoMap.put(SourceInfo.AgentGroup, (dcpi != null ? dcpi : ""));
    }

    /**
     * Sets the given data
     * @param data
     */
    public DisplaySourceInfo(Map<SourceInfo, String> data)
    {
        this();
        // Entries are copied, so later changes to the caller's map do not show here. Unlike
        // putSourceInfo, null values are accepted on this path.
        this.sourceInfoMap.putAll(data);
    }

    /**
     * Creates a {@link DisplaySourceInfo} object with
     * an empty data map
     */
    public DisplaySourceInfo()
    {
    }

    /**
     * Get all available {@link SourceInfo}
     * @return the {@link Set} of {@link SourceInfo} parameters which are supported
     */
    public Set<SourceInfo> getAvailableInfo()
    {
        // The view is read-only but live: it follows later put and remove calls.
        return Collections.unmodifiableSet(this.sourceInfoMap.keySet());
    }

    /**
     * Check the {@link SourceInfo}.
     * @param sourceInfo which should be checked
     * @return true if specified key type is present
     */
    public boolean hasSourceInfo(SourceInfo sourceInfo)
    {
        return this.sourceInfoMap.containsKey(sourceInfo);
    }

    /**
     * Returns the complete data
     * @return
     */
    public Map<SourceInfo, String> getData()
    {
        // the map is immutable
        return Collections.unmodifiableMap(this.sourceInfoMap);
    }

    /**
     * Get information about the given {@link SourceInfo}
     * @param info for which the data should be returned
     * @return the string value for the given {@link SourceInfo}
     */
    public String getSourceInfo(SourceInfo info)
    {
        // Returns null for a key that was never set or was removed.
        return this.sourceInfoMap.get(info);
    }

    /**
     * Set the information for a {@link SourceInfo}
     * @param key which should be set
     * @param value the value which should be stored within the {@link SourceInfo}, must not be null
     */
    public void putSourceInfo(SourceInfo key, String value)
    {
        if (value == null)
        {
            // Null values are rejected here, but null keys are not checked.
            throw new IllegalArgumentException("info is null.");
        }

        this.sourceInfoMap.put(key, value);
    }

    /**
     * Remove the given {@link SourceInfo}
     * @param key that should be removed from the map
     */
    public void removeSourceInfo(SourceInfo key)
    {
        this.sourceInfoMap.remove(key);
    }

    /**
     * {@inheritDoc}
     */
    public String getMementoTypeId()
    {
        return MEMENTO_TYPE_ID;
    }

    /**
     * {@inheritDoc}
     */
    public void restoreState(MementoInterface mementoObj, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException
    {
        // clear the actual data
        this.sourceInfoMap.clear();

        // the property set to work on
        Set<Entry<String, String>> set = mementoObj.getAttributes().entrySet();

        // create the map providing a reverse map
        SourceInfo[] values = SourceInfo.values();
        // This is a reverse lookup from lower-case constant name to constant, so memento keys
        // match regardless of case.
        Map<String, SourceInfo> sourceInfoByName = new HashMap<String, SourceInfo>(values.length);
        for (SourceInfo value : values)
        {
            sourceInfoByName.put(value.toString().toLowerCase(), value);
        }

        // now copy it back in
        for (Entry<String, String> entry : set)
        {
            // Attributes whose name matches no constant are dropped silently. A renamed constant
            // therefore loses its value when older mementos are restored.
            SourceInfo key = sourceInfoByName.get(entry.getKey().toLowerCase());
            if (key != null)
            {
                // unknown keys will be ignored
                this.sourceInfoMap.put(key, entry.getValue());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void saveState(MementoInterface mementoObj, MementoCacheInterface objectCache)
    {
        // a TreeMap keeps the entries sorted by their keys
        TreeMap<SourceInfo, String> sortedSourceInfoMap = new TreeMap<SourceInfo, String>(this.sourceInfoMap);
        for (Entry<SourceInfo, String> entry : sortedSourceInfoMap.entrySet())
        {
            // Keys are written as lower-case constant names, e.g. AgentName becomes "agentname".
            // The TreeMap orders them by enum declaration order.
            mementoObj.putString(entry.getKey().toString().toLowerCase(), entry.getValue());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DisplaySourceInfo clone() throws CloneNotSupportedException
    {
        // super.clone() copies the field reference, so without the next step both objects would
        // share one map.
        DisplaySourceInfo dsi = (DisplaySourceInfo) super.clone();

        // now all entries have to be cloned as well.
        Map<SourceInfo, String> data = this.getData();
        if (data != null)
        {
            // The copy gets its own map, so puts and removes on either object stay separate. The
            // String values themselves are shared.
            dsi.sourceInfoMap = new HashMap<SourceInfo, String>(data.size());
            dsi.sourceInfoMap.putAll(data);
        }

        return dsi;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((sourceInfoMap == null) ? 0 : sourceInfoMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass() is compared instead of instanceof, so a subclass instance never equals a
        // DisplaySourceInfo.
        if (getClass() != obj.getClass())
            return false;
        DisplaySourceInfo other = (DisplaySourceInfo) obj;
        if (sourceInfoMap == null)
        {
            if (other.sourceInfoMap != null)
                return false;
        }
        else if (!sourceInfoMap.equals(other.sourceInfoMap))
            return false;
        return true;
    }
}
