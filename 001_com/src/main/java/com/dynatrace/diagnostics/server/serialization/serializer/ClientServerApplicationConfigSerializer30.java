/*
 * Converts an ApplicationConfig to and from the client-server stream by wrapping the core
 * application config format: a flags byte and an optional metric group factory come first, the
 * base class handles the shared fields, and this class then appends incident rules, transaction
 * configs, public schedules with their revision, tasks with their revision and, from 6.3.0 on, the
 * application type. The reader mirrors the writer step by step, so a change on one side must be
 * made on the other. The base class calls back into the profile config and measure subscription
 * hooks, where the width of the measure count depends on the stream version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.AbstractCoreApplicationConfigSerializer30;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serialize client and server relevant fields of an {@link ApplicationConfig}.
 */
public class ClientServerApplicationConfigSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends
	AbstractCoreApplicationConfigSerializer30<ApplicationConfig, ApplicationProfileConfig, EmitterType, ResolverType, Boolean, MeasureContext> {

	/**
	 * Flag positions within the leading flags byte; the reader tests the same positions that the
	 * writer sets.
	 */
	private static final int repositoryAccessFlag = 2;
	private static final int metricGroupFactoryFlag = 3;

	public ClientServerApplicationConfigSerializer30(Version version) {
		super(version);
	}

	@Override
	protected ApplicationConfig createInstance() {
		return new ApplicationConfig();
	}

	@Override
	public ApplicationConfig deserialize(final DataInputInterface dii, final ResolverType csri, MeasureContext context) throws IOException {
		MetricGroupFactory metricGroupFactory = null;

		// The factory is present in the stream only when the writer ran with a false write
		// context, which is also when this flag is set.
		final byte flags = dii.readByte();
		if (isFlagSet(flags, metricGroupFactoryFlag)) {
			debug(dii, MetricGroupFactory.class);
			metricGroupFactory = csri.resolveMetricGroupFactory(dii);
		} else {
			debug(dii, Void.class);
		}

		/*
		 * add the metricGroupFactory to the MeasureContext because it isn't there
		 */
		if ((context == null || context.getMetricGroupfactory() == null) && metricGroupFactory != null) {
			// A caller-supplied context that already carries a factory wins; a new MeasureContext
			// is built only when the stream brought a factory and the context has none.
			context = new MeasureContext(metricGroupFactory);
		}

		/* deserialize the superclass (the ApplicationConfig object itself) */
		final ApplicationConfig config = super.deserialize(dii, csri, context);

		// With neither a passed context nor a factory from the stream, context stays null and the
		// config's factory is left as the base step produced it.
		if (context != null) {
			config.setMetricGroupFactory(context.getMetricGroupfactory());
		}

		// The flags byte was read first, but repository access can only be applied once the base
		// class has created the config.
		config.setRepositoryAccessEnabled(isFlagSet(flags, repositoryAccessFlag));

		/* deserialize the incident rule container */
		csri.resolveIncidentRuleConfigContainer(dii, config.getIncidentRuleConfigs(), context);

		/* deserialize the transaction config container */
		csri.resolveTransactionConfigContainer(dii, config.getTransactionConfigs(), context);

		/* deserialize the public schedules and the tasks, which run for this profile's session */
		final SchedulerConfig schedulerConfig = new SchedulerConfig(false);
		// All schedules are added before the revision UUID is read, matching the writer, which
		// emits the count, the schedules and then the revision.
		final int scheduleCount = dii.readInt();
		for (int i = 0; i < scheduleCount; i++) {
			schedulerConfig.add(csri.resolveScheduleReference(dii));
		}
		schedulerConfig.setRevision(csri.resolveUUID(dii));
		config.setSchedulerConfig(schedulerConfig);
		final TaskScheduleContainer tasks = config.getTaskScheduleContainer();
		final int taskCount = dii.readInt();
		for (int i = 0; i < taskCount; i++) {
			final TaskScheduleReference<?, ?> task = csri.resolveTaskScheduleReference(dii);
			// Each task is bound to this config's session reference as it is read, before it joins
			// the container.
			task.setSessionReference(config.getSessionReference());
			tasks.add(task);
		}
		tasks.setRevision(csri.resolveUUID(dii));
		// a task's public schedule is read by its key: it runs by the scheduler config's schedule
		CoreApplicationConfig.linkPublicSchedules(tasks, schedulerConfig);

		/* Since 6.3.0 the application type is serialized too */
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			// The type is stored as its ordinal int, so the version check here and the one in
			// serialize must use the same release threshold.
			config.setType(ApplicationConfig.Type.fromOrd(dii.readInt()));
		}
		return config;
	}

	@Override
	public void serialize(final ApplicationConfig config, final DataOutputInterface doi, final EmitterType csei, Boolean writeContext) throws IOException {
		byte flags = 0;
		// Example: repository access on and writeContext false sets both flag positions, and the
		// metric group factory then follows the flags byte.
		if (config.isRepositoryAccessFlagSet()) {
			flags = setFlag(flags, repositoryAccessFlag);
		}
		// writeContext is unboxed here, so a null Boolean throws NullPointerException.
		if (!writeContext) {
			flags = setFlag(flags, metricGroupFactoryFlag);
		}
		doi.writeByte(flags);
		if (!writeContext) {
			debug(doi, MetricGroupFactory.class);
			csei.emitMetricGroupFactory(doi, config.getMetricGroupFactory());
		} else {
			debug(doi, Void.class);
		}

		/* serialize the superclass */
		super.serialize(config, doi, csei, true);

		/* serialize the incident rule configs */
		csei.emitIncidentRuleConfigContainer(doi, config.getIncidentRuleConfigs());

		/* serialize the transaction configs */
		csei.emitTransactionConfigContainer(doi, config.getTransactionConfigs());

		/* serialize the public schedules and the tasks */
		final SchedulerConfig schedulerConfig = config.getSchedulerConfig() != null ? config.getSchedulerConfig() : new SchedulerConfig();
		// A missing scheduler config is replaced by a fresh one so that the count and revision
		// fields the reader always expects are still written.
		doi.writeInt(schedulerConfig.size());
		for (ScheduleReference schedule : schedulerConfig) {
			csei.emitScheduleReference(doi, schedule);
		}
		csei.emitUUID(doi, schedulerConfig.getRevision());
		final TaskScheduleContainer tasks = config.getTaskScheduleContainer();
		// Count first, then each task, then the revision UUID, mirroring the reader loop.
		doi.writeInt(tasks.size());
		for (Iterator<TaskScheduleReference<?, ?>> taskI = tasks.referenceIterator(); taskI.hasNext();) {
			csei.emitTaskScheduleReference(doi, taskI.next());
		}
		csei.emitUUID(doi, tasks.getRevision());

		/* Since 6.3.0 the application type is serialized too */
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			doi.writeInt(config.getType().ordinal());
		}
	}

	@Override
	protected ApplicationProfileConfig deserializeProfileConfig(DataInputInterface dii, ResolverType csri) throws IOException {
		// Reading and writing the profile config is delegated entirely to the resolver and
		// emitter.
		return csri.resolveApplicationProfileConfig(dii);
	}

	@Override
	protected void serializeProfileConfig(ApplicationProfileConfig profileConfig, DataOutputInterface doi, EmitterType csei) throws IOException {
		csei.emitApplicationProfileConfig(doi, profileConfig);
	}

	@Override
	public AbstractSerializer<ApplicationConfig, ApplicationConfig, ? extends EmitterType, ? extends ResolverType, Boolean, MeasureContext> newInstance(Version version) {
		return new ClientServerApplicationConfigSerializer30<EmitterType, ResolverType>(version);
	}

	/**
	 * Reads take a MeasureContext and writes take a Boolean, matching the context type arguments
	 * given to the base class.
	 */
	public Class<MeasureContext> getReadContext() {
		return MeasureContext.class;
	}

	public Class<Boolean> getWriteContext() {
		return Boolean.class;
	}

	@Override
	protected void deserializeMeasureSubscription(ApplicationConfig config, DataInputInterface dii, ResolverType csri, MeasureContext context) throws IOException {
		int numberOfReferences;
		// Streams from 6.5.0 on carry the measure count as an int; older ones use a short.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_5_0_release)) {
			numberOfReferences = dii.readInt();
		} else {
			numberOfReferences = (int) dii.readShort();
		}
		final List<MeasureReferenceInterface<?>> measures = new ArrayList<MeasureReferenceInterface<?>>(numberOfReferences);
		for (int i = 0; i < numberOfReferences; i++) {
			measures.add(csri.resolveMeasureReference(dii, context));
		}
		final MeasureSubscription measureSubscription = new MeasureSubscription();
		// The resolved list is copied into a CopyOnWriteArrayList before it is handed to the
		// subscription.
		measureSubscription.setMeasures(new CopyOnWriteArrayList<MeasureReferenceInterface<?>>(measures));
		config.setMeasureSubscription(measureSubscription);
		// The revision UUID follows the measures and precedes the debug marker, in the same order
		// serializeMeasureSubscription writes them.
		measureSubscription.setRevision(csri.resolveUUID(dii));
		debug(dii, MeasureSubscription.class);
	}

	@Override
	protected void serializeMeasureSubscription(ApplicationConfig config, DataOutputInterface doi, EmitterType csei, Boolean writeContext) throws IOException {
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_5_0_release)) {
			doi.writeInt(config.getMeasureSubscription().size());
		} else {
			// Older versions get the size cast to short, mirroring the short read in
			// deserializeMeasureSubscription.
			doi.writeShort((short) config.getMeasureSubscription().size());
		}
		for (Iterator<?> measureReferencesI = config.getMeasureSubscription().referenceIterator(); measureReferencesI.hasNext();) {
			// writeContext is passed through unchanged to every measure reference.
			csei.emitMeasureReference(doi, (MeasureReferenceInterface<?>) measureReferencesI.next(), writeContext);
		}
		csei.emitUUID(doi, config.getMeasureSubscription().getRevision());
		debug(doi, MeasureSubscription.class);
	}

	public void resolveRuleConfigReferenceCollection(Collection<RuleConfigReference> collection,
		final DataInputInterface dii, final ResolverType csri, MeasureContext context) throws IOException {

		// The size is a short with NULL_SHORT as a marker for no collection; in that case the
		// collection is left unchanged and no debug marker is read.
		final short size = dii.readShort();
		if (size == NULL_SHORT) {
			return;
		}

		for (short i = 0; i < size; i++) {
			final RuleConfigReference id = csri.resolveRuleConfigReference(dii, context);
			// References are appended, so anything already in the collection stays.
			collection.add(id);
		}
		debug(dii, RuleConfigReference.class);
	}

}
