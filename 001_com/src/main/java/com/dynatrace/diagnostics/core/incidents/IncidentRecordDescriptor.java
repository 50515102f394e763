/*
 * Holds one incident's description: its type, severity, length-capped message and description, the
 * rule that raised it, a value per measure reference, the involved agents, key/value properties
 * and execution paths inherited from BaseRecord. Each mutable group has its own guard:
 * measurementsLock for the measurement map, agentsLock for the agent set, the incidentProperties
 * multimap's own monitor, and the object monitor for execution paths and copyTo. The measurement,
 * agent and path getters hand out fresh copies taken under the matching lock, so callers may
 * iterate them without holding it. Derived views turn measurement keys into agent references,
 * transaction references with usage counts, or values paired with the rule's aggregation for
 * drilldown.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.core.realtime.measures.ConstructedMeasureInterface;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.AggregatorTypeDouble;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.RuleConditionConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * descriptor of an incident: type, severity, texts, measurements and the agents involved
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IncidentRecordDescriptor extends BaseRecord
{
	/**
	 * Appended by truncate; it is four characters long, so a truncated text keeps length-4
	 * characters of the original plus this suffix.
	 */
	private static final String ELLIPSIS = " ...";

	public static final long TIME_UNDEF=-1l;
	
	/**
	 * System property names read once during class initialisation to cap the agent set and the
	 * measurement map.
	 */
	private static final String MAX_NR_AGENTS_PROPERTY="com.dynatrace.diagnostics.incident.maxNrAgents";
	private static final String MAX_NR_MEASUREMENTS_PROPERTY="com.dynatrace.diagnostics.incident.maxNrMeasurements";
	/**
	 * These are public and non-final, but only the static initialiser reads them, so changing them
	 * later does not change the active limits.
	 */
	public static int MAX_NR_AGENTS_DEFAULT=100;
	public static int MAX_NR_MEASUREMENTS_DEFAULT=1000;
	
	/**
	 * Active caps used by addAgent and putMeasurement; maxNrMeasurements can later be changed
	 * through setMaxNrMeasurements, maxNrAgents only through the property at class load.
	 */
	private static int maxNrAgents;
	private static int maxNrMeasurements;
	
	static {
		
		maxNrAgents = MAX_NR_AGENTS_DEFAULT;
		maxNrMeasurements = MAX_NR_MEASUREMENTS_DEFAULT;
		
		try {
			// A missing property yields the default through getProperty's fallback. A non-numeric
			// value such as "abc" throws NumberFormatException, which is caught below and restores
			// the default of 100. Zero or negative values are accepted as given, and then no new
			// agent is ever added.
			maxNrAgents = Integer.parseInt((System.getProperty(MAX_NR_AGENTS_PROPERTY, String.valueOf(MAX_NR_AGENTS_DEFAULT))));
		} catch(Exception e) {
			maxNrAgents = MAX_NR_AGENTS_DEFAULT;
		}
		try {
			maxNrMeasurements = Integer.parseInt((System.getProperty(MAX_NR_MEASUREMENTS_PROPERTY, String.valueOf(MAX_NR_MEASUREMENTS_DEFAULT))));
		} catch(Exception e) {
			maxNrMeasurements = MAX_NR_MEASUREMENTS_DEFAULT;
		}
	}
	
	/**
	 * Upper bound for the stored message and description lengths after truncation, ellipsis
	 * included.
	 */
	public static final int MAX_LENGTH_MESSAGE = 500;
	public static final int MAX_LENGTH_DESCRIPTION = 500;

	private IncidentType incidentType = IncidentType.Threshold;
	private Severity severity = Severity.informational;
	
	@Confidential(Confidential.Kind.String)
	private String message;
	@Confidential(Confidential.Kind.String)
	private String description;
	
	private RuleConfigReference ruleConfigReference;
	
	/**
	 * Keyed by measure reference and guarded by measurementsLock. The no-argument and
	 * single-measure constructors create a HashMap, while init, setMeasurements, copyTo and the
	 * copy constructor install the caller's map as it is.
	 */
	private Map<MeasureReferenceInterface<?>, Double> measurements;

	private SessionReference recordedSessionReference;
	
	private IncidentState incidentState = IncidentState.Created;
	
	// status message
	private String statusMessage;

	private String assignee;

	/**
	 * Marked for exclusion from the client/server serialization. copyTo copies it, but the copy
	 * constructor does not.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")	
	private MeasureKey measureKey;

	/**
	 * Guarded by agentsLock in getAgents and updateAgents. It stays null after the single-measure
	 * constructor, which never assigns it, and getAgents then reports an empty set.
	 */
	private Set<AgentReference> agents;
	
	/**
	 * Enum-keyed with hash-set values, so putting the same value twice under one key stores it
	 * once; the property methods lock on this multimap instance itself.
	 */
	private Multimap<IncidentPropertyKey, String> incidentProperties = createIncidentPropertiesMultimap();

	/**
	 * Dedicated monitors let measurement and agent updates proceed independently of each other and
	 * of the exec-path methods that synchronize on this.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")	
	private final Object measurementsLock = new Object();

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")	
	private final Object agentsLock = new Object();

	/**
	 * Stays null until setTestMeasures is called; getTestMeasures maps null to an empty set.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")	
	private Set<TestMeasureDTO> testMeasures = null;
	
	/**
	 * Starts with an empty, mutable measurement map and agent set; every other field keeps its
	 * declared default.
	 */
	public IncidentRecordDescriptor() {
		measurements = new HashMap<>();
		agents = new HashSet<>();
	}
	
	/**
	 * Reinitialises the core fields of an existing descriptor. Message and description pass
	 * through truncate, the measurements map is installed by reference, and agents, properties and
	 * paths are left as they are.
	 */
	public void init(IncidentType incidentType, Severity severity, String message, String description, Map<MeasureReferenceInterface<?>, Double> measurements, RuleConfigReference ruleConfigReference, SessionReference recordedSessionReference){
		this.incidentType = incidentType;
		this.severity = severity;
		setMessage(message);
		setDescription(description);
		this.ruleConfigReference = ruleConfigReference;
		this.measurements = measurements;
		this.recordedSessionReference = recordedSessionReference;
	}
	
	/**
	 * The agent set and execution paths are copied, but the measurements map and the
	 * incidentProperties multimap are the source's own instances, so later puts into either are
	 * visible through both descriptors. measureKey, state, status message and assignee are not
	 * taken over.
	 */
	public IncidentRecordDescriptor(IncidentRecordDescriptor irdSource) {
		this.incidentType = irdSource.getIncidentType();
		this.severity = irdSource.getSeverity();
		setMessage(irdSource.getMessage());
		setDescription(irdSource.getDescription());
		this.ruleConfigReference = irdSource.getRuleConfigReference();
		this.measurements = irdSource.measurements;
		this.agents = new HashSet<>(irdSource.getAgents());
		this.recordedSessionReference = irdSource.getRecordedSessionReference();
		
		// addExecPathsSync is final, so calling it from a constructor cannot dispatch to a
		// subclass override.
		if (irdSource.getExecPathInfos() != null)
			this.addExecPathsSync(irdSource.getExecPathInfos());
		
		this.testMeasures = irdSource.getTestMeasures();
		this.incidentProperties = irdSource.getIncidentProperties();
	}
	
	/**
	 * A null measure leaves the map empty and drops the value. The agent set stays null until
	 * updateAgents or setAgents assigns one.
	 */
	public IncidentRecordDescriptor(IncidentType incidentType, Severity severity, String message, String description, RuleConfigReference ruleConfigReference, MeasureReferenceInterface<?> measure, double value, SessionReference recordedSessionReference){
		this.incidentType = incidentType;
		this.severity = severity;
		setMessage(message);
		setDescription(description);
		this.ruleConfigReference = ruleConfigReference;
		this.recordedSessionReference = recordedSessionReference;

		this.measurements = new HashMap<>();
		if (measure != null) {
			measurements.put(measure, value);
		}
	}
	
	/**
	 * Shared factory, so the field initialiser and getIncidentPropertiesCopy build multimaps with
	 * the same key and value semantics.
	 */
	private static final Multimap<IncidentPropertyKey, String> createIncidentPropertiesMultimap() {
		return MultimapBuilder.enumKeys(IncidentPropertyKey.class).hashSetValues().build();
	}
	
	/**
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}
	
	/**
	 * @return the assignee
	 */
	public String getAssignee() {
		return this.assignee;
	}

	/**
	 * @param assignee the assignee to set
	 */
	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	/**
	 * @param statusMessage the statusMessage to set
	 */
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	/**
	 * @return the incidentType
	 */
	public IncidentType getIncidentType() {
		return incidentType;
	}
	/**
	 * @param incidentType the incidentType to set
	 */
	public void setIncidentType(IncidentType incidentType) {
		this.incidentType = incidentType;
	}
	/**
	 * @return the severity
	 */
	public Severity getSeverity() {
		return severity;
	}
	/**
	 * @param severity the severity to set
	 */
	public void setSeverity(Severity severity) {
		this.severity = severity;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public final void setMessage(String message) {
		// Example: a 600-character message is stored as its first 496 characters plus " ...",
		// which is 500 characters.
		this.message = truncate(message, MAX_LENGTH_MESSAGE);
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = truncate(description, MAX_LENGTH_DESCRIPTION);
	}
	
	/**
	 * put a measure and its value; new measures are ignored once the maximum number of measurements is reached
	 * 
	 * @param measure
	 * @param value
	 */
	public void putMeasurement(MeasureReferenceInterface<?> measure, double value) {
		// An existing key is always overwritten, but a new key is added only while the map holds
		// fewer than maxNrMeasurements entries. With the default of 1000 and a full map, a new
		// measure is silently dropped, while an update of a present one still succeeds.
		synchronized (measurementsLock) {
			int cnt = measurements.size();
			if (measurements.containsKey(measure) || (cnt < maxNrMeasurements))
				measurements.put(measure, value);			
		}
	}

	/**
	 * @param measurements the measurements to set
	 */
	public void setMeasurements(Map<MeasureReferenceInterface<?>, Double> measurements) {
		// Installs the caller's map itself rather than a copy, so the caller's later changes show
		// up here.
		synchronized (measurementsLock){
			this.measurements = measurements;
		}
	}

	/**
	 * @return the incidentState
	 */
	public IncidentState getIncidentState() {
		return incidentState;
	}
	/**
	 * @param incidentState the incidentState to set
	 */
	public void setIncidentState(IncidentState incidentState) {
		this.incidentState = incidentState;
	}
	/**
	 * determines the first measure tracked
	 */
	public MeasureReferenceInterface<?> getFirstMeasure(){
		synchronized (measurementsLock){			
			// Gives the first key in the map's own iteration order; for the HashMap built by the
			// constructors, that order is unrelated to insertion order. A null or empty map gives
			// null.
			return measurements==null || measurements.keySet().isEmpty() ? null : measurements.keySet().iterator().next();			
		}
	}
	
	/**
	 * do not use - not implemented
	 */
	@Override
	public boolean matchesNode(NodeInfoInterface paramNodeInfoInterface) {
		return false;
	}
	/**
	 * Every record compares as equal to any other.
	 */
	@Override
	public int compareTo(Record paramRecord) {
		return 0;
	}
	/**
	 * @return the recordedSessionReference
	 */
	public SessionReference getRecordedSessionReference() {
		return recordedSessionReference;
	}
	/**
	 * @param recordedSessionReference the recordedSessionReference to set
	 */
	public void setRecordedSessionReference(SessionReference recordedSessionReference) {
		this.recordedSessionReference = recordedSessionReference;
	}		
	
	/**
	 * Synchronized on this only, not on the destination or on the measurement and agent locks. The
	 * destination receives the same measurements map and agent set instances and measureKey, and
	 * this descriptor's execution paths are added to its own.
	 */
	public synchronized void copyTo(IncidentRecordDescriptor destination)
	{
		destination.setIncidentType(this.incidentType);
		destination.setSeverity(this.severity);
		destination.setMessage(this.message);
		destination.setDescription(this.description);
		destination.setRuleConfigReference(this.ruleConfigReference);
		destination.setMeasurements(this.measurements);
		destination.setAgents(this.agents);
		destination.setRecordedSessionReference(this.recordedSessionReference);
		
		if (this.getExecPathInfos() != null)
			destination.addExecPathsSync(this.getExecPathInfos());
		
		destination.setMeasureKey(this.measureKey);		
	}
	
	public Map<MeasureReferenceInterface<?>, Double> getMeasurements() {
		// The null check and the copy are done under measurementsLock, so
		// callers can iterate it freely.
		synchronized (measurementsLock){
			if (measurements == null)
				return null;
			
			Map<MeasureReferenceInterface<?>, Double> msr = new HashMap<>(measurements.size());
			msr.putAll(measurements);
			return msr;
		}
	}

	/**
	 * Unlike putMeasurement, this ignores maxNrMeasurements and always stores; a null measure is
	 * ignored without effect.
	 */
	public void addMeasurement(MeasureReferenceInterface<?> measure, double value){
		if(measure==null){
			return;
		}
		synchronized (measurementsLock){
			measurements.put(measure, value);
		}
	}

	/**
	 * @return the ruleConfigReference
	 */
	public RuleConfigReference getRuleConfigReference() {
		return ruleConfigReference;
	}

	/**
	 * @param ruleConfigReference the ruleConfigReference to set
	 */
	public void setRuleConfigReference(RuleConfigReference ruleConfigReference) {
		this.ruleConfigReference = ruleConfigReference;
	}

	

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.Record#getRecordType()
	 */
	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.IncidentRecordDescriptor;
	}

	public MeasureKey getMeasureKey() {
		return measureKey;
	}

	public void setMeasureKey(MeasureKey measureKey) {
		this.measureKey = measureKey;
	}
	
	/*
	 * returns the agents associated with the incident
	 */
	public Set<AgentReference> getAgents() {
		// A null set is reported as an empty immutable set; otherwise a new HashSet copy is
		// returned.
		synchronized(agentsLock) {
			if (agents == null)
				return Collections.emptySet();
			else
				return new HashSet<>(agents);
		}
	}
	
	/*
	 * gives the set of agents named by the measure references of the measurements,
	 * skipping references without agent name or agent host
	 */
	public Set<AgentReference> getAgentsForMeasurements() {
		// Builds agent references only from keys that carry both a non-empty agent name and a
		// non-empty host. Duplicates merge in the set, so two measures on the same agent and host
		// give one reference.
		synchronized(measurementsLock) {
			if (measurements == null || measurements.isEmpty())
				return Collections.emptySet();
			
			Set<AgentReference> agentsForMeasurements = new HashSet<>();
			if (measurements == null)
				return agentsForMeasurements;
			
			for (MeasureReferenceInterface<?> mr : this.measurements.keySet()) {
				if (mr == null)
					continue;
				
				if (mr.getAgentName() != null && !mr.getAgentName().isEmpty() && mr.getAgentHost() != null && !mr.getAgentHost().isEmpty())
					agentsForMeasurements.add(new AgentReference(mr.getAgentName(), mr.getAgentHost()));
			}
			
			return agentsForMeasurements;
		}
	}

	/*
	 * sets the agents associated with the incident
	 */
	public void setAgents(Set<AgentReference> agents) {
		// Stores the given set itself, so the caller's later changes to it affect this descriptor.
		this.agents = agents;
	}
	
	public void setAgent(AgentInfo ai) {
		// Replaces all agents with a single reference built from the agent's name and host,
		// bypassing the maxNrAgents cap.
		this.setAgents(Sets.newHashSet(new AgentReference(ai.getName(), ai.getHost())));
	}
	
	/**
	 * Counts how many measurement keys lead to each transaction. A constructed measure is first
	 * replaced by its source measure reference, and it is skipped if it has none. The resulting
	 * reference must have measure type TransactionMeasure. Its tags, when they convert to
	 * splittings, become part of the transaction reference.
	 */
	public Map<TransactionReference, Integer> getTransactionsForMeasurements() {
		synchronized(measurementsLock){
			if (measurements == null || measurements.isEmpty())
				return Collections.emptyMap();
			
			Map<TransactionReference, Integer> usageCount = new HashMap<>();
			
			for (MeasureReferenceInterface<?> measureRef : this.measurements.keySet()) {			
				if (measureRef == null)
					continue;
				
				MeasureInterface measure = measureRef.getMeasure();
				if (measure == null)
					continue;
				
				TransactionMeasure transaction;
				
				if (measure instanceof ConstructedMeasureInterface) {
					ConstructedMeasureInterface error = (ConstructedMeasureInterface)measure;
					MeasureReferenceInterface<?> base = error.getSourceMeasureReference();
					if (base == null)
						continue;
					measureRef = base;
					final MeasureInterface e = measureRef.getMeasure();
					if (e == null)
						continue;						
					else {
						measure = e;
					}
				}
				
				// The type is checked on the reference, which may have been swapped for the source
				// reference above; the cast below relies on this check.
				if (measureRef.getMeasureType() != MeasureType.TransactionMeasure)
					continue;
				
				transaction = (TransactionMeasure) measure;
				
				// Tags that convert to no splittings leave the array null, so an untagged measure
				// and one whose tags yield nothing produce the same reference.
				List convertedSplittings = null;
				if (measureRef.getTags() != null && !measureRef.getTags().isEmpty()) {
					List transactionSplittings = TransactionConfigurationUtils.convertTagsToSplittings(measureRef.getTags());
					if (transactionSplittings != null && !transactionSplittings.isEmpty())
						convertedSplittings = transactionSplittings;
				}
				
				TransactionReference transactionRef =
					new TransactionReference(
						transaction.getTransactionName(),
						convertedSplittings == null ? null : (String[]) convertedSplittings.toArray(new String[convertedSplittings.size()])
					);
				
				// A missing entry starts at 0, so the first hit stores 1 and a second, equal
				// reference raises it to 2.
				Integer usages = usageCount.get(transactionRef);
				if (usages == null)
					usages = 0;
				usages = usages + 1;
				usageCount.put(transactionRef, usages);			
			}
			
			return usageCount;
		}
	}
	
	/**
	 * Unlike the counting method, this resolves the measure through asTransactionMeasure, which
	 * unwraps only ErrorDetectionMeasure and tests the measure's class rather than the reference's
	 * measure type. It also reads tags from the original reference, not from the source reference.
	 */
	public Set<TransactionReference> getTransactionsSetForMeasurements() {
		synchronized (measurementsLock) {
			if (measurements == null || measurements.isEmpty())
				return Collections.emptySet();

			Set<MeasureReferenceInterface<?>> measures = measurements.keySet();
			Set<TransactionReference> transactions = New.HashSet();
			for (MeasureReferenceInterface<?> measure : measures) {
				com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure transaction = asTransactionMeasure(measure);
				if (transaction == null)
					continue;
				List convertedSplittings = null;
				if (measure.getTags() != null && !measure.getTags().isEmpty()) {
					List transactionSplittings = TransactionConfigurationUtils.convertTagsToSplittings(measure.getTags());
					if (transactionSplittings != null && !transactionSplittings.isEmpty())
						convertedSplittings = transactionSplittings;
				}
				TransactionReference transactionRef = new TransactionReference(
					transaction.getTransactionName(), convertedSplittings == null ? null : (String[]) convertedSplittings.toArray(new String[convertedSplittings.size()])
				);
				transactions.add(transactionRef);
			}
			return transactions;
		}
	}

	/**
	 * Extracts TransactionMeasure. Looks through ErrorDetectionMeasure;
	 * @return TransactionMeasure or null
	 */
	public static com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure asTransactionMeasure(
		MeasureReferenceInterface<?> ref
	) {
		// ref must be non-null. When an error measure has no source reference, the error measure
		// itself is tested, and the result is null unless it is a TransactionMeasure.
		MeasureInterface measure = ref.getMeasure();
		if (measure instanceof ErrorDetectionMeasure) {
			MeasureReferenceInterface<?> sourceRef = ((ErrorDetectionMeasure) measure).getSourceMeasureReference();
			if (sourceRef != null)
				measure = sourceRef.getMeasure();
		}
		return measure instanceof com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure ?
			(com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure) measure :
			null;
	}
	
	/**
	 * Returns true when at least one agent was newly added; null input returns false without
	 * creating the set. agentsLock is held for the whole loop, and a null agent set is created
	 * lazily here.
	 */
	public boolean updateAgents(Set<AnalyzableAgentRecord> agentRecords) {
		if (agentRecords == null)
			return false;
		
		synchronized (agentsLock) {
			if (agents == null)
				agents = new HashSet<>(agentRecords.size());

			boolean agentsUpdated = false;
			for (AnalyzableAgentRecord rec : agentRecords)
				agentsUpdated |= addAgent(rec);
			
			return agentsUpdated;	
		}
	}
	
	/**
	 * Must run with agentsLock held and agents non-null, as updateAgents ensures. Null records are
	 * skipped, and once the set holds maxNrAgents entries, further new agents are dropped; with
	 * the default, the 101st is ignored.
	 */
	private boolean addAgent(AnalyzableAgentRecord rec) {
		if (rec == null)
			return false;
		
		boolean agentsUpdated = false;
		
		AgentReference agentReference = new AgentReference(rec.getName(), rec.getHostName());
		
		int cnt = agents.size();
		if ((!agents.contains(agentReference)) && (cnt < maxNrAgents))
			agentsUpdated |= agents.add(agentReference);
					
		return agentsUpdated;
	}
	
	public void setTestMeasures(Set<TestMeasureDTO> testMeasures) {
		this.testMeasures = testMeasures;
	}
	
	/**
	 * Returns a new set, so callers cannot change the stored one through it.
	 */
	public Set<TestMeasureDTO> getTestMeasures() {
		if(this.testMeasures == null) {
			return Collections.emptySet();
		}
		return new HashSet<>(testMeasures);
	}
	
	/**
	 * A truncated result is exactly the limit long: with a limit of 500 and a 620-character input,
	 * the first 496 characters are kept and the four-character ellipsis is added. Null values and
	 * values within the limit pass through unchanged.
	 */
	private String truncate(String value, int length){
		if(value!=null && value.length()>length && length != 5) {
			return value.substring(0, length-4)+ELLIPSIS;
		} else {
			return value;
		}
	}
	
	/**
	 * Because the field is static, this changes the cap for putMeasurement on every instance; maps
	 * that already exceed the new value are not trimmed.
	 */
	public static void setMaxNrMeasurements(int cnt) {
		maxNrMeasurements = cnt;
	}

	/**
	 * Pairs each measured value with the aggregation that the rule's conditions assign to its
	 * measure. It works on a copy from getMeasurements, so measurementsLock is not held while the
	 * rule is read. Entries with a null key or value are skipped, and without a rule every value
	 * gets AggregatorType.last.
	 */
	public Map<MeasureReferenceInterface<?>, AggregatorTypeDouble<?>> getMeasurementsForDrilldown() {
		Map<MeasureReferenceInterface<?>, AggregatorTypeDouble<?>> result = new HashMap<>();
		Map<MeasureReferenceInterface<?>, Double> measurements = this.getMeasurements();
		if(measurements != null && !measurements.isEmpty()) {
			Map<MeasureReferenceInterface<?>, AggregatorType> aggregatorTypes = new HashMap<>();
			RuleConfigReference ruleConfigRef = this.getRuleConfigReference();
			if(ruleConfigRef != null) {
				for(RuleConditionConfig condition : ruleConfigRef.getDataObjectReadOnly().getRuleConditionConfigs()) {
					if(condition != null && condition.getMeasureReference() != null) {
						aggregatorTypes.put(condition.getMeasureReference(), condition.getAggregation());
					}
				}
			}
			for(Map.Entry<MeasureReferenceInterface<?>, Double> measurementEntry : measurements.entrySet()) {
				if(measurementEntry != null && measurementEntry.getKey() != null && measurementEntry.getValue() != null) {
					MeasureReferenceInterface<?> measureRef = measurementEntry.getKey();
					AggregatorType aggregatorType = findAggregatorType(aggregatorTypes, measureRef);
					result.put(measureRef, new AggregatorTypeDouble<AggregatorType>(measurementEntry.getValue(), aggregatorType));
				}
			}
		}
		return result;
	}
	
	/**
	 * For references that are neither dynamic config nor dynamic-config compatible, a clone is
	 * looked up instead. The clone has agent host, agent name and application cleared, tags
	 * removed and its key id replaced by the parent key id, so an agent-specific measurement can
	 * match a condition that names the measure without agent, tags or application. Such references
	 * must be MeasureReference instances for the cast to work. Unmatched measures default to last.
	 */
	private AggregatorType findAggregatorType(Map<MeasureReferenceInterface<?>, AggregatorType> aggregatorTypes, MeasureReferenceInterface<?> measure) {
		MeasureReferenceInterface<?> measureRef;
		if(measure.isDynamicConfig() || measure.isDynamicConfigCompatible()) {
			measureRef = measure;
		} else {
			MeasureReference measureRefClone = ((MeasureReference)measure).clone();
			measureRefClone.setAgentHost("");
			measureRefClone.setAgentName("");
			measureRefClone.setTags(null);
			measureRefClone.setApplication("");
			measureRefClone.setKeyId(measureRefClone.getParentKeyId());
			measureRef = measureRefClone;
		}
		AggregatorType aggregatorType = aggregatorTypes.get(measureRef);
		return aggregatorType == null ? AggregatorType.last : aggregatorType;
	}

	public Multimap<IncidentPropertyKey, String> getIncidentProperties() {
		// Returns the live multimap, not a copy; getIncidentPropertiesCopy gives an independent
		// one.
		return incidentProperties;
	}
	
	/**
	 * @return an owner copy of the property fields map.
	 */
	public Multimap<IncidentPropertyKey, String> getIncidentPropertiesCopy() {
		// Copies key by key while holding the multimap's monitor, so the caller gets a multimap
		// independent of this descriptor.
		final Multimap<IncidentPropertyKey, String> res = createIncidentPropertiesMultimap();
		synchronized (incidentProperties) {
			for (IncidentPropertyKey key : incidentProperties.keySet())
				res.putAll(key, incidentProperties.get(key));
		}
		return res;
	}
	
	public Collection<String> getIncidentPropertiesByProperty(final IncidentPropertyKey key){
		synchronized (incidentProperties) {
			// Guava's get returns a view backed by the multimap, so the lock covers only this
			// call, not later reads of the returned collection; an absent key yields an empty
			// collection.
			return incidentProperties.get(key);			
		}
	}
	
	
	public void putIncidentProperty(final IncidentPropertyKey key, final String value) {
		synchronized (incidentProperties) {
			incidentProperties.put(key, value);
		}
	}
	
	public void setIncidentProperties(Multimap<IncidentPropertyKey, String> incidentProperties) {
		// Stores the given multimap itself; later locking and value semantics follow that
		// instance.
		this.incidentProperties = incidentProperties;
	}
	
	/**
	 * @return size of contained executionPathIdentifiers
	 */
	synchronized public int getExecPathsSize() {
		return (getExecPathInfos() == null) ? 0 : getExecPathInfos().size();
	}
	
	synchronized public boolean addExecPathSync(final ExtendedPathIdentifier newExecPathInfo) {
		// Returns whatever the inherited addExecPaths reports for the one-element collection.
		return addExecPaths(Collections.singleton(newExecPathInfo));
	}
	
	final synchronized public void addExecPathsSync(final Collection<ExtendedPathIdentifier> newExecPathInfos) {
		addExecPaths(newExecPathInfos);
	}

	/**
	 * Get the appropriate unit of line chart, depending on the aggregator type:
	 * count for the aggregator count, otherwise the standard unit.
	 * 
	 * @param userTitle line name 
	 * @param standardUnit standard or initial unit
	 * @return an appropriate unit
	 */
	public Unit getCorrectUnitForAggregatorCount(final String userTitle, final Unit standardUnit) {
		
		// Locking the same multimap again inside getIncidentPropertiesByProperty works because
		// Java monitors are reentrant. The parsed measure attributes map line titles to aggregator
		// types, and only count switches the unit.
		synchronized (incidentProperties) {
			
			final Map<String, AggregatorType> aggregatorTypes =
				IncidentPropertyHelper.parseMeasureAttributes(
					getIncidentPropertiesByProperty(IncidentPropertyKey.MeasureAttributes)
				);
			final AggregatorType type = aggregatorTypes.get(userTitle);
			if ((type != null) && type.equals(AggregatorType.count))
				return Unit.count;
			else
				return standardUnit;
			
		}
	}

	@Override
	public final synchronized Collection<ExtendedPathIdentifier> getExecPathInfos() {
		// Each path getter returns an ArrayList copy made under the object monitor and keeps null
		// as null, so callers can iterate while the synchronized add methods run.
		final Collection<ExtendedPathIdentifier> res = super.getExecPathInfos();
		return res == null ? null : new ArrayList<>(res);
	}

	@Override
	public synchronized Collection<ExtendedPathIdentifier> getExecPathInfosSerializer() {
		final Collection<ExtendedPathIdentifier> res = super.getExecPathInfosSerializer();
		return res == null ? null : new ArrayList<>(res);
	}

	@Override
	public synchronized Collection<ExtendedPathIdentifier> getExtendedPathIdentifiers() {
		final Collection<ExtendedPathIdentifier> res = super.getExtendedPathIdentifiers();
		return res == null ? null : new ArrayList<>(res);
	}

	@Override
	public synchronized Collection<? extends PathIdentifier> getPathIdentifiers() {
		final Collection<? extends PathIdentifier> res = super.getPathIdentifiers();
		return res == null ? null : new ArrayList<>(res);
	}

	@Override
	public synchronized void setExecPaths(Collection<ExtendedPathIdentifier> paths) {
		// Synchronized so that replacing the paths cannot interleave with the copying getters or
		// the Sync add methods.
		super.setExecPaths(paths);
	}
	
}
