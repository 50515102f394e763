/*
 * Converts AnalyzerParameters to and from a binary stream for client-server exchange. serialize
 * writes the analyzer ID string and the record limit, then a payload chosen by AnalyzerType
 * through an if-else chain. deserialize reads the same header, picks the matching concrete
 * parameters class, reads the payload and finally applies the record limit. The stream has no
 * field tags, so each type's write order in serialize must match its read order in deserialize
 * exactly. Strings, string maps, mementos and measure references go through the emitter and
 * resolver, primitives go straight through the data streams, and extension analyzers are handed to
 * serializers fetched from their plugin.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.AgentBreakdownAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.ApiBreakdownAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.BTConfigWebrequestAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.CallerCalleeAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.DatabaseAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.DatabaseStatementsTableAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.DatabaseStatementsTreeAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.EJBAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.EntryPointAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.ErrorDetectionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.ExceptionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.FindNodesAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.GUIControlAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.HotspotsAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.JNDIAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.LoggingAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.MemoryAllocationAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.MessagingAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.MethodCallAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.MethodsHotspotsAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.PureNodeAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.PurePathAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.RemotingAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.SuspensionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.TaggedWebRequestAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.WebServiceAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.WebrequestAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.mobileworkload.MobileWorkloadAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsDetailAnalyzerParameters;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerExtensionRegistry;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Serializer for the format tied to the Version passed in; the inherited currentVersion decides
 * whether version-gated fields, such as webpage grouping columns, are in the stream.
 */
public class ClientServerAnalyzerParametersSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
                DefaultSerializer<AnalyzerParameters, EmitterType, ResolverType> {

	/**
	 * Splits a combined agent-name string on exactly comma plus space; "A, B" gives ["A", "B"],
	 * while "A,B" is not split and stays a single name.
	 */
	private static final Pattern separatorPattern = Pattern.compile(", ");

	/**
	 * Shared factory handed to measureContext; nothing else in this class uses it directly.
	 */
	private MetricGroupFactory metricGroupFactory = MetricGroupFactory.instance();
	/**
	 * Context passed to resolver.resolveMeasureReference when reading the error-rule references of
	 * error detection parameters.
	 */
	private MeasureContext measureContext = new MeasureContext(metricGroupFactory);



	public ClientServerAnalyzerParametersSerializer30(Version version) {
		super(version);
	}

	/**
	 * Returns a new serializer bound to the given version, so the version gates below are checked
	 * against that version rather than this instance's.
	 */
	@Override
	public DefaultSerializer<AnalyzerParameters, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerAnalyzerParametersSerializer30<EmitterType, ResolverType>(version);
	}

	/**
	 * Streams at or above this version carry the selected grouping columns of webpage parameters
	 * when the grouping is custom; older streams end right after the grouping name.
	 */
	private static final Version customGroupingVersion = new Version(4, 2, 0, 2950);

	/**
	 * Adds a caller/callee pair under agent name field3, splitting a combined name into separate
	 * agents unless the state already knows field3 as one agent. For example, with "A, B" unknown
	 * to the state, the pair is added once for "A" and once for "B"; if "A, B" is already a known
	 * agent name, it is added unchanged.
	 */
	void addCallerCalleeEntries(CallerCalleeAnalyzerParameters state, String key, String field2, String field3, Map<String, String[]> agentNamesCache) {
		if(state.containsAgentName(field3)) {
			state.add(key, field2, field3);
		} else {
			// A name with no comma is added as is; a name with a comma but no following space
			// yields a single element from the split and is also added as one name.
			if(field3.indexOf(',') != -1) {
				String[] splitNames = splitAgentNames(field3, agentNamesCache);
				for(String name : splitNames) {
					state.add(key, field2, name);
				}
			} else {
				state.add(key, field2, field3);
			}
		}
	}

	/**
	 * Memoizes split results in the caller-supplied map, so each combined name is split only once;
	 * the same array instance is returned for a given key on every call, so callers must not
	 * modify it.
	 */
	private String[] splitAgentNames(String agentNames, Map<String, String[]> agentNamesCache) {
		String[] split = agentNamesCache.get(agentNames);
		if(split == null) {
			split = separatorPattern.split(agentNames);
			agentNamesCache.put(agentNames, split);
		}
		return split;
	}

	/**
	 * Writes the agent-name map as a count, followed for each agent by its name and its nested map
	 * of string sets; deserializeCallerCallee reads it back in the same order.
	 */
	private void serializeCallerCallee(CallerCalleeAnalyzerParameters state, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		final Map<String, Map<String, Set<String>>> agentNameMap = state.getAgentNameMap();
		// write agentNameMap
		dataOutput.writeInt(agentNameMap.size());
		for(Map.Entry<String, Map<String, Set<String>>> entry : agentNameMap.entrySet()) {
			// write agentName
			emitter.emitString(dataOutput, entry.getKey());
			Map<String, Set<String>> stringSetMap = entry.getValue();
			serializeStringSetMap(stringSetMap, dataOutput, emitter);
		}
	}

	/**
	 * Layout is the entry count, then for each entry the key string, the set size and the set's
	 * strings. An empty map writes just 0, and an empty set writes its key followed by 0.
	 */
	private void serializeStringSetMap(Map<String, Set<String>> stringSetMap, DataOutputInterface output, EmitterType emitter) throws IOException {
		// write stringSetMap
		output.writeInt(stringSetMap.size());
		for(final Map.Entry<String, Set<String>> entry : stringSetMap.entrySet()) {
			// write key
			emitter.emitString(output, entry.getKey());
			// write set
			final Set<String> value = entry.getValue();
			output.writeInt(value.size());
			for(String s : value) {
				emitter.emitString(output, s);
			}
		}
	}

	/**
	 * Reads the agent count written by serializeCallerCallee and then, for each agent, its name
	 * and its entries, which are added to state.
	 */
	private void deserializeCallerCallee(DataInputInterface dataInput, ResolverType resolver, CallerCalleeAnalyzerParameters state) throws IOException {
		final int length = dataInput.readInt();
		for(int i = 0; i < length; i++) {
			// read agentName
			deserializeCallerCalleeEntries(resolver.resolveString(dataInput), dataInput, resolver, state);
		}
	}

	/**
	 * Every field2 in a key's set becomes its own state.add(field1, field2, agentName) call, so a
	 * key with set size 3 yields three adds for that agent; a set size of 0 adds nothing for that
	 * key.
	 */
	private void deserializeCallerCalleeEntries(String agentName, DataInputInterface dataInput, ResolverType resolver, CallerCalleeAnalyzerParameters state)
	                throws IOException {
		final int length2 = dataInput.readInt();
		for(int j = 0; j < length2; j++) {
			// read first field of caller or callee
			final String field1 = resolver.resolveString(dataInput);
			// read set of Strings
			final int length3 = dataInput.readInt();
			for(int k = 0; k < length3; k++) {
				// read second field of caller or callee
				final String field2 = resolver.resolveString(dataInput);
				state.add(field1, field2, agentName);
			}
		}
	}

	/**
	 * Reads the header (analyzer ID, then record limit) before the type-specific payload; an
	 * unknown type, or an extension type that names no parameter class, raises
	 * UnsupportedOperationException.
	 */
	@Override
	public AnalyzerParameters deserialize(DataInputInterface dataInput, ResolverType resolver) throws java.io.IOException {
		final AnalyzerType analyzerType = AnalyzerType.fromAnalyzerID(resolver.resolveString(dataInput));
		// Read here because it comes before the payload in the stream, but applied only after the
		// parameters object exists.
		final int recordLimit = dataInput.readInt();
		AnalyzerParameters state = null;
		if(AnalyzerType.callerCallee.equals(analyzerType)) {
			CallerCalleeAnalyzerParameters callerCalleeState = new CallerCalleeAnalyzerParameters();
			state = callerCalleeState;
			deserializeCallerCallee(dataInput, resolver, callerCalleeState);
		} else if(AnalyzerType.jdbc.equals(analyzerType)) {
			// Enum values travel as their name() strings; a name unknown to the enum makes valueOf
			// throw IllegalArgumentException, which aborts the read.
			DatabaseAnalyzerParameters.GroupingType grouping = DatabaseAnalyzerParameters.GroupingType.valueOf(resolver.resolveString(dataInput));
			DatabaseAnalyzerParameters dbState = new DatabaseAnalyzerParameters(grouping);
			dbState.setAgentPropertiesKeysMap(resolver.resolveStringMap(dataInput));
			dbState.setFixMissingPools(dataInput.readBoolean());
			dbState.setFixInsignificantPools(dataInput.readBoolean());
			state = dbState;
		} else if(AnalyzerType.aggregatedPurePath.equals(analyzerType)) {
			EntryPointAnalyzerParameters.AggregationType aggregation = EntryPointAnalyzerParameters.AggregationType.valueOf(resolver.resolveString(dataInput));
			state = new EntryPointAnalyzerParameters(aggregation);
		} else if(AnalyzerType.exception.equals(analyzerType)) {
			ExceptionAnalyzerParameters.GroupingType grouping = ExceptionAnalyzerParameters.GroupingType.valueOf(resolver.resolveString(dataInput));
			state = new ExceptionAnalyzerParameters(grouping);
		} else if(AnalyzerType.guicontrol.equals(analyzerType)) {
			GUIControlAnalyzerParameters.GroupingType grouping = GUIControlAnalyzerParameters.GroupingType.valueOf(resolver.resolveString(dataInput));
			state = new GUIControlAnalyzerParameters(grouping);
		} else if(AnalyzerType.transaction.equals(analyzerType)) {
			// Read order must match serialize: name, reAnalyse flag, context ordinal, then the
			// built-in check flag.
			final String name = resolver.resolveString(dataInput);
			boolean reAnalyse = dataInput.readBoolean();
			final int ordContext = dataInput.readInt();
			final TransactionAnalyzerParameters transactionAnalyzerParameters = new TransactionAnalyzerParameters(name, reAnalyse);
			// The writer sends -1 when there is no context; that value, and any ordinal outside
			// ServiceContext's range, leaves the context unset instead of failing.
			if(ordContext >= 0 && ordContext < ServiceContext.values().length) {
				transactionAnalyzerParameters.setContext(ServiceContext.fromOrd(ordContext));
			}
			transactionAnalyzerParameters.setCheckIsBuiltIn(dataInput.readBoolean());
			state = transactionAnalyzerParameters;
		} else if(AnalyzerType.webpage.equals(analyzerType)) {
			// The constructor takes grouping.getGrouping() rather than the enum itself;
			// isCustomGrouping on the new params then decides whether column names follow.
			TaggedWebRequestAnalyzerParameters.GroupingType grouping = TaggedWebRequestAnalyzerParameters.GroupingType.valueOf(resolver.resolveString(dataInput));
			TaggedWebRequestAnalyzerParameters params = new TaggedWebRequestAnalyzerParameters(grouping.getGrouping());
			// Below customGroupingVersion the stream carries no column list, so nothing more is
			// read even for custom grouping.
			if(currentVersion.isVersionGreaterOrEqual(customGroupingVersion)) {
				if(params.isCustomGrouping()) {
					int selectedCount = dataInput.readInt();
					List<String> selectedColumns = new ArrayList<String>();
					for(int i = 0; i < selectedCount; i++) {
						selectedColumns.add(resolver.resolveString(dataInput));
					}
					params.setSelectedColumnsForGrouping(selectedColumns);
				}
			}
			state = params;
		} else if(AnalyzerType.servlet.equals(analyzerType)) {
			WebrequestAnalyzerParameters.GroupingType grouping = WebrequestAnalyzerParameters.GroupingType.valueOf(resolver.resolveString(dataInput));
			boolean entryPointsOnly = dataInput.readBoolean();
			final WebrequestAnalyzerParameters servletState = new WebrequestAnalyzerParameters(grouping, entryPointsOnly);
			// A count of 0 leaves the URI filters unset rather than setting an empty list, which
			// mirrors serialize writing 0 for both null and empty filters.
			int uriFilterCount = dataInput.readInt();
			if(uriFilterCount > 0) {
				List<String> filterPatterns = new ArrayList<String>();
				for(int i = 0; i < uriFilterCount; i++) {
					filterPatterns.add(resolver.resolveString(dataInput));
				}
				servletState.setUriFilters(filterPatterns);
			}
			state = servletState;
		} else if(AnalyzerType.btConfig.equals(analyzerType)) {
			state = new BTConfigWebrequestAnalyzerParameters();
		} else if(AnalyzerType.findNodes.equals(analyzerType)) {
			final FindNodesAnalyzerParameters findNodesAnalyzerParameters = new FindNodesAnalyzerParameters();
			// The whole find-nodes configuration travels as one memento and is restored in a
			// single step.
			findNodesAnalyzerParameters.restoreState(resolver.resolveMemento(dataInput));
			state = findNodesAnalyzerParameters;
		} else if(AnalyzerType.methodCall.equals(analyzerType)) {
			final MethodCallAnalyzerParameters methodCallAnalyzerParams = new MethodCallAnalyzerParameters();
			// As with URI filters, zero APIs leaves the required set untouched; the browser-paths
			// flag follows either way.
			int count = dataInput.readInt();
			if(count > 0) {
				final HashSet<String> apis = new HashSet<String>();
				for(int i = 0; i < count; i++) {
					apis.add(resolver.resolveString(dataInput));
				}
				methodCallAnalyzerParams.setRequiredApis(apis);
			}
			methodCallAnalyzerParams.setAnalyzeBrowserPaths(dataInput.readBoolean());
			state = methodCallAnalyzerParams;
		} else if(AnalyzerType.agentBreakdown.equals(analyzerType)) {
			// The first boolean is the simple-mode flag written by serialize and goes to the
			// constructor; the two pool flags follow.
			final AgentBreakdownAnalyzerParameters breakdownAnalyzerParameters = new AgentBreakdownAnalyzerParameters(dataInput.readBoolean());
			breakdownAnalyzerParameters.setFixMissingPools(dataInput.readBoolean());
			breakdownAnalyzerParameters.setFixInsignificantPools(dataInput.readBoolean());
			state = breakdownAnalyzerParameters;
		} else if(AnalyzerType.purePathNode.equals(analyzerType)) {
			// The first boolean is showingSamples (the constructor argument), then summary nodes,
			// debug and the agent properties map, matching serialize's order.
			state = new PureNodeAnalyzerParameters(dataInput.readBoolean());
			PureNodeAnalyzerParameters purePathParams = (PureNodeAnalyzerParameters) state;
			purePathParams.setShowingSummaryNodes(dataInput.readBoolean());
			purePathParams.setDebug(dataInput.readBoolean());
			purePathParams.setAgentPropertiesKeysMap(resolver.resolveStringMap(dataInput));
		} else if(AnalyzerType.purePath.equals(analyzerType)) {
			state = new PurePathAnalyzerParameters();
			((PurePathAnalyzerParameters) state).setShowProcessingPaths(dataInput.readBoolean());
		} else if(AnalyzerExtensionRegistry.instance().offersAnalyzer(analyzerType)) {
			// Extension analyzers carry their own parameter class, and their payload is handled
			// entirely by a serializer from the owning plugin's resolver.
			Class<?> parameterClass = AnalyzerExtensionRegistry.instance().getAnalyzerParamtersType(analyzerType);
			if(parameterClass == null) {
				throw new UnsupportedOperationException("Unable to deserialize encountered parameters for analyzer " + analyzerType + ", none were specified in extension.");
			}
			// The plugin is looked up by the ID the registry stores for this analyzer type, so the
			// reader's registry must know the same plugin as the writer's.
			final AbstractCachedSerializers pluginResolver = resolver.getPluginResolver(AnalyzerExtensionRegistry.instance().getPluginID(analyzerType));
			// noinspection unchecked
			state =
			                (AnalyzerParameters) pluginResolver.getSerializer(parameterClass, parameterClass, NoContext.class, NoContext.class).deserialize(dataInput, resolver, Serializer.NO_CONTEXT);
		} else if(AnalyzerType.errorDetection.equals(analyzerType) || AnalyzerType.errorDetectionDetails.equals(analyzerType)) {
			// Shared by both error-detection types; the payload is a count of entries, each an
			// ErrorTransactionType ordinal, a presence flag and, when the flag is set, a measure
			// reference.
			final ErrorDetectionAnalyzerParameters params = new ErrorDetectionAnalyzerParameters();
			final int arrayLength = dataInput.readInt();
			// The writer sends -1 when there is no entry list; any count of 0 or less reads
			// nothing and adds no entries to the params.
			if(arrayLength > 0) {
				for(int i = 0; i < arrayLength; i++) {
					final ErrorTransactionType tType = ErrorTransactionType.fromOrd(dataInput.readInt());
					MeasureReferenceInterface measureReference = null;
					// False means the entry was written without an error rule, so it is added with
					// a null measure reference.
					if(dataInput.readBoolean()) {
						measureReference = resolver.resolveMeasureReference(dataInput, measureContext);
					}
					params.addDetailsRequestEntry(tType, measureReference);
				}
			}
			state = params;
		} else if(AnalyzerType.hotspots.equals(analyzerType)) {
			// Percentile travels as one byte holding the enum ordinal, so reordering the
			// PERCENTILE constants changes the meaning of stored values.
			state = new HotspotsAnalyzerParameters();
			((HotspotsAnalyzerParameters) state).setPercentile(HotspotsAnalyzerParameters.PERCENTILE.values()[dataInput.readByte()]);
		} else if(AnalyzerType.methodHotspotDetails.equals(analyzerType)) {
			state = new MethodHotspotsDetailAnalyzerParameters();
			// A methods array is always set, empty when the count is 0; serialize writes 0 for a
			// null search-method array, so null comes back as empty.
			final int countMethods = dataInput.readInt();
			List<MethodRecord> methods = new ArrayList<MethodRecord>();
			for(int i = 0; i < countMethods; i++) {
				// Java evaluates arguments left to right, so the three strings are read in the
				// order serialize emits them: method name, signature, class name.
				methods.add(new MethodRecord(resolver.resolveString(dataInput), resolver.resolveString(dataInput), resolver.resolveString(dataInput)));
			}
			((MethodHotspotsDetailAnalyzerParameters) state).setMethods(methods.toArray(new MethodRecord[methods.size()]));
		} else if(AnalyzerType.databaseTreeStatements.equals(analyzerType)) {
			// Read order: statement, PPNG flag, connection pool source, then the two pool flags.
			final DatabaseStatementsTreeAnalyzerParameters databaseStatementsAnalyzerParameters = new DatabaseStatementsTreeAnalyzerParameters();
			databaseStatementsAnalyzerParameters.setDatabaseStatement(resolver.resolveString(dataInput));
			databaseStatementsAnalyzerParameters.setIncludePPNG(dataInput.readBoolean());
			databaseStatementsAnalyzerParameters.setConnectionPoolSource(resolver.resolveString(dataInput));
			databaseStatementsAnalyzerParameters.setFixMissingPools(dataInput.readBoolean());
			databaseStatementsAnalyzerParameters.setFixInsignificantPools(dataInput.readBoolean());
			state = databaseStatementsAnalyzerParameters;
		} else if(AnalyzerType.databaseTableStatements.equals(analyzerType)) {
			final DatabaseStatementsTableAnalyzerParameters tableParams = new DatabaseStatementsTableAnalyzerParameters();
			tableParams.setAgentPropertiesKeysMap(resolver.resolveStringMap(dataInput));
			tableParams.setFixMissingPools(dataInput.readBoolean());
			tableParams.setFixInsignificantPools(dataInput.readBoolean());
			state = tableParams;
		} else if(AnalyzerType.ejb.equals(analyzerType)) {
			// These types carry no payload beyond the header, so a bare instance is enough.
			state = new EJBAnalyzerParameters();
		} else if(AnalyzerType.api.equals(analyzerType)) {
			state = new ApiBreakdownAnalyzerParameters();
		} else if(AnalyzerType.jndi.equals(analyzerType)) {
			state = new JNDIAnalyzerParameters();
		} else if(AnalyzerType.logging.equals(analyzerType)) {
			state = new LoggingAnalyzerParameters();
		} else if(AnalyzerType.jms.equals(analyzerType)) {
			state = new MessagingAnalyzerParameters();
		} else if(AnalyzerType.methodHotspots.equals(analyzerType)) {
			state = new MethodsHotspotsAnalyzerParameters();
		} else if(AnalyzerType.rmi.equals(analyzerType)) {
			state = new RemotingAnalyzerParameters();
		} else if(AnalyzerType.suspension.equals(analyzerType)) {
			state = new SuspensionAnalyzerParameters();
		} else if(AnalyzerType.webservice.equals(analyzerType)) {
			state = new WebServiceAnalyzerParameters();
		} else if(AnalyzerType.heap.equals(analyzerType)) {
			state = new MemoryAllocationAnalyzerParameters();
		} else if(AnalyzerType.mobileWorkload.equals(analyzerType)) {
			state = new MobileWorkloadAnalyzerParameters();
		} else if(AnalyzerType.synchronization.equals(analyzerType)) {
			// Synchronization has no dedicated class and uses the generic parameters object tagged
			// with its type.
			state = new DefaultAnalyzerParameters(AnalyzerType.synchronization);
		} else {
			// Reached for any type not listed above and not offered by an extension, so a new
			// analyzer type needs a branch here and in serialize.
			throw new UnsupportedOperationException("Unable to deserialize parameters for analyzer " + analyzerType
			                + "! Make sure to register new analyzer properties in the appropriate serializer.");
		}
		// The record limit is applied last so that it also covers parameters produced by plugin
		// serializers.
		if(state != null) {
			state.setRecordLimit(recordLimit);
		}
		return state;
	}

	/**
	 * Writes the analyzer ID and record limit, then the type's payload in exactly the order
	 * deserialize reads it; for unknown types, UnsupportedOperationException is thrown after the
	 * header has already been written.
	 */
	@Override
	public void serialize(final AnalyzerParameters state, final DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		final AnalyzerType type = state.getType();
		// This ID string is what deserialize turns back into the AnalyzerType that selects the
		// branch.
		emitter.emitString(dataOutput, type.getAnalyzerID());
		dataOutput.writeInt(state.getRecordLimit());
		// The branch order differs from deserialize, but each type's payload is the same on both
		// sides. The extension check here sits before errorDetection, hotspots and the later
		// built-ins, so those branches are reached only when the registry does not offer the type.
		if(AnalyzerType.callerCallee.equals(type)) {
			serializeCallerCallee((CallerCalleeAnalyzerParameters) state, dataOutput, emitter);
		} else if(AnalyzerType.jdbc.equals(type)) {
			final DatabaseAnalyzerParameters dbState = (DatabaseAnalyzerParameters) state;
			// The grouping enum is sent by name rather than ordinal, so reordering its constants
			// does not affect stored streams.
			emitter.emitString(dataOutput, dbState.getGrouping().name());
			emitter.emitStringMap(dataOutput, dbState.getAgentPropertiesKeysMap());
			dataOutput.writeBoolean(dbState.isFixMissingPools());
			dataOutput.writeBoolean(dbState.isFixInsignificantPools());
		} else if(AnalyzerType.aggregatedPurePath.equals(type)) {
			emitter.emitString(dataOutput, ((EntryPointAnalyzerParameters) state).getAggregationType().name());
		} else if(AnalyzerType.exception.equals(type)) {
			emitter.emitString(dataOutput, ((ExceptionAnalyzerParameters) state).getGrouping().name());
		} else if(AnalyzerType.guicontrol.equals(type)) {
			emitter.emitString(dataOutput, ((GUIControlAnalyzerParameters) state).getGrouping().name());
		} else if(AnalyzerType.transaction.equals(type)) {
			final TransactionAnalyzerParameters transactionAnalyzerParameters = (TransactionAnalyzerParameters) state;
			emitter.emitString(dataOutput, transactionAnalyzerParameters.getName());
			dataOutput.writeBoolean(transactionAnalyzerParameters.isReAnalyse());
			// -1 marks a missing context; deserialize ignores out-of-range ordinals, so this
			// decodes back to no context.
			if(transactionAnalyzerParameters.getContext() == null) {
				dataOutput.writeInt(-1);
			} else {
				dataOutput.writeInt(transactionAnalyzerParameters.getContext().ordinal());
			}
			dataOutput.writeBoolean(transactionAnalyzerParameters.isCheckIsBuiltIn());
		} else if(AnalyzerType.webpage.equals(type)) {
			final TaggedWebRequestAnalyzerParameters webAP = (TaggedWebRequestAnalyzerParameters) state;
			// the grouping is always written as custom
			emitter.emitString(dataOutput, TaggedWebRequestAnalyzerParameters.GroupingType.custom.name());
			// Columns are written only under the same version gate deserialize uses; the count
			// comes first so the reader knows how many names follow.
			if(currentVersion.isVersionGreaterOrEqual(customGroupingVersion)) {
				if(webAP.isCustomGrouping()) {
					List<String> selectedColumns = webAP.getSelectedColumnsForGrouping();
					dataOutput.writeInt(selectedColumns.size());
					for(String selectedColumn : selectedColumns) {
						emitter.emitString(dataOutput, selectedColumn);
					}
				}
			}
		} else if(AnalyzerType.servlet.equals(type)) {
			final WebrequestAnalyzerParameters servletState = (WebrequestAnalyzerParameters) state;
			emitter.emitString(dataOutput, servletState.getGrouping().name());
			dataOutput.writeBoolean(servletState.isEntryPointsOnly());
			final List<String> uriFilters = servletState.getUriFilters();
			// Null and empty filter lists are both written as count 0, so the two cannot be told
			// apart after a round trip.
			if(uriFilters != null && uriFilters.size() > 0) {
				dataOutput.writeInt(uriFilters.size());
				for(String filter : uriFilters) {
					emitter.emitString(dataOutput, filter);
				}
			} else {
				dataOutput.writeInt(0);
			}
		} else if(AnalyzerType.btConfig.equals(type)) {
			// nop
		} else if(AnalyzerType.findNodes.equals(type)) {
			emitter.emitMemento(dataOutput, ((FindNodesAnalyzerParameters) state).saveState());
		} else if(AnalyzerType.methodCall.equals(type)) {
			final MethodCallAnalyzerParameters methodCallAnalyzerParameters = (MethodCallAnalyzerParameters) state;
			// Null or empty API sets write 0, and deserialize then leaves the required APIs unset.
			if(methodCallAnalyzerParameters.getRequiredApis() != null && methodCallAnalyzerParameters.getRequiredApis().size() > 0) {
				dataOutput.writeInt(methodCallAnalyzerParameters.getRequiredApis().size());
				for(String api : methodCallAnalyzerParameters.getRequiredApis()) {
					emitter.emitString(dataOutput, api);
				}
			} else {
				dataOutput.writeInt(0);
			}
			dataOutput.writeBoolean(methodCallAnalyzerParameters.isAnalyzeBrowserPaths());
		} else if(AnalyzerType.agentBreakdown.equals(type)) {
			final AgentBreakdownAnalyzerParameters breakdownAnalyzerParameters = (AgentBreakdownAnalyzerParameters) state;
			// The simple-mode flag comes first because deserialize passes it straight into the
			// constructor.
			dataOutput.writeBoolean(breakdownAnalyzerParameters.isSimpleMode());
			dataOutput.writeBoolean(breakdownAnalyzerParameters.isFixMissingPools());
			dataOutput.writeBoolean(breakdownAnalyzerParameters.isFixInsignificantPools());
		} else if(AnalyzerType.purePathNode.equals(type)) {
			final PureNodeAnalyzerParameters purePathParams = (PureNodeAnalyzerParameters) state;
			// Written in the order deserialize consumes: samples flag for the constructor, then
			// summary nodes, debug and the map.
			dataOutput.writeBoolean(purePathParams.isShowingSamples());
			dataOutput.writeBoolean(purePathParams.isShowingSummaryNodes());
			dataOutput.writeBoolean(purePathParams.isDebug());
			emitter.emitStringMap(dataOutput, purePathParams.getAgentPropertiesKeysMap());
		} else if(AnalyzerExtensionRegistry.instance().offersAnalyzer(type)) {
			// Extension parameters must name a class in the registry; otherwise writing fails here
			// with UnsupportedOperationException.
			Class<?> parameterClass = AnalyzerExtensionRegistry.instance().getAnalyzerParamtersType(type);
			if(parameterClass == null) {
				throw new UnsupportedOperationException("Unable to serialize encountered parameters for analyzer " + type + ", none were specified in extension.");
			}
			// The plugin emitter writes the payload after the header already emitted above,
			// matching the reader's use of the plugin resolver.
			final AbstractCachedSerializers pluginEmitter = emitter.getPluginEmitter(AnalyzerExtensionRegistry.instance().getPluginID(type));
			// noinspection unchecked
			pluginEmitter.getSerializer(parameterClass, parameterClass, NoContext.class, NoContext.class).serialize(state, dataOutput, emitter, Serializer.NO_CONTEXT);
		} else if(AnalyzerType.errorDetection.equals(type) || AnalyzerType.errorDetectionDetails.equals(type)) {
			final ErrorDetectionAnalyzerParameters params = (ErrorDetectionAnalyzerParameters) state;
			final List<ErrorDetectionAnalyzerParameters.DetailsEntry> detailsEntries = params.getDetailRequestEntries();
			// A null entry list is written as -1; deserialize treats it like 0 and restores no
			// entries.
			if(detailsEntries == null) {
				dataOutput.writeInt(-1);
			} else {
				dataOutput.writeInt(detailsEntries.size());
				for(ErrorDetectionAnalyzerParameters.DetailsEntry entry : detailsEntries) {
					dataOutput.writeInt(entry.getErrorTransactionType().ordinal());
					final MeasureReferenceInterface error = entry.getErrorRule();
					// The presence flag lets a null error rule round-trip without emitting a
					// measure reference.
					if(error == null) {
						dataOutput.writeBoolean(false);
					} else {
						dataOutput.writeBoolean(true);
						emitter.emitMeasureReference(dataOutput, error, true);
					}
				}
			}
		} else if(AnalyzerType.hotspots.equals(type)) {
			// The ordinal is written as the single byte that deserialize reads back as an index
			// into PERCENTILE.values().
			dataOutput.writeByte((byte) ((HotspotsAnalyzerParameters) state).getPercentile().ordinal());
		} else if(AnalyzerType.methodHotspotDetails.equals(type)) {
			final MethodRecord[] methods = ((MethodHotspotsDetailAnalyzerParameters) state).getSearchMethods();
			// Null search methods write 0, which reads back as an empty array rather than null.
			if(methods == null) {
				dataOutput.writeInt(0);
			} else {
				dataOutput.writeInt(methods.length);
				for(int i = 0; i < methods.length; i++) {
					// Three strings per method, in this fixed order; deserialize reads them in the
					// same order into each MethodRecord.
					emitter.emitString(dataOutput, methods[i].getMethodName());
					emitter.emitString(dataOutput, methods[i].getSignature());
					emitter.emitString(dataOutput, methods[i].getClassName());
				}
			}
		} else if(AnalyzerType.databaseTableStatements.equals(type)) {
			final DatabaseStatementsTableAnalyzerParameters tableParams = (DatabaseStatementsTableAnalyzerParameters) state;
			// Same layout as the jdbc branch without the grouping name: the map, then the two pool
			// flags.
			emitter.emitStringMap(dataOutput, tableParams.getAgentPropertiesKeysMap());
			dataOutput.writeBoolean(tableParams.isFixMissingPools());
			dataOutput.writeBoolean(tableParams.isFixInsignificantPools());
		} else if(AnalyzerType.databaseTreeStatements.equals(type)) {
			final DatabaseStatementsTreeAnalyzerParameters treeParams = (DatabaseStatementsTreeAnalyzerParameters) state;
			// The layout mirrors the databaseTreeStatements read branch: statement, PPNG flag,
			// pool source, then the two pool flags.
			emitter.emitString(dataOutput, treeParams.getDatabaseStatement());
			dataOutput.writeBoolean(treeParams.isIncludePPNG());
			emitter.emitString(dataOutput, treeParams.getConnectionPoolSource());
			dataOutput.writeBoolean(treeParams.isFixMissingPools());
			dataOutput.writeBoolean(treeParams.isFixInsignificantPools());
		} else if(AnalyzerType.ejb.equals(type)) {
			// nop
		} else if(AnalyzerType.api.equals(type)) {
			// nop
		} else if(AnalyzerType.jndi.equals(type)) {
			// nop
		} else if(AnalyzerType.logging.equals(type)) {
			// nop
		} else if(AnalyzerType.jms.equals(type)) {
			// nop
		} else if(AnalyzerType.methodHotspots.equals(type)) {
			// nop
		} else if(AnalyzerType.rmi.equals(type)) {
			// nop
		} else if(AnalyzerType.suspension.equals(type)) {
			// nop
		} else if(AnalyzerType.webservice.equals(type)) {
			// nop
		} else if(AnalyzerType.heap.equals(type)) {
			// nop
		} else if(AnalyzerType.purePath.equals(type)) {
			// This one flag is purePath's only payload and is read back through
			// setShowProcessingPaths.
			dataOutput.writeBoolean(((PurePathAnalyzerParameters) state).isShowProcessingPaths());
		} else if(AnalyzerType.mobileWorkload.equals(type)) {
			// nop
		} else if(AnalyzerType.synchronization.equals(type)) {
			// nop
		} else {
			// The message names both the concrete class and the type, since any type without a
			// branch here ends up at this point.
			throw new UnsupportedOperationException("Unable to serialize parameters for analyzer  " + state.getClass().getName() + ", type " + type
			                + "! Make sure to register new analyzer properties in the appropriate serializer.");
		}
	}

}
