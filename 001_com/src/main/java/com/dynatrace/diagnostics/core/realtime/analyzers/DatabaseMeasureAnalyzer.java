/*
 * Turns database call nodes of an execution path into measurements for the matching Database
 * measures. For each node it picks counters based on the type of the node's SQL-equivalent
 * attachment. It then derives the statement, agent, agent group and application. If
 * auto-subscription is enabled, it matches the configured JDBC measures by statement; otherwise it
 * looks up measures per agent id, caches them and subscribes dynamic child measures as needed.
 * Cassandra attachments are not measured per node: a state stack, fed by the node and subpath
 * callbacks, collects them and they are reported when the path ends. The counter fields and the
 * query objects are scratch state that each node overwrites.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.analytics.JdbcAnalyzer;
import com.dynatrace.diagnostics.core.analytics.JdbcCassandraHelper;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.global.counter.SingleValueCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.server.shared.rta.MeasureAutoSubscription;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DatabaseMeasureAnalyzer extends MeasureAnalyzerBase<JdbcMeasure> {
	private static final MeasureAutoSubscription.AutoSubscriptionRegistration autoSubscriptionRegistration;

	static 
	{
		// Registers under the "jdbc" key with a filter that accepts only the "Database" metric
		// group; the constant-first equals makes a null group return false.
		autoSubscriptionRegistration = MeasureAutoSubscription.register("jdbc", new MeasureAutoSubscription.AutoSubscriptionRegistration.AutoSubscriptionFilter() {
			@Override
			public boolean isEnabledFor(String agentKeyId, String metricGroup) {
				if ("Database".equals(metricGroup))
					return true;
				return false;
			}
		}, true);
	}

	/**
	 * Name markers used by classifyJdbcMethod: the "execute" name is matched as a prefix, while
	 * the three Execute markers are matched anywhere in the name, so a name like
	 * "BeginExecuteReader" also counts as an execute.
	 */
	private static final String executeScalarMarker = "ExecuteScalar";
	private static final String executeNonQueryMarker = "ExecuteNonQuery";
	private static final String executeReaderMarker = "ExecuteReader";
	private static final String executeMethodName = "execute";

	/**
	 * Prefixes that mark a prepare method; both "Prepare" and the lower-case JDBC names are
	 * checked because startsWith is case-sensitive.
	 */
	private static final String prepareMarker = "Prepare";
	private static final String prepareCallName = "prepareCall";
	private static final String prepareStatementName = "prepareStatement";

	/**
	 * Result of the last measure lookup and the agent id it belongs to; the list is reused while
	 * consecutive nodes come from the same agent, and it grows when dynamic child measures are
	 * subscribed.
	 */
	private List<UniqueMeasureIdentifierInterface> cachedMeasures = null;
	private int cachedAgentId = 0;
	/**
	 * Tracks Cassandra attachments across nodes and subpaths; it is fed from the node and subpath
	 * callbacks and drained in reportCassandraStates.
	 */
	private final JdbcCassandraHelper.CassandraStateStack cassandraStateStack = new JdbcCassandraHelper.CassandraStateStack();

	private final RTAConfig rtaConfig;

	/**
	 * Counters reused for every node instead of being allocated each time; they are reset before
	 * each use, so their values are valid only until the next node or Cassandra state is
	 * processed.
	 */
	private final SingleValueCounter timeCounter = new SingleValueCounter();
	private final SingleValueCounter cpuTimeCounter = new SingleValueCounter();
	private final SingleValueCounter executeBatchCounter = new SingleValueCounter();
	private final SingleValueCounter prepareTimeCounter = new SingleValueCounter();
	private final SingleValueCounter prepareCpuTimeCounter = new SingleValueCounter();

	public DatabaseMeasureAnalyzer(MetricGroupContext context) {
		// The metric group key "Database" matches the group accepted by the auto-subscription
		// filter and the key set in addMeasurementsForAgent.
		super(context, "Database", new JdbcMeasure());
		rtaConfig = context.getRtaConfig();
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath p) {
		super.analyzeExecPathStart(p);
		// Resetting the agent id makes the first node of the new path repeat the measure lookup
		// instead of using the list cached from the previous path.
		cachedAgentId = 0;
		cassandraStateStack.analyzeExecPathStart(p);
		return true;
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		// The stack sees every node, including nodes without a database attachment, so it runs
		// before the early returns below.
		cassandraStateStack.analyzeExecPathNode(node);

		SqlEquivalentNodeAttachmentInterface dbAttachment = node.getFirstNodeAttachment(SqlEquivalentNodeAttachmentInterface.TYPE);
		if (dbAttachment == null)
			return;

		// Besides the API check, this guarantees a tag agent, which the agent lookups further down
		// dereference without checking.
		if (!isAnalyzableNode(node)) return;

		MetaMethod metaMethod = node.getMetaMethod();

		// get new or recycled counter
		SingleValueCounter timeCounter = this.timeCounter.reset();
		SingleValueCounter cpuTimeCounter = this.cpuTimeCounter.reset();
		SingleValueCounter executeBatchCounter = this.executeBatchCounter.reset();
		SingleValueCounter prepareCounter = this.prepareTimeCounter.reset();
		SingleValueCounter prepareCpuCounter = this.prepareCpuTimeCounter.reset();


		// The exact class is compared, so subclasses of SQLNodeAttachment or
		// CassandraNodeAttachment fall through to the generic branch.
		@SuppressWarnings("rawtypes")
		Class dbAttachmentClass = dbAttachment.getClass();
		// These default to the freshly reset local counters; only the aggregate branch swaps in
		// the attachment's own counters, and any counter left empty is skipped when counts are
		// reported.
		CounterInterface execCounter = timeCounter;
		CounterInterface cpuCounter = cpuTimeCounter;
		CounterInterface execBatchCounter = executeBatchCounter;
		CounterInterface prepCounter = prepareCounter;
		// The prepare CPU counter is never replaced, so it stays empty for aggregate attachments.
		SingleValueCounter prepCpuCounter = prepareCpuCounter;

		// old behaviour; simple jdbc node attachment
		if (dbAttachmentClass == SQLNodeAttachment.class) {
			if (metaMethod == null) // in this case we can only exit, this should NOT happen :)
				return;

			// classifyJdbcMethod sets the execute flag only for methods that are not prepare
			// methods, so one node fills either the execute counters or the prepare counters, and
			// a method that is neither leaves both empty.
			if (isExecuteStatement(metaMethod)) {
				timeCounter.set(node.getTotalTime());
				cpuTimeCounter.set(node.getTotalCPUTime());
			}

			if (isPreparedStatement(metaMethod)) {
				prepareCounter.set(node.getTotalTime());
				prepCpuCounter.set(node.getTotalCPUTime());
			}
		}
		// new behavior; aggregate node attachment
		else if (DBStatementAggregateNodeAttachment.class.isInstance(dbAttachment)) {
			DBStatementAggregateNodeAttachment dbAggrAttachment = (DBStatementAggregateNodeAttachment)dbAttachment;
			// For z/OS aggregates, the tick clock counter serves as execution time and the CPU
			// counter comes from the attachment; the batch and prepare counters keep their empty
			// defaults.
			if (dbAggrAttachment.isZos()) {
				DBStatementAggregateNodeAttachment.ZOS zosAggr = (DBStatementAggregateNodeAttachment.ZOS)dbAggrAttachment;
				execCounter = zosAggr.getTickClockCounter();
				cpuCounter = zosAggr.getCpuCounter();
			}
			else {
				// For default aggregates, execution, batch and preparation come from the
				// attachment; CPU stays the empty local counter because this attachment carries no
				// CPU data.
				DBStatementAggregateNodeAttachment.Default defaultAggr = (DBStatementAggregateNodeAttachment.Default)dbAggrAttachment;
				execCounter = defaultAggr.getExecuteCounter();
				execBatchCounter = defaultAggr.getExecuteBatchCounter();
				prepCounter = defaultAggr.getPrepareCounter();
				// no cpu counter
			}
		}
		else if (dbAttachmentClass == CassandraNodeAttachment.class) {
			// Cassandra nodes only update the state stack and return here; their measurements are
			// added at path end by reportCassandraStates, using the collected database time.
			CassandraNodeAttachment cas = (CassandraNodeAttachment)dbAttachment;
			cassandraStateStack.handleSqlEquivalentNodeAttachment(node, null, cas, null, null);
			return;
		}
		// any other attachment carries its own execution count
		else {
			// Pairs the node's total time with the attachment's own execution count instead of
			// treating the node as a single execution.
			timeCounter.setWithCount(node.getTotalTime(), dbAttachment.getExecutions());
			cpuTimeCounter.set(node.getTotalCPUTime());
		}

		// The statement in database view is the key used to match measures; the method name is
		// passed only when a MetaMethod exists.
		String statement = dbAttachment.getDatabaseStatement(
				SqlEquivalentNodeAttachmentInterface.StatementViewType.DatabaseView,
				metaMethod != null ? metaMethod.getName() : null, null);

		AgentRecord agent = node.getExecPath().getTagAgent();
		String agentName = agent.getName();
		String agentHost = agent.getHostName();
		// Agents without a group are reported under ALL_AGENT_GROUPS so that the source group
		// match always has a value.
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agent.getAgentGroup() != null)
			agentGroup = agent.getAgentGroup();

		String application = ApplicationNameBeautifier.getApplicationName(node.getExecPath());

		// default path without caching lookups for dynamic measures
		if (MeasureAutoSubscription.isEnabledFor(autoSubscriptionRegistration)) {
			addMeasurementsForAgent(agentName, agentHost, statement, agentGroup, application,
					execCounter, cpuCounter, execBatchCounter, prepCounter, prepCpuCounter);
		}

		// path with lookup caching for dynamic measures (baseline deviation)
		else {
			addMeasurementsForAgentId(agent.getId(), agentName, agentHost, statement, agentGroup, application,
					execCounter, cpuCounter, execBatchCounter, prepCounter, prepCpuCounter);
		}
	}

	private final void addMeasurementsForAgent(String agentName, String agentHost, String statement,
			AgentGroupReference agentGroup, String application, CounterInterface execCounter,
			CounterInterface cpuCounter, CounterInterface execBatchCounter, CounterInterface prepCounter,
			CounterInterface prepCpuCounter) {

		// since we search for every source group, we have to add it explicitly here
		// So SourceApplication and SourceGroup are the specifying attributes.
		queryMeasureReference.setAgentName(agentName);
		// queryMeasureReference and queryMeasure are shared scratch objects that each call
		// overwrites, so they must be fully set before the matching below runs.
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(application);
		queryMeasureReference.setMetricGroupKeyId("Database");

		queryMeasure.setInternedSql(statement);
		queryMeasure.setFirstSourceGroupIdUnSynced(agentGroup);
		queryMeasure.setFirstSourceApplicationUnSynced(application);

		// The candidates come from the statement alone; each one is kept only if its source group
		// and its configuration also match the query measure.
		Collection<UniqueMeasureIdentifierInterface> jdbcMeasuresByStatement = rtaConfig.findMatchingJdbcMeasures(statement);
		for (UniqueMeasureIdentifierInterface umii : jdbcMeasuresByStatement) {
			MeasureInterface measure = umii.getMeasure();

			// since we search for every source group, the source is the only part that has to match, the rest has to match exact
			// So again SourceApplication and SourceGroup are the specifying attributes.
			if (measure.matchesSourceGroupOnly(queryMeasure) && measure.matchesConfig(queryMeasure))
				addMeasurementsByMetricWithSource(umii, execCounter, cpuCounter, execBatchCounter, prepCounter, prepCpuCounter, agentName, agentHost, application);
		}
	}

	protected void reportCassandraStates()
	{
		// Draining the stack returns every Cassandra state collected during the path, each with
		// the node that defines it.
		List<JdbcCassandraHelper.CassandraNodeState> states = cassandraStateStack.analyzeExecPathEnd();

		for (JdbcCassandraHelper.CassandraNodeState state : states) {
			ExecPathNodeInterface node = state.getDefiningNode();
			MetaMethod metaMethod = node != null ? node.getMetaMethod() : null;
			String statement = state.getCassandraNodeAttachment().getDatabaseStatement(
					SqlEquivalentNodeAttachmentInterface.StatementViewType.DatabaseView,
					metaMethod != null ? metaMethod.getName() : null, null);

			AnalyzableAgentRecord agent = state.getDefiningNode().getExecPath().getTagAgent();
			String agentName = agent.getName();
			String agentHost = agent.getHostName();
			AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
			if (agent.getAgentGroup() != null)
				agentGroup = agent.getAgentGroup();

			String application = ApplicationNameBeautifier.getApplicationName(state.getDefiningNode().getExecPath());

			// Each state resets the shared counters, so values from the previous state or node
			// never carry over; batch and prepare stay empty because Cassandra states provide
			// neither.
			SingleValueCounter timeCounter = this.timeCounter.reset();
			SingleValueCounter cpuTimeCounter = this.cpuTimeCounter.reset();
			SingleValueCounter executeBatchCounter = this.executeBatchCounter.reset();
			SingleValueCounter prepareCounter = this.prepareTimeCounter.reset();
			SingleValueCounter prepareCpuCounter = this.prepareCpuTimeCounter.reset();

			// Time is the database time accumulated in the state, the count is the attachment's
			// executions, and CPU comes from the defining node.
			timeCounter.setWithCount(state.getDatabaseTime(), state.getCassandraNodeAttachment().getExecutions());
			cpuTimeCounter.set(state.getDefiningNode().getTotalCPUTime());

			if (MeasureAutoSubscription.isEnabledFor(autoSubscriptionRegistration)) {
				addMeasurementsForAgent(agentName, agentHost, statement, agentGroup, application,
						timeCounter, cpuTimeCounter, executeBatchCounter, prepareCounter, prepareCpuCounter);
			}

			// path with lookup caching for dynamic measures (baseline deviation)
			else {
				addMeasurementsForAgentId(agent.getId(), agentName, agentHost, statement, agentGroup, application,
						timeCounter, cpuTimeCounter, executeBatchCounter, prepareCounter, prepareCpuCounter);
			}
		}
	}

	@Override
	public void analyzeExecPathEnd() {
		// Deferred Cassandra measurements are added before the base class end handling runs.
		reportCassandraStates();
		super.analyzeExecPathEnd();
	}

	// especially for baseline measures --> caches the looked up measure references per agent,
	// so dynamic baseline evaluation does not repeat the lookup
	private final void addMeasurementsForAgentId(int agentId, String agentName, String agentHost, String statement,
			AgentGroupReference agentGroup, String application, CounterInterface execCounter,
			CounterInterface cpuCounter, CounterInterface execBatchCounter, CounterInterface prepCounter,
			CounterInterface prepCpuCounter) {

		// since we search for every source group, we have to add it explicitly here
		// So SourceApplication and SourceGroup are the specifying attributes.
		queryMeasureReference.setAgentName(agentName);
		// Unlike addMeasurementsForAgent, this path does not set the metric group key on the
		// scratch reference.
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(application);

		queryMeasure.setInternedSql(statement);
		queryMeasure.setFirstSourceGroupIdUnSynced(agentGroup);
		queryMeasure.setFirstSourceApplicationUnSynced(application);

		// The lookup runs again only when the agent changes; for example, nodes of agent 7, then
		// 7, then 9 cause two lookups, and the second one replaces the cache.
		if (cachedMeasures == null || cachedAgentId != agentId) {
			cachedMeasures = measureLookUpValues(queryMeasureReference);
			cachedAgentId = agentId;
		}

		// The size is read once, so measures appended to the cache during this loop are not
		// visited until the next node.
		for (int i = 0, c = cachedMeasures.size(); i < c; i++) {
			UniqueMeasureIdentifierInterface umi = cachedMeasures.get(i);
			// Cache entries without a reference or a measure are skipped instead of failing on the
			// calls below.
			if (umi == null || umi.getMeasureReference() == null || umi.getMeasureReference().getMeasure() == null)
				continue;
			MeasureReferenceInterface<?> mri = umi.getMeasureReference();

			final boolean measureIsDynamic = mri.isDynamic();
			// Copies the current agent, group, host and application onto the scratch reference
			// before it is compared with this measure.
			setDynamicProperties(mri, queryMeasureReference, agentName, agentGroup, agentHost, application);

			// if jdbc type and config mismatch occurred, this is not the right measure
			if (skipByConfigMismatch(measureIsDynamic, mri, queryMeasure))
				continue;

			// if audited measure is dynamic, the group/app properties were set
			// at time of insertion, but are dynamic because it is needed
			// to lookup audited measures, so it is checked here
			if (measureIsDynamic) {
				// Dynamic measures receive data only on an exact match against the current agent
				// and application values.
				if (mri.matchesExact(queryMeasureReference, false)) {
					addMeasurementsByMetric(umi, execCounter, cpuCounter, execBatchCounter, prepCounter, prepCpuCounter);
				}
			}

			// otherwise a measure with dynamic configuration gets its dynamic
			// child measure looked up or subscribed before the measurements are added
			else {
				// A measure with dynamic configuration spawns a child measure per dynamic key: the
				// child is searched locally first, then in the measure center, and is cloned and
				// subscribed only if neither has it.
				if (mri.isDynamicConfig()) {
					// The shared queryUmi gets only the key-forming fields, which is enough for
					// the subscription lookups; its other fields still hold earlier values.
					String dynKeyIdPart = mri.getKeyId();
					// "dirty" helping reference for faster lookups, also used in dynamic measure lookups
					// when cache is disabled
					UniqueMeasureIdentifierInterface queryUmi = this.queryUmi;
					// set ONLY values that influence the engine key id part
					queryUmi.getMeasureReference().setKeyId(dynKeyIdPart);
					queryUmi.getMeasureReference().setParentKeyId(mri.getParentKeyId());
					queryUmi.getMeasureReference().setMetricKeyId(mri.getMetricKeyId());
					queryUmi.getMeasureReference().setMetricGroupKeyId(mri.getMetricGroupKeyId());

					if (!isDynamicMeasureSubscribed(queryUmi.getMeasureReference())) {
						UniqueMeasureIdentifierInterface findMri = measureCenter.isDynamicMeasureSubscribed(queryUmi);
						if (findMri == null) {
							// The new child links back to its parent, keeps the parent's key id
							// and takes the current agent's properties and source group.
							MeasureReferenceInterface<?> newMri = mri.cloneForNewDynamicMeasure();
							newMri.setParentRef(mri);
							newMri.setKeyId(dynKeyIdPart);
							setDynamicProperties(mri, newMri, agentName, agentGroup, agentHost, application);
							newMri.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup);

							// that call subscribes also the dynamic measure
							UniqueMeasureIdentifierInterface newUmi = subscribeMeasure(newMri, true);
							// With the lookup cache disabled the child is not added to the list,
							// so later nodes find it only through the subscription checks.
							if (!isAnalyzerMeasureLookupCacheDisabled()) {
								if (!cachedMeasures.contains(newUmi)) {
									// add to the cached measures, so the next lookup finds it
									cachedMeasures.add(newUmi);
								}
							}

							// The child receives this node's measurements only if it matches the
							// current query reference.
							if (newMri.matches(queryMeasureReference, false)) {
								addMeasurementsByMetric(newUmi, execCounter, cpuCounter, execBatchCounter, prepCounter, prepCpuCounter);
							}
						}
						else {
							// A child found in the measure center is subscribed and cached only
							// when the lookup cache is enabled; it is still measured below if it
							// matches.
							if (!isAnalyzerMeasureLookupCacheDisabled()) {
								this.subscribeMeasure(findMri);
								if (!cachedMeasures.contains(findMri)) {
									cachedMeasures.add(findMri);
								}
							}

							if (findMri.getMeasureReference().matches(queryMeasureReference, false)) {
								addMeasurementsByMetric(findMri, execCounter, cpuCounter, execBatchCounter, prepCounter, prepCpuCounter);
							}
						}
					}
				}

				// The parent measure itself always receives the measurements, whether or not a
				// child was created or found.
				addMeasurementsByMetric(umi, execCounter, cpuCounter, execBatchCounter, prepCounter, prepCpuCounter);
			}
		}
	}

	/**
	 * Source-aware variant used by the auto-subscription path: it maps the measure's metric key to
	 * one counter and passes the application, agent name and host along with the value.
	 */
	private final void addMeasurementsByMetricWithSource(UniqueMeasureIdentifierInterface umii,
			CounterInterface execCounter, CounterInterface cpuCounter, CounterInterface execBatchCounter, CounterInterface prepCounter,
			CounterInterface prepCpuCounter, String agentName, String agentHost, String application) {
		String metricKeyId = umii.getMeasureReference().getMetricKeyId();

		// "Time" is fed from both the execute counter and the execute batch counter, so a default
		// aggregate with both filled yields two measurements.
		if ("Time".equals(metricKeyId)) {
			addPathMeasurement(umii, execCounter, application, agentName, agentHost);
			addPathMeasurement(umii, execBatchCounter, application, agentName, agentHost);
		}
		else if ("CPU Time".equals(metricKeyId)) {
			addPathMeasurement(umii, cpuCounter, application, agentName, agentHost);
		}
		else if ("Preparation Time".equals(metricKeyId)) {
			addPathMeasurement(umii, prepCounter, application, agentName, agentHost);
		}
		else if ("Preparation CPU Time".equals(metricKeyId)) {
			addPathMeasurement(umii, prepCpuCounter, application, agentName, agentHost);
		}
		else if ("Preparation Count".equals(metricKeyId)) {
			// Count metrics report the counter's count instead of its time, and only when the
			// counter holds data.
			if (!prepCounter.isEmpty()) {
				addPathMeasurement(umii, prepCounter.getCount(), application, agentName, agentHost);
			}
		}
		else if ("Execution Count".equals(metricKeyId)) {
			if (!execCounter.isEmpty()) {
				addPathMeasurement(umii, execCounter.getCount(), application, agentName, agentHost);
			}

			if (!execBatchCounter.isEmpty()) {
				addPathMeasurement(umii, execBatchCounter.getCount(), application, agentName, agentHost);
			}
		}
	}

	/**
	 * Same mapping from metric key to counter as the source-aware variant, but without source
	 * information; the count metrics go through addCounterMeasurement, which skips empty counters.
	 */
	private final void addMeasurementsByMetric(UniqueMeasureIdentifierInterface umii,
			CounterInterface execCounter, CounterInterface cpuCounter, CounterInterface execBatchCounter,
			CounterInterface prepCounter, CounterInterface prepCpuCounter) {
		String metricKeyId = umii.getMeasureReference().getMetricKeyId();

		if ("Time".equals(metricKeyId)) {
			addPathMeasurement(umii, execCounter);
			addPathMeasurement(umii, execBatchCounter);
		}
		else if ("CPU Time".equals(metricKeyId)) {
			addPathMeasurement(umii, cpuCounter);
		}
		else if ("Preparation Time".equals(metricKeyId)) {
			addPathMeasurement(umii, prepCounter);
		} else if ("Preparation CPU Time".equals(metricKeyId)) {
			addPathMeasurement(umii, prepCpuCounter);
		}
		else if ("Preparation Count".equals(metricKeyId)) {
			addCounterMeasurement(umii, prepCounter);
		}
		else if ("Execution Count".equals(metricKeyId)) {
			addCounterMeasurement(umii, execCounter);
			addCounterMeasurement(umii, execBatchCounter);
		}
	}

	/**
	 * For example, a z/OS aggregate leaves the prepare counter empty, so "Preparation Count" adds
	 * nothing for such a node.
	 */
	private void addCounterMeasurement(UniqueMeasureIdentifierInterface umii, CounterInterface counter) {
		if (!counter.isEmpty()) {
			addPathMeasurement(umii, counter.getCount());
		}
	}

	/**
	 * Classification runs only when the MetaMethod is not yet marked as calculated; the result is
	 * then read from the flags stored on the MetaMethod.
	 */
	private static final boolean isPreparedStatement(MetaMethod metaMethod) {
		if (!metaMethod.isJdbcCalculated())
			classifyJdbcMethod(metaMethod);
		return metaMethod.isJdbcPreparedStatement();
	}

	public static boolean isExecuteStatement(MetaMethod metaMethod){
		if (!metaMethod.isJdbcCalculated())
			classifyJdbcMethod(metaMethod);
		return metaMethod.isJdbcExecuteStatement();
	}

	/**
	 * Prepare names are checked first; for example, "prepareStatement" is marked prepared and its
	 * execute flag is never set, while "executeBatch" is not prepared and matches the "execute"
	 * prefix.
	 */
	private static void classifyJdbcMethod(MetaMethod metaMethod){

		String name = metaMethod.getName();

		// first try to classify prepared statements
		boolean isPreparedStmnt =
			   name.startsWith(prepareStatementName)
			|| name.startsWith(prepareCallName)
			|| name.startsWith(prepareMarker)
			|| JdbcAnalyzer.PHP_MYSQL_PREPARE_METHODS.contains(name)
			|| JdbcAnalyzer.PHP_POSTGRESQL_PREPARE_METHODS.contains(name)
			|| JdbcAnalyzer.PHP_ORACLE_PREPARE_METHODS.contains(name);
		metaMethod.setJdbcPreparedStatement(isPreparedStmnt);

		// now lets see if it's an execute method; there are several different executes like ExecuteReader, executeQuery
		if (!isPreparedStmnt) {
			boolean isExecuteStmnt =
				   name.startsWith(executeMethodName)
				|| name.contains(executeReaderMarker)
				|| name.contains(executeNonQueryMarker)
				|| name.contains(executeScalarMarker)
				|| JdbcAnalyzer.PHP_MYSQL_EXEC_METHODS.contains(name)
				|| JdbcAnalyzer.PHP_POSTGRESQL_EXEC_METHODS.contains(name)
				|| JdbcAnalyzer.PHP_ORACLE_EXEC_METHODS.contains(name);
			metaMethod.setJdbcExecuteStatement(isExecuteStmnt);
		}
	}

	/**
	 * A node is analyzed only if its API repository has a database API and its path carries a tag
	 * agent.
	 */
	private boolean isAnalyzableNode(ProcessibleExecPathNode node)
	{
		if (!node.getApiRepository().hasAnyDatabaseApi())
			return false;
		AgentRecord agent = node.getExecPath().getTagAgent();
		if (agent == null)
			return false;
		return true;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		// A node info is accepted if it has any of the five database APIs.
		boolean hasDbApi = nodeInfo.hasApi("JDBC") || nodeInfo.hasApi("ADO.NET")
				|| nodeInfo.hasApi("Database") || nodeInfo.hasApi("MongoDB")
				|| nodeInfo.hasApi("Cassandra");

		return hasDbApi;
	}

	/**
	 * Returns null for a new node that none of the database APIs cover; otherwise it returns one
	 * JdbcMeasure per metric of the group, built from the node's first argument, which must be a
	 * String.
	 */
	public ArrayList<MeasureReferenceInterface<?>> createMeasureReferences(NodeInfoInterface nodeInfo, boolean isNewNode) {
		if (isNewNode && !canAnalyzeNodeInfo(nodeInfo))
			return null;
		ArrayList<MeasureReferenceInterface<?>> result = new ArrayList<MeasureReferenceInterface<?>>(0);
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Collection<MetricReferenceInterface> metricRefs = (Collection<MetricReferenceInterface>) (Collection) metricGroupReference.values();
		for (MetricReferenceInterface metricRef : metricRefs) {
			// Sampling nodes add no measures, so for them the result is an empty list rather than
			// null.
			if (!nodeInfo.isSamplingNode()) {
				JdbcMeasure measure = new JdbcMeasure(metricRef, (String)nodeInfo.getArguments()[0]);
				result.add(new MeasureReference<JdbcMeasure>(measure));
			}
		}
		return result;
	}

	@Override
	public void analyzeSubPathStart(ProcessibleExecPath subPath, ProcessibleExecPathNode node)
	{
		// Subpath boundaries are forwarded so the Cassandra state stack follows the nesting of the
		// execution path.
		cassandraStateStack.analyzeSubPathStart(subPath, node);
	}

	@Override
	public void analyzeSubPathEnd(ProcessibleExecPath subPath, ProcessibleExecPathNode node)
	{
		cassandraStateStack.analyzeSubPathEnd(subPath);
	}

	@Override
	public Collection getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo, boolean isNewNode) {
		// Default measures are the same references that createMeasureReferences builds, including
		// its null result for new nodes without a database API.
		return createMeasureReferences(nodeInfo, isNewNode);
	}
}
