/*
 * Identifies one measure by system, key, agent name and host, metric, metric group, parent,
 * collector, application and an optional tag map, and saves and restores these through a memento.
 * Equality and the hash cover those ten fields; the display name and measure type stay outside
 * both. The hash is cached in hashValue, and every setter, both update methods and restoreState
 * set hashDirty so that the next hashCode call recomputes it. Instances come from field lists,
 * from a UniqueMeasureIdentifierInterface, or from a measure reference via create, and toUMI
 * converts back. saveState and restoreState must agree on attribute names and on the tag type
 * codes 0, 1 and 2.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupUtils;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.MiniMap;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Iterator;
import java.util.Map;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class LightweightUniqueMeasureIdentifier implements StatefulObjectInterface, Cloneable
{			
	// Has no default, unlike the other strings, so it stays null until update, a setter or
	// restoreState assigns it; update turns null into "".
	private String keyId;
	private String agentName = "";
	private String agentHost = "";
	private String metricKeyId = "";
	// Outside both equals and computeHash, so two identifiers that differ only here are equal.
	private String metricSimpleDisplayName = null;
	private String metricGroupKeyId = "";
	private String parentKeyId = "";
	private String systemId = "";	
	private String collectorId = "";
	private String application = "";
	// The client-server serializer skips the tags, yet tags take part in equals and the hash.
	@IgnoredBySerializers("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private Map<String, Object> tags = null;
	// Outside both equals and computeHash; restoreState falls back to MeasureType.Measure when the
	// memento has no value.
	private MeasureType measureType = null;
	
	// Attribute names shared by saveState and restoreState; a name changed on one side only means
	// the other no longer finds the value.
	private static final String AGENT_NAME_KEY = "agentname";
	private static final String AGENT_HOST_KEY = "agenthost";
	private static final String METRIC_KEY_ID_KEY = "metrickeyid";
	private static final String METRIC_SIMPLE_DISPLAY_NAME_KEY = "metricsimpledisplayname";
	private static final String METRIC_GROUP_KEY = "metricgroupkey";
	private static final String PARENT_KEY_ID_KEY = "parentkeyid";
	private static final String SYSTEM_ID_KEY = "systemid";
	private static final String KEY_ID_KEY = "keyid";
	private static final String COLLECTOR_KEY = "collector";
	private static final String APPLICATION_KEY = "application";
	private static final String MEASURE_TYPE_KEY = "measuretype";

	// Cached result of computeHash, valid only while hashDirty is false.
	@ExcludeFromSerializer("ANY")
	
	private volatile int hashValue = 0;
	// Starts true so that the first hashCode call on a new instance computes the hash.
	@IgnoredBySerializers("ANY")
	private volatile boolean hashDirty = true;			
	
	public static final String MEMENTO_TYPE_ID = "lightweightuniquemeasureidentifier";
	
	// Cache for stringifyTags, reset to null by update and setTags whenever the map reference
	// changes.
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private transient String tagsString;
	
	// Leaves every field at its declared default, with keyId null; restoreState can then fill them
	// in.
	public LightweightUniqueMeasureIdentifier()
	{
	}
	
	public LightweightUniqueMeasureIdentifier(final String systemId, final String keyId, final String agentName, 
			final String agentHost, final String metricKeyId, final String metricSimpleDisplayName, final String metricGroupKeyId, final String parentKeyId, 
			final String collectorId, final String application, final MeasureType measureType, final Map<String, Object> tags)
	{
		// update replaces null strings with "" except systemId, so the hash computed next covers
		// the normalized values.
		update(systemId, keyId, agentName, agentHost, metricKeyId, metricSimpleDisplayName, metricGroupKeyId, parentKeyId, collectorId, application, measureType, tags);
		computeHash();
	}	
	
	/** An identifier without simple display name, application, measure type and tags. */
	public LightweightUniqueMeasureIdentifier(final String systemId, final String keyId, final String agentName,
			final String agentHost, final String metricKeyId, final String metricGroupKeyId, final String parentKeyId, final String collectorId)
	{
		// The nulls for display name and application become "" in update, while measure type and
		// tags stay null.
		this(systemId, keyId, agentName, agentHost, metricKeyId, null, metricGroupKeyId, parentKeyId, collectorId, null, null, null);
	}

	// update ignores a null argument, so the fields then keep their declared defaults.
	public LightweightUniqueMeasureIdentifier(final UniqueMeasureIdentifierInterface umii)
	{	
		update(umii);
		computeHash();
	}
	
	// Builds a text such as " (a->1, b->x)" for the tags {a=1, b=x}, in the map's iteration order;
	// null tags give "" and an empty map gives " ()". The result is cached until update or setTags
	// replaces the map.
	public String stringifyTags() {
		
		if (tags == null)
			return "";
		
		if (tagsString != null)
			return tagsString;

		final StringBuilder sb = new StringBuilder(" (");
		
		Map.Entry<String, Object> tag;
		
		for (final Iterator<Map.Entry<String, Object>> it = tags.entrySet().iterator(); it.hasNext();) {
			tag = it.next();
			sb.append(tag.getKey()).append("->").append(tag.getValue());
			if (it.hasNext()) {
				sb.append(", ");
			}
		}

		sb.append(")");
		tagsString = sb.toString();
		return tagsString;
	}


	// True when any one of agent name or host, collector, application or a non-empty tag map is
	// set. For example, only application "shop" set gives true, and everything "" with tags null
	// gives false.
	public boolean isDynamicMeasure()
	{
		final boolean hasAgentInfo = !getAgentName().equals("") || !getAgentHost().equals("");
		final boolean hasCollectorId = !getCollectorId().equals("");
		final boolean hasApplication = !getApplication().equals("");
		final boolean hasTags = (tags != null) && (tags.size() > 0);		
			
		return hasAgentInfo || hasCollectorId || hasApplication || hasTags;
	}
	
	public boolean isDynamicMonitorMeasure() {
		// Needs both agent name and host, unlike the either-or test in isDynamicMeasure;
		// application and tags do not count here.
		final boolean hasAgentInfo = !getAgentName().equals("") && !getAgentHost().equals("");
		final boolean hasCollectorId = !getCollectorId().equals("");
		return hasAgentInfo || hasCollectorId;		
	}
	
	// Builds a new identifier whose keyId is this parentKeyId, keeping system, metric, group,
	// display name, parentKey and measure type. It clears host, collector, application and tags.
	// For MonitorMeasure the agent name is kept, and for every other type (null included) it is
	// cleared too.
	public LightweightUniqueMeasureIdentifier getParent()
	{		
		if (MeasureType.MonitorMeasure.equals(measureType))
		{

			return new LightweightUniqueMeasureIdentifier(systemId, parentKeyId, agentName, "", metricKeyId, metricSimpleDisplayName, metricGroupKeyId, parentKeyId, "", "",measureType, null);
		}
		else
		{
			return new LightweightUniqueMeasureIdentifier(systemId, parentKeyId, "", "", metricKeyId, metricSimpleDisplayName, metricGroupKeyId, parentKeyId, "", "", measureType, null);
		}
	}
	
	@Override
	public int hashCode() {
		// Recomputes only when a mutation has set hashDirty since the last computation.
		computeHash();
		return hashValue;
	}
	
	// Folds the ten equality fields in a fixed order with multiplier 31, starting from 0 and
	// counting null as 0. Changing the field set here must match equals, or equal objects could
	// hash differently.
	private void computeHash() {
		final int prime = 31;
		// A clean cache means no field has changed since hashValue was stored.
		if (!hashDirty) return;
        int result = 0;
        result = prime * result + ((keyId == null) ? 0 : keyId.hashCode());
        result = prime * result + ((tags == null) ? 0 : tags.hashCode());
        result = prime * result + ((parentKeyId == null) ? 0 : parentKeyId.hashCode());        
        result = prime * result + ((agentHost == null) ? 0 : agentHost.hashCode());
        result = prime * result + ((agentName == null) ? 0 : agentName.hashCode());        
        result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
        result = prime * result + ((collectorId == null) ? 0 : collectorId.hashCode());
        result = prime * result + ((application == null) ? 0 : application.hashCode());
        result = prime * result + ((metricKeyId == null) ? 0 : metricKeyId.hashCode());        
        result = prime * result + ((metricGroupKeyId == null) ? 0 : metricGroupKeyId.hashCode());
        hashValue = result;
        hashDirty = false;
	}	
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final LightweightUniqueMeasureIdentifier other = (LightweightUniqueMeasureIdentifier) obj;
		if (agentHost == null) {
			if (other.agentHost != null) {
				return false;
			}
		} else if (!agentHost.equals(other.agentHost)) {
			return false;
		}
		if (agentName == null) {
			if (other.agentName != null) {
				return false;
			}
		} else if (!agentName.equals(other.agentName)) {
			return false;
		}
		if (keyId == null) {
			if (other.keyId != null) {
				return false;
			}
		} else if (!keyId.equals(other.keyId)) {
			return false;
		}
		if (metricGroupKeyId == null) {
			if (other.metricGroupKeyId != null) {
				return false;
			}
		} else if (!metricGroupKeyId.equals(other.metricGroupKeyId)) {
			return false;
		}
		if (metricKeyId == null) {
			if (other.metricKeyId != null) {
				return false;
			}
		} else if (!metricKeyId.equals(other.metricKeyId)) {
			return false;
		}
		if (parentKeyId == null) {
			if (other.parentKeyId != null) {
				return false;
			}
		} else if (!parentKeyId.equals(other.parentKeyId)) {
			return false;
		}
		if (systemId == null) {
			if (other.systemId != null) {
				return false;
			}
		} else if (!systemId.equals(other.systemId)) {
			return false;
		}
		if (collectorId == null) {
			if (other.collectorId != null) {
				return false;
			}
		} else if (!collectorId.equals(other.collectorId)) {
			return false;
		}
		if (application == null) {
			if (other.application != null) {
				return false;
			}
		} else if (!application.equals(other.application)) {
			return false;
		}
		if (tags == null) {
			if (other.tags != null) {
				return false;
			}
		} else if (!tags.equals(other.tags)) {
			return false;
		}
		return true;
	}

	// Compares this identifier field by field with the other's system id and measure reference.
	// The other side's values are dereferenced, so they must be non-null. Display name and measure
	// type are not compared.
	public boolean representsUniqueMeasureIdentifier(final UniqueMeasureIdentifierInterface umii)
	{	
		if (!umii.getSystemId().equals(getSystemId()))
			return false;

		if (!umii.getMeasureReference().getKeyId().equals(getKeyId()))
			return false;
		
		if (!umii.getMeasureReference().getAgentName().equals(getAgentName()))

			return false;
		
		if (!umii.getMeasureReference().getAgentHost().equals(getAgentHost()))
			return false;
		
		if (!umii.getMeasureReference().getMetricKeyId().equals(getMetricKeyId()))
			return false;
		
		if (!umii.getMeasureReference().getMetricGroupKeyId().equals(getMetricGroupKeyId()))
			return false;
		
		if (!umii.getMeasureReference().getParentKeyId().equals(getParentKeyId()))
			return false;
		
		if (!umii.getMeasureReference().getCollectorId().equals(getCollectorId()))
			return false;
		
		if (!umii.getMeasureReference().getApplication().equals(getApplication()))
			return false;
		
		final Map<String, Object> umiiTags = umii.getMeasureReference().getTags();
		
		// Both tag maps null counts as a match, but null against an empty map does not: an empty
		// umii map equals only a non-null empty map here.
		return (umiiTags == null && getTags() == null) || (umiiTags != null && umiiTags.equals(getTags()));
	}
	
	public String getKeyId() {
		return keyId;
	}

	public String getCollectorId() {
		return collectorId;
	}

	public String getApplication() {
		return application;
	}

	public String getAgentName()
	{		
		return agentName;
	}


	public String getAgentHost()
	{		
		return agentHost;
	}


	public String getMetricKeyId() {
		return metricKeyId;
	}

	public String getMetricSimpleDisplayName() {
		return metricSimpleDisplayName;
	}

	public String getMetricGroupKeyId() {
		return metricGroupKeyId;
	}

	public String getParentKeyId() {
		return parentKeyId;
	}
	
	// The setters store values as given, null included, without the "" normalization update
	// applies; each marks the hash dirty.
	public void setAgentName(final String agentName) {
		this.agentName = agentName;
		hashDirty = true;
	}

	public void setAgentHost(final String agentHost) {
		this.agentHost = agentHost;
		hashDirty = true;
	}

	public void setKeyId(final String keyId) {
		this.keyId = keyId;
		hashDirty = true;
	}

	public void setParentKeyId(final String parentKeyId) {
		this.parentKeyId = parentKeyId;
		hashDirty = true;
	}

	public String getSystemId() {
		return systemId;
	}
	
	public void setApplication(final String application) {
		this.application = application;
		hashDirty = true;
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	public void restoreState(final MementoInterface e, final StatefulObjectCacheInterface objectCache) throws IllegalArgumentException
	{		
		// Missing attributes default to "", except the display name, which defaults to null, and
		// the measure type, which defaults to Measure.
		agentName = e.getString(AGENT_NAME_KEY, "");
		agentHost = e.getString(AGENT_HOST_KEY, "");
		metricGroupKeyId = e.getString(METRIC_GROUP_KEY, "");						
		metricKeyId = e.getString(METRIC_KEY_ID_KEY, "");
		metricSimpleDisplayName = e.getString(METRIC_SIMPLE_DISPLAY_NAME_KEY, null);
		parentKeyId = e.getString(PARENT_KEY_ID_KEY, "");
		systemId = e.getString(SYSTEM_ID_KEY, "");
		keyId = e.getString(KEY_ID_KEY, "");
		collectorId = e.getString(COLLECTOR_KEY, "");
		application = e.getString(APPLICATION_KEY, "");
		measureType = e.getEnum(MEASURE_TYPE_KEY, MeasureType.Measure);
		// Runs after both keys are read, because the check takes metricKeyId as input.
		metricGroupKeyId = MetricGroupUtils.checkMetricGroupKeyId(metricGroupKeyId, metricKeyId);
		
		//tags
		final MementoInterface[] children = e.getChildren("tag");
		// A new map is created only when tag children exist, so with none the tags field is not
		// reassigned.
		if (children.length > 0) {
			tags = new MiniMap<String, Object>();
		}
		
		for (final MementoInterface childMemento : children) {
			final String tagKey = childMemento.getString("key", "");
			final short typeId = childMemento.getShort("type", (short)-1);
			// A child with an empty key or no type is skipped; the assert only fails when
			// assertions are enabled.
			if (tagKey.isEmpty() || (typeId == -1)) {
				assert false;
				continue;
			}
						
			Object tagValue = null;
				
			// Type codes match saveState: 0 is String, 1 is Double, 2 is Long. An unknown code
			// stores the key with a null value.
			switch (typeId) {
				case 0:
					tagValue = childMemento.getString("value", "");
					break;
				case 1:
					tagValue = childMemento.getDouble("value", 0d);
					break;
				case 2:
					tagValue = childMemento.getLong("value", 0l);
					break;
				default:
					assert false;
			}
				
			tags.put(tagKey, tagValue);
		}
		
		// Every equality field may have changed, so the cached hash is discarded.
		hashDirty = true;
	}

	// Writes every field, display name and measure type included, then one "tag" child per entry
	// with key, type code and value.
	@Override
	public void saveState(final MementoInterface e, final MementoCacheInterface mementoCache)
	{
		e.putString(AGENT_NAME_KEY, agentName);
		e.putString(AGENT_HOST_KEY, agentHost);
		e.putString(METRIC_GROUP_KEY, metricGroupKeyId);
		e.putString(METRIC_KEY_ID_KEY, metricKeyId);
		e.putString(METRIC_SIMPLE_DISPLAY_NAME_KEY, metricSimpleDisplayName);
		e.putString(PARENT_KEY_ID_KEY, parentKeyId);
		e.putString(SYSTEM_ID_KEY, systemId);
		e.putString(KEY_ID_KEY, keyId);
		e.putString(COLLECTOR_KEY, collectorId);
		e.putString(APPLICATION_KEY, application);
		e.putEnum(MEASURE_TYPE_KEY, measureType);
		
		// tags
		if (tags != null) {
			Object tagValue;
			MementoInterface childMemento;
			for (final Map.Entry<String, Object> tag : tags.entrySet()) {
				childMemento = e.createChild("tag");
				childMemento.putString("key", tag.getKey());
				tagValue = tag.getValue();
				
				// A null value is written with type -1, which restoreState skips when it reads the
				// child back.
				if (tagValue == null) {
					childMemento.putShort("type", (short)-1);
					assert false;
				} else if (tagValue instanceof String) {
					childMemento.putShort("type", (short)0);
					childMemento.putString("value", (String)tagValue);
				} else if (tagValue instanceof Long) {
					childMemento.putShort("type", (short)2);
					childMemento.putLong("value", (Long)tagValue);
				} else if (tagValue instanceof Double) {
					childMemento.putShort("type", (short)1);
					childMemento.putDouble("value", (Double)tagValue);
				}
			}
		}
	}

	// Copies the fields and gives the copy its own MiniMap of tags, so changing one instance's map
	// does not change the other's. The cached hash and tag text carry over because the contents
	// are equal.
	@Override
	public LightweightUniqueMeasureIdentifier clone() {
		try {
			final LightweightUniqueMeasureIdentifier copy = (LightweightUniqueMeasureIdentifier)super.clone();
			if (tags != null) {
				copy.tags = new MiniMap<String, Object>(tags);
			}
			return copy;
		} catch (final CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; wrapped only to satisfy the
			// checked signature.
			throw new RuntimeException(e);
		}
	}

	// The output looks like "Lumi [keyId=k, agentName=a, ..., parentKeyId=p tags:  (x->1)]"; the
	// double space comes from the leading space in stringifyTags.
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Lumi");
		builder.append(" [keyId=");
		builder.append(keyId);
		builder.append(", agentName=");
		builder.append(agentName);
		builder.append(", agentHost=");
		builder.append(agentHost);
		builder.append(", systemId=");
		builder.append(systemId);		
		builder.append(", collectorId=");
		builder.append(collectorId);
		builder.append(", application=");
		builder.append(application);
		builder.append(", metricGroupKeyId=");
		builder.append(metricGroupKeyId);
		builder.append(", metricKeyId=");
		builder.append(metricKeyId);
		builder.append(", parentKeyId=");
		builder.append(parentKeyId);
		builder.append(" tags: ");
		builder.append(stringifyTags());
		builder.append("]");
		return builder.toString();
	}
	
	// Turns null into "" for every string but systemId, and for the display name too, although
	// restoreState leaves it null. The tag map is stored by reference, and the tag text and hash
	// caches are reset.
	public final void update(final String systemId, final String keyId, final String agentName, 
			final String agentHost, final String metricKeyId, final String metricSimpleDisplayName, final String metricGroupKeyId, final String parentKeyId, 
			final String collectorId, final String application, final MeasureType measureType, final Map<String, Object> tags) {
		this.systemId = systemId;
		this.keyId = (keyId == null ? "" : keyId);
		this.agentName = (agentName == null ? "" : agentName);
		this.agentHost = (agentHost == null ? "" : agentHost);
		this.metricKeyId = (metricKeyId == null ? "" : metricKeyId);
		this.metricSimpleDisplayName = (metricSimpleDisplayName == null ? "" : metricSimpleDisplayName);
		this.metricGroupKeyId = (metricGroupKeyId == null ? "" : metricGroupKeyId);
		this.parentKeyId = (parentKeyId == null ? "" : parentKeyId);
		this.collectorId = (collectorId == null ? "" : collectorId);
		this.application = (application == null ? "" : application);
		this.measureType = measureType;
		this.tags = tags;
		tagsString = null;
		hashDirty = true;
	}
	
	// Ignores null. The measure type comes from the reference's data object cast to
	// CoreMeasureInterface, or is null when there is none. The display name is left unchanged.
	public final void update(final UniqueMeasureIdentifierInterface umii)
	{
		if (umii != null) {
			MeasureType newMeasureType = null;
			final MeasureReferenceInterface<?> mr = umii.getMeasureReference();
			final Map<String, Object> tags = mr.getTags();
			if (mr.getDataObjectReadOnly() != null) {
				newMeasureType = ((CoreMeasureInterface)(mr.getDataObjectReadOnly())).getMeasureType();
			}
			
			systemId = umii.getSystemId();
			keyId = (mr.getKeyId() == null ? "" : mr.getKeyId());
			agentName = (mr.getAgentName() == null ? "" : mr.getAgentName());
			agentHost = (mr.getAgentHost() == null ? "" : mr.getAgentHost());
			metricKeyId = (mr.getMetricKeyId() == null ? "" : mr.getMetricKeyId());
			metricGroupKeyId = (mr.getMetricGroupKeyId() == null ? "" : mr.getMetricGroupKeyId());
			parentKeyId = (mr.getParentKeyId() == null ? "" : mr.getParentKeyId());
			collectorId = (mr.getCollectorId() == null ? "" : mr.getCollectorId());
			application = (mr.getApplication() == null ? "" : mr.getApplication());
			this.tags = tags;
			tagsString = null;
			measureType = newMeasureType;
			hashDirty = true;
		}
	}

	public MeasureType getMeasureType() {
		return measureType;
	}

	public void setMeasureType(final MeasureType measureType) {
		this.measureType = measureType;
		hashDirty = true;
	}

	public Map<String, Object> getTags() {
		return tags;
	}
	
	public void setTags(final Map<String, Object> tags) {
		this.tags = tags;
		tagsString = null;
		hashDirty = true;
	}
	
	public boolean hasTags() {
		return ((tags != null) && !tags.isEmpty());
	}
	
	// The keys "Application", "AgentOrMonitor", "AgentName" and "AgentHost" map to fields rather
	// than to tags. For example, name "a" and host "h" give "a@h" for "AgentOrMonitor". Any other
	// key is looked up in tags, with null when there are none.
	public Object getTag(final String key) {
		if ("Application".equals(key)) {
			return application;
		} else if ("AgentOrMonitor".equals(key)) {
			return agentName + '@' + agentHost;
		} else if ("AgentName".equals(key)) {
			return agentName;
		} else if ("AgentHost".equals(key)) {
			return agentHost;
		} else {
			return tags == null ? null : tags.get(key);
		}
	}
	
	// Goes through the full constructor, so nulls from the reference become "" and the hash is
	// computed at once.
	public static LightweightUniqueMeasureIdentifier create(final String systemId, final MeasureReferenceInterface<?> mri) {
		return new LightweightUniqueMeasureIdentifier(systemId, mri.getKeyId(), mri.getAgentName(), mri.getAgentHost(), mri.getMetricKeyId(), 
				mri.getMetricSimpleDisplayName(), mri.getMetricGroupKeyId(), mri.getParentKeyId(), mri.getCollectorId(), mri.getApplication(), mri.getMeasureType(), mri.getTags());
	}
	
	// The MeasureReference constructor takes host before name; display name and measure type are
	// not passed to it.
	public UniqueMeasureIdentifier toUMI() {
		final MeasureReference mr = new MeasureReference(getKeyId(), getParentKeyId(), getMetricKeyId(), getMetricGroupKeyId(), getAgentHost(), getAgentName(), getCollectorId(), getApplication(), getTags());
		return new UniqueMeasureIdentifier(getSystemId(), mr);
	}
}
