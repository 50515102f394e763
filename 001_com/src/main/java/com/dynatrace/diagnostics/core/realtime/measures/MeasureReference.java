/*
 * Identifies a measure by key id, metric, metric group, agent, host, collector, application and
 * tags, and can hold the concrete Measure data object, whose subclass is picked from a separately
 * stored MeasureType. Constructors fill this identity either from a measure, deriving metric and
 * group ids and falling back to a display name for an empty key, or from plain strings for
 * lookups. The derived keyIdExt string is cached in two volatile fields, and each setter of its
 * inputs clears the cache. Matching methods compare references at several levels of strictness,
 * and memento save and restore carry a creation timestamp next to the superclass state.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.CoreMeasureReference;
import com.dynatrace.diagnostics.global.CoreMeasureReferenceInterface;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.core.RenameListener;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BasicMeasureKey;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.DisplayableObject;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * This class represents a measure depending on the measure type. It keeps the
 * information to identify the measure and either a concrete {@link Measure}
 * instance of the according type or a dynamic reference (see
 * {@link #getRuntimeId()}) representing an not yet known measure.
 */

@ExcludeFromSerializer(value="com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory")
@SerializedBy(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", 
		"com.dynatrace.diagnostics.client.dnd.ClipboardSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public final class MeasureReference<T> extends
		CoreMeasureReference<MeasureConfig> implements RenameListener,
		MeasureReferenceInterface<T>, DisplayableObject, Serializable {

	// Read once when the class loads; while false, containsOthersSplitting returns false for every
	// reference.
	private static final boolean checkSplittingOthers = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.rta.checkSplittingOthers", "false"));
	
	// Memento key under which saveState and restoreValidatedState store createdTimestamp.
	public static final String CREATED_TIMESTAMP = "createdtimestamp";

	// Put before the measure key in getId and getManagementKey, giving parts such as ",key=foo".
	private static final String KEY_PREFIX = ",key=";
	/** must have for Serialization */
	private static final long serialVersionUID = 1L;
	// Joins a tag name to its value in stringifyTags, as in "a->1".
	private static final String KEY_VALUE_SEPARATOR = "->";

	// Placed between key->value pairs in stringifyTags, never before the first pair.
	private static final String TAG_SEPARATOR = ",";

	/**
	 * Copy of {@link MeasureInterface#getMeasureType()} to store the type
	 * independent of the measure instance
	 */
	private MeasureType measureType = MeasureType.Measure;

	// flags for getDisplayName
	public static final int FLAG_DISPLAY_NAME_ALIAS = 1;
	// The flags are distinct bits so they can be ORed together; FLAG_DISPLAY_NAME_ALL is
	// 1|2|4|8|16 = 31.
	public static final int FLAG_DISPLAY_NAME_ATTRIBUTES = 2;
	public static final int FLAG_DISPLAY_NAME_DYNAMIC_AGENT = 4;
	public static final int FLAG_DISPLAY_NAME_DYNAMIC_APPLICATION = 8;
	public static final int FLAG_DISPLAY_NAME_DYNAMIC_SPLITTING = 16;
	public static final int FLAG_DISPLAY_NAME_ALL = FLAG_DISPLAY_NAME_ALIAS
			| FLAG_DISPLAY_NAME_ATTRIBUTES | FLAG_DISPLAY_NAME_DYNAMIC_AGENT
			| FLAG_DISPLAY_NAME_DYNAMIC_APPLICATION
			| FLAG_DISPLAY_NAME_DYNAMIC_SPLITTING;
	// Private bit above the public ones; callers reach it through getDisplayName(false), which ORs
	// it in to request the untranslated name.
	private static final int FLAG_NOT_LOCALIZED = 32;

	// all display name parts except the attributes
	public static final int FLAG_DISPLAY_NAME_FOR_INCIDENT = FLAG_DISPLAY_NAME_ALL
			& ~FLAG_DISPLAY_NAME_ATTRIBUTES;

	// Escaped by escape(), so that a literal asterisk in a measure key turns into \*.
	private static final String WILDCARD = "*";

	// Left out of every listed serializer, so a deserialized copy starts with an empty cache and
	// rebuilds keyIdExt on first use.
	@ExcludeFromSerializer(value = {
			"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.client.dnd.ClipboardSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
	private volatile String cachedKeyIdExt = null;
	// Written only after cachedKeyIdExt; since both are volatile, a reader that sees true also
	// sees the value stored before it.
	@ExcludeFromSerializer(value = {
			"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.client.dnd.ClipboardSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"
			})
	private volatile boolean isCachedKeyIdExt = false;

	/**
	 * see CREATED_TIMESTAMP
	 */
	@ExcludeFromSerializer(value = {
			"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.client.dnd.ClipboardSerializationFactory"
		})
	private long createdTimestamp = 0;

	// Leaves measureType at Measure and all keys at superclass defaults; createInstanceForCopy
	// relies on it.
	public MeasureReference() {
	}

	// Agent host and name start empty; initFromMeasure then derives the metric ids and replaces
	// the empty key id with a display name.
	public MeasureReference(MeasureInterface<?> measure) {
		// An empty key id is passed here so that updateKeyId, run from initFromMeasure, swaps in
		// the display name.
		super("", core(measure));

		// The type is copied so that a later memento restore can recreate the right Measure
		// subclass without the instance.
		this.measureType = measure.getMeasureType();
		setAgentHost("");
		setAgentName("");
		initFromMeasure(measure);
	}

	// Takes the measure type explicitly instead of asking the measure; the delegating constructor
	// below passes the measure's own type.
	public MeasureReference(String keyId, MeasureType measureType,
			MeasureInterface<?> measure, String parentKeyId,
			String agentName, String agentHost, String metricKeyId,
			String metricGroupKeyId, String collectorId, String application,
			Map<String, Object> tags) {
		// All identity fields go to the superclass at once, so no metric ids are derived from the
		// measure here.
		super(keyId, core(measure), parentKeyId, metricKeyId, metricGroupKeyId,
				agentHost, agentName, collectorId, application, tags);

		this.measureType = measureType;
		// Must run after measureType is set and the fields are filled, because an empty keyId is
		// replaced by a display name built from them.
		updateKeyId(getKeyId());
	}

	public MeasureReference(String keyId, MeasureInterface<?> measure,
			String parentKeyId, String agentName, String agentHost,
			String metricKeyId, String metricGroupKeyId, String collectorId,
			String application, Map<String, Object> tags) {
		// Same as the constructor above, with the type read from the measure.
		this(keyId, measure.getMeasureType(), measure, parentKeyId,
				agentName, agentHost, metricKeyId, metricGroupKeyId,
				collectorId, application, tags);
	}

	// Like the single-argument constructor but keeps the given key id (unless empty) and also
	// clears the collector id.
	public MeasureReference(String keyId, MeasureInterface<?> measure) {
		super(keyId, core(measure));

		this.measureType = measure.getMeasureType();
		setAgentHost("");
		setAgentName("");
		setCollectorId("");
		initFromMeasure(measure);
	}

	private static final UUID ZERO_UUID = new UUID(0, 0);

	// Every measure is a Measure, so it is a CoreMeasureInterface too.
	@SuppressWarnings("unchecked")
	private static CoreMeasureInterface<MeasureConfig> core(MeasureInterface<?> measure) {
		// At run time the cast is checked only against the raw CoreMeasureInterface; the
		// MeasureConfig type argument is not verified.
		return (CoreMeasureInterface<MeasureConfig>) (Object) measure;
	}

	// Identity comes from the other reference, but the measure type is taken from the given
	// measure, not from the reference.
	public MeasureReference(MeasureReferenceInterface<?> reference,
			MeasureInterface<?> measure) {
		super((CoreMeasureReferenceInterface) reference, core(measure), ZERO_UUID);

		this.measureType = measure.getMeasureType();
	}

	public MeasureReference(MetricReferenceInterface metricRef,
			MeasureInterface<?> measure) {
		// The metric's key id is passed twice, once for each of the first two parameters, followed
		// by its metric group's key id.
		super(metricRef.getKeyId(), metricRef.getKeyId(), metricRef
				.getMetricGroupReference().getKeyId(), core(measure),
				ZERO_UUID);

		this.measureType = measure.getMeasureType();
	}

	// Builds a reference with no measure attached; measureType stays Measure. The lookup factories
	// below use this form.
	public MeasureReference(String keyId, String parentKeyId,
			String metricKeyId, String metricGroupKeyId, String agentHost,
			String agentName, String collectorId, String application,
			Map<String, Object> tags) {
		setKeyId(keyId);
		setParentKeyId(parentKeyId);
		setMetricKeyId(metricKeyId);
		setMetricGroupKeyId(metricGroupKeyId);
		setAgentHost(agentHost);
		setAgentName(agentName);
		setCollectorId(collectorId);
		setApplication(application);
		setTags(tags);
	}

	// Same as the previous constructor, then overrides the default Measure type.
	public MeasureReference(String keyId, String parentKeyId,
			String metricKeyId, String metricGroupKeyId, 
			String agentHost, String agentName, String collectorId,
			String application, Map<String, Object> tags, MeasureType measureType) {
		
		// The nine-argument constructor runs first, so the type set below is not overwritten.
		this(keyId, parentKeyId, metricKeyId, metricGroupKeyId, 
				agentHost, agentName, collectorId, application, tags);
		
		this.measureType = measureType;
	}
	
	// Only the four key ids are set; agent, host, collector, application and tags keep the
	// superclass defaults.
	public MeasureReference(String keyId, String parentKeyId,
			String metricKeyId, String metricGroupKeyId) {
		setKeyId(keyId);
		setParentKeyId(parentKeyId);
		setMetricKeyId(metricKeyId);
		setMetricGroupKeyId(metricGroupKeyId);
	}

	// Like the two-argument measure constructor, with agent name, host and collector supplied by
	// the caller.
	public MeasureReference(String keyId, MeasureInterface<?> measure,
			String agentName, String agentHost, String collectorId) {

		super(keyId, core(measure));

		this.measureType = measure.getMeasureType();
		setAgentHost(agentHost);
		setAgentName(agentName);
		setCollectorId(collectorId);
		initFromMeasure(measure);
	}

	// Metric and group key ids fall back to "" where the measure lacks the reference, so later
	// equals calls on them see a string.
	@SuppressWarnings("boxing")
	private void initFromMeasure(MeasureInterface<?> measure) {
		// Example: a measure whose metric "M" has no group gets metric key id "M" and group key id
		// "".
		if (measure.getMetricReference() != null) {
			setMetricKeyId(measure.getMetricReference().getKeyId());
			if (measure.getMetricReference().getMetricGroupReference() != null)
				setMetricGroupKeyId(measure.getMetricReference()
						.getMetricGroupReference().getKeyId());
			else
				setMetricGroupKeyId("");
		} else {
			setMetricKeyId("");
			setMetricGroupKeyId("");
		}
		// Runs last because a display-name fallback for an empty key id reads the metric ids set
		// above.
		updateKeyId(getKeyId());
	}

	/**
	 * get the measure that this reference is pointing to
	 */
	/**
	 * @return the measure's part of the measure key besides agent, host and tags, null when the
	 *         reference has no measure
	 */
	public Object getAdditionalMeasureKey() {
		// Fetched once so the null check and the call use the same object.
		Measure<?> measure = getMeasure();
		return measure == null ? null : measure.getAdditionalMeasureKey();
	}

	// Goes through the read-only accessor, so callers must not modify the returned measure;
	// getNewDataObjectForModification gives a copy for that.
	public Measure<?> getMeasure() {
		return (Measure<?>) getDataObjectReadOnly();
	}

	/**
	 * Return the measure type
	 * 
	 * @return the measure type
	 */
	public MeasureType getMeasureType() {
		return measureType;
	}

	// The subclass is chosen from the stored measureType, because the memento is restored into an
	// instance that must already have the right class.
	@Override
	protected Measure<MeasureConfig> createDataObjectInstance(MementoInterface memento) {
		return (Measure<MeasureConfig>) createMeasureForType(measureType);
	}

	@SuppressWarnings("incomplete-switch")
	public static Measure<?> createMeasureForType(MeasureType type) {
		// A null type makes this switch throw NullPointerException; types not listed fall through
		// to a plain Measure.
		switch (type) {
		case Measure:
			return new Measure<MeasureConfig>();
		case ApiMeasure:
			return new ApiMeasure();
		case EjbMeasure:
			return new EjbMeasure();
		case CollectorMeasure:
			return new CollectorMeasure();
		case EventStatisticsMeasure:
			return new EventStatisticsMeasure();
		case ExceptionMeasure:
			return new ExceptionMeasure();
		case GarbageCollectionMeasure:
			return new GarbageCollectionMeasure();
		case JdbcMeasure:
			return new JdbcMeasure();
		case JmsMeasure:
			return new JmsMeasure();
		case JmxMeasure:
			return new JmxMeasure();
		case ProcessPerformanceMeasure:
			return new ProcessPerformanceMeasure();
		case HostPerformanceMeasure:
			return new HostPerformanceMeasure();
		case WebserverMeasure:
			return new WebserverMeasure();
		case JndiMeasure:
			return new JndiMeasure();
		case ViolationMeasure:
			return new ViolationMeasure();
		case ErrorDetectionMeasure:
			return new ErrorDetectionMeasure();
		case LoggingMeasure:
			return new LoggingMeasure();
		case MemoryPoolMeasure:
			return new MemoryPoolMeasure();
		case JvmStatMeasure:
			return new JvmStatMeasure();
		case MethodMeasure:
			return new MethodMeasure();
		case MonitorMeasure:
			return new MonitorMeasure();
		case PerfMonMeasure:
			return new PerfMonMeasure();
		case PmiMeasure:
			return new PmiMeasure();
		// The ServletMeasure type is served by WebrequestMeasure.
		case ServletMeasure:
			return new WebrequestMeasure();
		case TransactionMeasure:
			return new TransactionMeasure();
		case WebServiceMeasure:
			return new WebServiceMeasure();
		case EndUserActionMeasure:
			return new EndUserActionMeasure();
		case JmxRateMeasure:
			return new JmxRateMeasure();
		case PmiRateMeasure:
			return new PmiRateMeasure();
		case PerfMonRateMeasure:
			return new PerfMonRateMeasure();
		case EndUserPageMeasure:
			return new EndUserPageMeasure();
		case TierSubPathMeasure:
			return new TierSubPathMeasure();
		case EndUserVisitMeasure:
			return new EndUserVisitMeasure();
		case EndUserErrorMeasure:
			return new EndUserErrorMeasure();
		case BrowserPerformanceMeasure:
			return new BrowserPerformanceMeasure();
		case BrowserPerformanceJavaScriptMeasure:
			return new BrowserPerformanceJavaScriptMeasure();
		case BrowserPerformanceNetworkMeasure:
			return new BrowserPerformanceNetworkMeasure();
		case BrowserPerformanceRenderingMeasure:
			return new BrowserPerformanceRenderingMeasure();
		case BrowserPerformanceServerMeasure:
			return new BrowserPerformanceServerMeasure();
		case RateMeasure:
			return new RateMeasure();
		case ClientMeasure:
			return new ClientMeasure();
		case EndUserPageActionMeasure:
			return new EndUserPageActionMeasure();
		case MobileActionMeasure:
			return new MobileActionMeasure();
		case CicsTransactionMeasure:
			return new CicsTransactionMeasure();
		case BtValueMeasure:
			return new BtValueMeasure();		
		case EndUserStreamingMediaMeasure:
			return new EndUserStreamingMediaMeasure();
		case MobileErrorMeasure:
			return new MobileErrorMeasure();
		case PhpErrorMeasure:
			return new PhpErrorMeasure();
		case PhpMeasure:
			return new PhpMeasure();
		case HadoopMeasure:
			return new HadoopMeasure();
		case MobileWebRequestResponseTimeMeasure:
			return new MobileWebRequestResponseTimeMeasure();
		case ImsTransactionMeasure:
			return new ImsTransactionMeasure();
		case ImsApplicationMeasure:
			return new ImsApplicationMeasure();
		case DbOraclePerformanceMeasure:
			return new DbOraclePerformanceMeasure();
		case DbSqlServerPerformanceMeasure:
			return new DbSqlServerPerformanceMeasure();
		case DbMySQLPerformanceMeasure:
			return new DbMySQLPerformanceMeasure();		
		}

		// Reached for every MeasureType without a case above.
		return new Measure<MeasureConfig>();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Measure getDataObjectReadOnly() {
		return (Measure) super.getDataObjectReadOnly();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Measure getNewDataObjectForModification() {
		return (Measure) super.getNewDataObjectForModification();
	}

	// Keeps measureType equal to the committed measure's type; a null commit leaves the previous
	// type in place.
	public void commitNewDataObject(CoreMeasureInterface<MeasureConfig> da) {
		super.commitNewDataObject(da);
		if (da != null)
			this.measureType = da.getMeasureType();
	}

	// Uses the no-argument constructor; the superclass copy step fills in the state.
	protected AbstractStatefulObject createInstanceForCopy() {
		return new MeasureReference<T>();
	}

	public String stringify() {
		return stringify(false);
	}

	// Output looks like "CONCRETE measure: K metricgroup: G metric: M agent: a host: h parent: K
	// application: app", with tags and, when full is true, the measure's own text appended.
	public String stringify(boolean full) {
		StringBuffer s = new StringBuffer();
		// The checks run in this order, so a reference that is both dynamic-config and dynamic is
		// labelled DYNAMICCONFIG; if none apply no label is written.
		if (isDynamicConfig()) {
			s.append("DYNAMICCONFIG");
		} else if (isDynamic()) {
			s.append("DYNAMIC");
		} else if (isConcrete()) {
			s.append("CONCRETE");
		}

		s.append(" measure: ");
		s.append(getKeyId());

		Map<String, Object> tags = getTags();
		// Tags appear twice: here in splitting notation inside brackets, and later as raw
		// key->value pairs.
		if (tags != null && !tags.isEmpty()) {
			s.append(" [");
			@SuppressWarnings("deprecation")
			String tagNames = TransactionConfigurationUtils
					.convertSplittingsToString(TransactionConfigurationUtils
							.convertTagsToSplittings(getTags()));
			s.append(tagNames);
			s.append("]");
		}

		s.append(" metricgroup: ");
		s.append(getMetricGroupKeyId());
		s.append(" metric: ");
		s.append(getMetricKeyId());
		s.append(" agent: ");
		s.append(getAgentName());
		s.append(" host: ");
		s.append(getAgentHost());
		s.append(" parent: ");
		s.append(getParentKeyId());
		s.append(" application: ");
		s.append(getApplication());

		if (tags != null && !tags.isEmpty()) {
			s.append(" tags: ");
			stringifyTags(s, tags);
		}

		// Appends "" when no measure is attached, since stringifyMeasure returns an empty string
		// then.
		if (full) {
			s.append(" ");
			s.append(stringifyMeasure());
		}
		return s.toString();
	}
	
	/**
	 * Appends the tags as comma separated key->value pairs.
	 */
	public static void stringifyTags(StringBuffer s,
			Map<String, Object> tags) {
		
		// Tracks whether a pair has already been written, so the separator goes only between
		// pairs: {a=1, b=2} gives "a->1,b->2" in map iteration order, and an empty map adds
		// nothing.
		boolean emptyTags = true;
		for (Map.Entry<String, Object> tag : tags.entrySet()) {
			if (!emptyTags) {
				s.append(TAG_SEPARATOR);
			}
			emptyTags = false;
			s.append(tag.getKey()).append(KEY_VALUE_SEPARATOR)
					.append(tag.getValue());
		}
	}

	/**
	 * Sets the runtimeId of this measure.
	 * 
	 * @param runtimeId
	 *            the runtimeId
	 */
	public void setRuntimeId(int runtimeId) {
		// Also called by cloneForNewDynamicMeasure with 0.
		super.setRuntimeId(runtimeId);
	}

	/**
	 * Sets the key id; an empty or missing key id is replaced by the
	 * display name.
	 * 
	 * @param keyId
	 */
	private void updateKeyId(String keyId) {
		// Flags 35 = 32|2|1: untranslated name with attributes and alias.
		if (keyId == null || keyId.equals(""))
			super.setKeyId(getDisplayName(35));
		else
			super.setKeyId(keyId);
		
		// The key id is part of keyIdExt, so the cached value must be rebuilt.
		isCachedKeyIdExt = false;
	}

	public String getDisplayName() {
		// Translated name with agent and alias parts only.
		return getDisplayName(true);
	}

	/**
	 * Use this method only when you really want to get not localized name 
	 * instead of getDisplayName(boolean)
	 * @return the not localized display name
	 */
	public String getNotLocalizedDisplayName() {
		return getDisplayName(false);
	}
	
	public String getDisplayName(boolean translateKey) {
		// Flags 4|1 = 5, or 37 when the untranslated name is requested.
		return getDisplayName((FLAG_DISPLAY_NAME_DYNAMIC_AGENT
				| FLAG_DISPLAY_NAME_ALIAS)
				| (translateKey ? 0 : FLAG_NOT_LOCALIZED));
	}

	protected ToStringBuilder toStringBuilder() {
		// Uses the untranslated name so the output does not depend on locale.
		return super.toStringBuilder().append("displayName",
				getDisplayName(false)).append("revision", getRevision());
	}

	public String getDisplayName(int flags) {
		// The flag bits are interpreted by MeasureDisplayNameUtil, which gets this reference.
		return MeasureDisplayNameUtil.getDisplayName(flags, this);
	}

	protected final String getBegin() {
		StringBuilder sb = new StringBuilder();
		// Example: group "Web" and metric "Count" give "type=Web,name=Count".
		sb.append("type=" + getMetricGroupKeyId() + ",name=" + getMetricKeyId());

		return sb.toString();
	}

	protected final String getEnd() {
		// Example: agent "A", host "h" gives ",agent=A@h"; agent "", host "h" gives ",agent=@h".
		String agent = "", agent_delimiter = "";

		if (!getAgentName().equals(""))
			agent += getAgentName();
		if (!getAgentHost().equals(""))
			agent += "@" + getAgentHost();

		if (agent != "")
			agent_delimiter = ",agent=";

		return agent_delimiter + agent;
	}

	protected final String escape(String key) {
		// Backslashes are doubled first so the backslashes added by the following replacements are
		// not doubled again; a*b becomes "a\*b" with the quotes.
		key = key.replace("\\", "\\\\"); // replace \ by \\
		key = key.replace(WILDCARD, "\\" + WILDCARD); // replace * by \*
		key = key.replace("?", "\\?"); // replace ? by \?
		key = key.replace("\"", "\\\""); // replace " by \"
		return "\"" + key + "\"";
	}

	// Joins getBegin, the optional key part and getEnd, e.g.
	// "type=Web,name=Count,key=foo,agent=A@h"; with no measure or a blank key the key part is
	// dropped.
	public String getId() {
		String key = getMeasureKey();
		String key_delim;
		if (key.trim().length() > 0) {
			key_delim = KEY_PREFIX + key;
		} else {
			key_delim = "";
		}
		return getBegin()+key_delim+getEnd();
	}

	public String getManagementKey() {
		// escape always wraps the key in quotes, so even an empty measure key yields ,key="" here
		// and the else branch is not reached.
		String key = escape( getMeasureKey() );
		String key_delim;
		if (key.trim().length() > 0) {
			key_delim = KEY_PREFIX + key;
		} else {
			key_delim = "";
		}
		return getBegin()+key_delim+getEnd();
	}

	public MeasureReference<T> clone() {
		@SuppressWarnings("unchecked")
		MeasureReference<T> clone = (MeasureReference<T>) super.clone();
		return clone;
	}

	// A plain clone keeps the runtime id and the measure's aggregated flag; this variant resets
	// both.
	public MeasureReference<T> cloneForNewDynamicMeasure() {
		@SuppressWarnings("unchecked")
		MeasureReference<T> clone = (MeasureReference<T>) super.clone();
		clone.setRuntimeId(0);
		// getMeasure() must not be null here, since setAggregated is called on it.
		clone.getMeasure().setAggregated(false);
		return clone;
	}

	/**
	 * Tests if this measure reference equals a given measure reference. Only
	 * key id, agent, metric and group names are considered in this method.
	 * 
	 * @param other
	 *            the measure reference to compare with
	 * @return true if the components equal, false otherwise
	 */
	public boolean equalsSecondaryKey(MeasureReferenceInterface<?> other) {
		// Tags, application and collector are not compared, and the other object must be a
		// MeasureReference, not just any MeasureReferenceInterface.
		if (other == null)
			return false;
		if (!(other instanceof MeasureReference<?>))
			return false;
		MeasureReference<?> mr = (MeasureReference<?>) other;
		if (!getKeyId().equals(mr.getKeyId()))
			return false;
		if (!getAgentHost().equals(mr.getAgentHost()))
			return false;
		if (!getAgentName().equals(mr.getAgentName()))
			return false;
		if (!getMetricKeyId().equals(mr.getMetricKeyId()))
			return false;
		if (!getMetricGroupKeyId().equals(mr.getMetricGroupKeyId()))
			return false;

		return true;
	}	
	
	// A looser check than equalsSecondaryKey: agent and host are ignored, and the argument may be
	// any Object.
	public boolean equalsMetricKeyId(Object other) {
		if (other == null)
			return false;
		if (!(other instanceof MeasureReference<?>))
			return false;
		MeasureReference<?> mr = (MeasureReference<?>) other;
		if (!getKeyId().equals(mr.getKeyId()))
			return false;
		if (!getMetricKeyId().equals(mr.getMetricKeyId()))
			return false;
		if (!getMetricGroupKeyId().equals(mr.getMetricGroupKeyId()))
			return false;
		
		return true;
	}

	// Not symmetric: empty application, agent or host and null tags on this side act as wildcards,
	// while the other side's values must match what this side sets.
	public boolean matches(MeasureReferenceInterface<?> other, boolean compareConfigs) {
		if (!matchesAgentHost(other))
			return false;
		// An aggregated-application reference or an empty application accepts any application on
		// the other side.
		if (!isApplicationAggregated() && !getApplication().equals("")
				&& !getApplication().equals(other.getApplication()))
			return false;
		
		Map<String, Object> myTags = getTags();
		// Null tags here accept anything; non-null tags must equal the other map exactly.
		if (myTags != null && !myTags.equals(other.getTags()))
			return false;
		
		// check if the configurations are equal
		if (compareConfigs) {
			// getMeasure() must be non-null when compareConfigs is true, because matchesConfig is
			// called on it.
			return getMeasure().matchesConfig(other.getMeasure());
		}
		return true;
	}

	// Stricter than matches: an empty application must also be empty on the other side unless
	// application-aggregated, and tags must be both null or equal.
	public boolean matchesExact(MeasureReferenceInterface<?> other, boolean compareConfigs) {
		if (!matchesAgentHost(other))
			return false;
		if (!isApplicationAggregated()
				&& !getApplication().equals(other.getApplication()))
			return false;

		Map<String, Object> myTags = getTags();
		Map<String, Object> otherTags = other.getTags();
		// Example: this side null and the other {} fails the second check, although matches would
		// accept it.
		if (myTags != null && otherTags != null
				&& !myTags.equals(otherTags))
			return false;
		if ((myTags == null && otherTags != null)
				|| (myTags != null && otherTags == null))
			return false;

		// check if the configurations are equal
		if (compareConfigs) {
			return getMeasure().matchesConfig(other.getMeasure());
		}
		return true;
	}

	
	// The agent and host part of matches: an empty agent or host on this side, or an aggregated
	// measure, matches any.
	public boolean matchesAgentHost(MeasureReferenceInterface<?> other) {
		// Example: this agent "" and host "h1" against agent "X" and host "h1" matches; host "h2"
		// would not, unless this side is aggregated.
		if (!isAggregated() && !getAgentName().equals("")
				&& !getAgentName().equals(other.getAgentName()))
			return false;
		return isAggregated() || getAgentHost().equals("")
				|| getAgentHost().equals(other.getAgentHost());
	}

	/**
	 * Turns a dynamic reference into a concrete one: it becomes its own parent.
	 */
	public void makeConcrete() {
		setParentKeyId(getKeyId());
	}

	/**
	 * Sets one tag, creating the tag map if the reference has none.
	 */
	public void setTag(String name, Object value) {
		// A new map is handed to setTags before the put, so a reference without tags ends up with
		// a one-entry map.
		Map<String, Object> tags = getTags();
		if (tags == null) {
			tags = new HashMap<String, Object>();
			setTags(tags);
		}
		tags.put(name, value);
	}

	public boolean matchesAgentHostExact(MeasureReferenceInterface<?> other) {
		return matchesAgentHostExact(other.getAgentName(), other.getAgentHost());
	}

	// Plain equality with no wildcard: an empty agent name here matches only an empty name there,
	// and the aggregated flag is ignored.
	public boolean matchesAgentHostExact(String agentName, String agentHost) {
		if (!getAgentName().equals(agentName))
			return false;
		
		if (!getAgentHost().equals(agentHost))
			return false;
		
		return true;
	}	

	// "" when no measure is attached, which makes getId leave out the key part.
	private String getMeasureKey() {
		if (getDataObjectReadOnly() == null)
			return "";
		else
			return ((Measure<?>) getDataObjectReadOnly()).getKey();
	}

	
	// Gives "" rather than null when no measure is attached.
	public String getDisplayAttributesDelegate() {
		if (getDataObjectReadOnly() == null)
			return "";
		else
			return ((Measure<?>) getDataObjectReadOnly()).getDisplayAttributes();
	}
	
	private String stringifyMeasure() {
		if (getDataObjectReadOnly() == null)
			return "";
		else
			return ((Measure<?>) getDataObjectReadOnly()).stringify();
	}

	public ReferenceObjectInterface.ReferenceObjectType getReferenceObjectType() {
		return ReferenceObjectInterface.ReferenceObjectType.measure;
	}

	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface cache) {
		
		super.restoreValidatedState(memento, cache);
		// Runs after the superclass restore so the restored metric and group ids exist; the group
		// id is normalised using the metric id.
		setMetricGroupKeyId(MetricGroupUtils.checkMetricGroupKeyId(getMetricGroupKeyId(),getMetricKeyId()));
		
		// An older memento without the entry restores 0, which getCreatedTimestamp reports as the
		// current time.
		createdTimestamp = memento.getLong(CREATED_TIMESTAMP, 0);
	}
	
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		// Uses the getter, so an unset timestamp is stored as the time of saving and is fixed from
		// then on.
		memento.putLong(CREATED_TIMESTAMP, getCreatedTimestamp());
	}	


	// Nothing to do after a rename; the work happens in referenceToBeRenamed.
	public void referenceRenamed(ReferenceObjectInterface<?> reference,
			String oldName) {}


	// Only a monitor measure whose agent name equals the key id of a TaskSchedule run by
	// "MonitorPluginExecutor" picks up the new name; every other rename is ignored.
	@SuppressWarnings("deprecation")
	public void referenceToBeRenamed(ReferenceObjectInterface<?> reference,
			String newName) {
		/*
		 * if renamed reference is a collector of this monitor measure then switch the agent name to the new one 
		 */
		if (getMeasure() != null
				&& getMeasure() instanceof MonitorMeasure
				&& reference.getDataObjectReadOnly() != null
				&& reference.getDataObjectReadOnly() instanceof TaskSchedule
				&& "MonitorPluginExecutor"
						.equals(((TaskSchedule) reference
								.getDataObjectReadOnly()).getExecutorId())
				&& reference.getKeyId().equals(getAgentName()))
			setAgentName(newName);
	}
	
	// The check and fill can race between threads, but each thread computes the same string from
	// the same fields, so any result is usable.
	public String getKeyIdExt() {
		if (isCachedKeyIdExt)
			return cachedKeyIdExt;
		
		// Uses the superclass key id directly; the value stays cached until a key or metric setter
		// clears the flag.
		cachedKeyIdExt = getKeyIdExt(super.getKeyId());
		
		isCachedKeyIdExt = true;
		return cachedKeyIdExt;
	}

	@SuppressWarnings("boxing")
	public String getKeyIdExt(String keyId) {
		// Example: key "K", group "G", metric "M" gives "K;G;M"; empty ids still add separators
		// ("K;;"), while null ids are skipped.
		StringBuilder xkeyIdExt = new StringBuilder(128);
		
		xkeyIdExt.append(keyId);
		
		if (getMetricGroupKeyId() != null)
			xkeyIdExt.append(";").append(getMetricGroupKeyId());
		
		if (getMetricKeyId() != null)
			xkeyIdExt.append(";").append(getMetricKeyId());
		
		return xkeyIdExt.toString();
	}

	/**
	 * Creates a MeasureKey without an agent group.
	 * @return the empty measure key
	 */
	public static MeasureKey createEmptyMeasureKey() {
		// The cast selects the constructor that takes an AgentGroupReference, since a bare null
		// would be ambiguous.
		return new MeasureKey((AgentGroupReference)null);	
	}

	@SuppressWarnings("deprecation")
	public static MeasureKey createMeasureKey(MeasureReferenceInterface<?> measureRefInterface) {
		// Stays null when no measure is attached; otherwise the measure's first source group
		// becomes part of the key.
		AgentGroupReference agentGroupRef = null;
		if (measureRefInterface.getDataObjectReadOnly() != null) {
			CoreMeasureInterface<?> measure = (CoreMeasureInterface<?>)measureRefInterface.getDataObjectReadOnly();
			agentGroupRef = measure.getFirstSourceGroupId();
		}
		// Besides the group, the key holds agent, host, collector, application, tags and the
		// measure's additional key part.
		return new MeasureKey(
				agentGroupRef, 
				measureRefInterface.getAgentName(), 
				measureRefInterface.getAgentHost(), 
				measureRefInterface.getCollectorId(), 
				measureRefInterface.getApplication(), 
				measureRefInterface.getTags(),
				measureRefInterface.getAdditionalMeasureKey());
	}
	
	// Key id and parent id are both the parent's key id, which is the concrete form makeConcrete
	// produces; host, collector, application and tags are left empty.
	public MeasureReference<?> createParentForLookup() {
		// Monitor measures keep the agent name, passed in the agentName position with an empty
		// host; for all other types the agent is blanked too.
		if (getMeasureType() == MeasureType.MonitorMeasure)
			return new MeasureReference<MeasureConfig>(getParentKeyId(), getParentKeyId(),
					getMetricKeyId(), getMetricGroupKeyId(), "",
					getAgentName(), "", "", null);
		else
			return new MeasureReference<MeasureConfig>(getParentKeyId(), getParentKeyId(),
					getMetricKeyId(), getMetricGroupKeyId(),
					"", "", "", "", null);
		
	}

	// Copies every identifying field but attaches no measure, so the copy's type is the default
	// Measure.
	public MeasureReference<?> createMeasureForLookup() {
		return new MeasureReference<MeasureConfig>(getKeyId(), getParentKeyId(),
				getMetricKeyId(), getMetricGroupKeyId(), getAgentHost(),
				getAgentName(), getCollectorId(), getApplication(), getTags());
	}
	
	public boolean isAgentSubDynamic() {
		Measure<?> measure = getMeasure();
		// A reference without a measure is never treated as agent sub-dynamic.
		if (measure == null)
			return false;
		else
			return measure.isAgentSubDynamic();
	}

	// Null, not "", when no measure is attached.
	public String getSubDynamicKeyContribution() {
		Measure<?> measure = getMeasure();
		
		if (measure == null)
			return null;
		else
			return measure.getAgentSubDynamicKeyContribution();
	}

	public boolean isHiddenByMetricGroup() {
		Measure<?> measure = getMeasure();
		// Each link of the chain may be missing; any gap means not hidden.
		if (measure != null && 
			measure.getMetricReference() != null && 
			measure.getMetricReference().getMetricGroupReference() != null &&
			measure.getMetricReference().getMetricGroupReference().getDataObjectReadOnly() != null)
			return measure.getMetricReference().getMetricGroupReference().getDataObjectReadOnly().isHidden();
		
		return false;
	}

	// Reads the measure's field directly rather than through an accessor.
	public boolean isUserdefined() {
		Measure<?> measure = getMeasure();
		if (measure == null) {
			// a reference without a local measure counts as user defined
			return true;
		}
		return measure.isUserdefined;
	}

	// Decided by the stored type only, so it works without an attached measure.
	public boolean isErrorDetection() {
		return getMeasureType() == MeasureType.ErrorDetectionMeasure;
	}

	/**
	 * Returns true if this is a measure coming from BT. If the measure or its
	 * metric group does not tell, the measure name is compared instead.
	 */
	public static boolean isBtMeasure(MeasureReference<?> measureRef) {
		// The group check needs both a measure and a metric reference; otherwise only the two
		// fixed key ids below count.
		if (measureRef.getMeasure() != null && measureRef.getMeasure().getMetricReference() != null 
				&& MetricGroupReference.isBtmGroup(measureRef.getMeasure().getMetricReference().getMetricGroupReference())) {
			return true;
		}
		
		String keyid = measureRef.getKeyId();
		// Exact, case-sensitive comparison; a null key id would throw here.
		return (keyid.equals("No Image Request") || keyid.equals("No JS, CSS Request"));
	}

	public boolean isBtMeasure() {
		return isBtMeasure(this);
	}

	// Each of these three overrides clears the keyIdExt cache, because metric, group and key id
	// are its inputs.
	public void setMetricKeyId(String metricKeyId) {
		super.setMetricKeyId(metricKeyId);
		isCachedKeyIdExt = false;
	}
	public void setMetricGroupKeyId(String metricGroupKeyId) {
		super.setMetricGroupKeyId(metricGroupKeyId);
		isCachedKeyIdExt = false;
	}
	public void setKeyId(String displayName) {
		super.setKeyId(displayName);
		isCachedKeyIdExt = false;
	}

	// 0 leaves the timestamp unset, so getCreatedTimestamp goes back to reporting the current
	// time.
	public void setCreatedTimestamp(long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public long getCreatedTimestamp() {
		// Until a value is set or restored, each call returns a new current time.
		if (createdTimestamp == 0)
			return System.currentTimeMillis();
		return createdTimestamp;
	}


	@Override
	public BasicMeasureKey createBasicMeasureKey() {
		// Built from this reference.
		return new BasicMeasureKey(this);
	}


	
	// Weak, so this reference does not keep its parent reachable; transient, so Java serialization
	// drops it.
	@ExcludeFromSerializer(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private transient volatile WeakReference<MeasureReferenceInterface<?>> parentRef = null;

	@Override
	public MeasureReferenceInterface<?> getParentRef() {
		// Null both when no parent was set and after the parent has been collected.
		if (parentRef == null)
			return null;
		
		return parentRef.get();
	}

	@Override
	public void setParentRef(MeasureReferenceInterface<?> parentRef) {
		// While runtime ids are off the call is ignored, so getParentRef keeps returning null or
		// an earlier parent.
		if (RealtimeAbstractAnalyzer.USE_RUNTIME_IDS)
			this.parentRef = new WeakReference<MeasureReferenceInterface<?>>(parentRef);
	}

	public String getDisplayNameSimple() {
		// Name resolution is left to Localizer.
		return Localizer.getLocalizedMeasureName(this);
	}

	/**
	 * Drops the business transaction splitting tags ("BTSP" and the splitting index), so the
	 * measure stands for no splitting; other tags stay.
	 */
	public void removeSplittingProperties() {
		// Works on a copy, so the map returned earlier by getTags is left unchanged; LinkedHashMap
		// keeps the remaining keys in order.
		Map<String, Object> tags = getTags();
		if (tags != null) {
			Map<String, Object> kept = new java.util.LinkedHashMap<String, Object>(tags);
			// Removes every tag whose name starts with "BTSP"; a null name is kept.
			kept.keySet().removeIf(name -> name != null && name.startsWith("BTSP")); //$NON-NLS-1$
			setTags(kept);
		}
	}

	@Override
	public boolean containsOthersSplitting() {
		// Disabled unless the system property read at class load time is "true".
		if(!checkSplittingOthers) {
			return false;
		}
		
		// Only transaction measures are checked; all other types return false.
		if (measureType != MeasureType.TransactionMeasure) {
			return false;
		}
		Map<String, Object> tags = getTags();
		if (tags != null) {
			// True if any tag value equals the string "<...>", whatever its tag name.
			return tags.values().contains("<...>");
		} 
		
		return false;
		
	}

	public String getMetricSimpleDisplayName() {
		// Falls back to the raw metric key id when there is no measure or metric reference.
		Measure<?> measure = getMeasure();
		if (measure != null) {
			MetricReferenceInterface metricReference = measure.getMetricReference();
			if (metricReference != null) {
				return metricReference.getDisplayName();
			}
		}
		return getMetricKeyId();
	}


	// Null when no measure is attached or the measure has no metric reference.
	public MetricGroupReference getMetricGroupReference() {
		if (getMeasure() != null
				&& getMeasure().getMetricReference() != null) {
			return getMeasure().getMetricReference().getMetricGroupReference();
		}
		return null;
	}

	// Affects only data objects created later, e.g. on memento restore; the attached measure stays
	// as it is, and commitNewDataObject sets the type again.
	public void setMeasureType(MeasureType type) {
		measureType = type;
	}

}
