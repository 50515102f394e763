/*
 * Writes and reads a MasterMonitorConfigReference in a compact binary form: one header byte of
 * flags, then the reference itself, then, only when a config object is present, its fields and
 * each optional part whose flag is set. serialize first inspects the config to build the flags,
 * writes them, and then writes the payload. deserialize reads the flags first and uses them to
 * decide which parts to read, so both methods must keep exactly the same field order. Nested lists
 * are written as a count followed by their items, with -1 standing for a null list.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractReferenceObjectSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig.ExecutionStrategy;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig.HostExpression;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig.HostExpressionTerm;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig.PartialHostExpression;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig.TargetExpression;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfig.TargetExpressionTerm;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serializer for {@link MasterMonitorConfigReference}s.
 * 
 * @param <EmitterType>
 *            A class which is able to emit various kinds of data objects, but at least our data objects for state serialization.
 * @param <ResolverType>
 *            A class which is able to deserialize various kinds of data object from {@link DataInputInterface}s, but at least our data objects for
 *            state serialization.
 */
public class ClientServerMasterMonitorConfigReferenceSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends AbstractReferenceObjectSerializer<MasterMonitorConfigReference, EmitterType, ResolverType, Void, Void>
{

	/**
	 * Flag identifiers shared by serialize and deserialize; each value from 0 through 7 names one
	 * flag inside the single header byte, so changing a value changes the wire format.
	 */
	private static final byte configFlag = 0;

	private static final byte hostExpressionFlag = 1;

	private static final byte targetExpressionFlag = 2;

	private static final byte executionStrategyFlag = 3;

	private static final byte monitorInstanceConfigFlag = 4;

	private static final byte scheduleReferenceFlag = 5;

	/**
	 * The private-schedule and paused flags carry the boolean itself and add no payload after the
	 * header.
	 */
	private static final byte privateScheduleFlag = 6;

	private static final byte pausedFlag = 7;

	/**
	 * Create a {@link ClientServerMasterMonitorConfigReferenceSerializer35}.
	 * 
	 * @param serializedVersion
	 *            the version of the data to be serialized
	 */
	public ClientServerMasterMonitorConfigReferenceSerializer35(Version serializedVersion)
	{
		super(serializedVersion);
	}

	/**
	 * Takes the reference manager from the resolver and hands it to the base class.
	 */
	@Override
	protected ReferenceManagerInterface getReferenceManager(ResolverType resolver)
	{
		return resolver.getReferenceManager();
	}

	@Override
	protected MasterMonitorConfigReference createNewReference()
	{
		return new MasterMonitorConfigReference();
	}

	/**
	 * Reads in the order serialize writes: flags, the reference, then the config payload if the
	 * config flag is set. A reference sent without a config still gets its revision put back and
	 * its dirty mark cleared.
	 */
	@Override
	public void deserialize(MasterMonitorConfigReference ref, DataInputInterface dis, ResolverType tracker, Void readContext) throws IOException
	{
		byte flags = dis.readByte();
		// The reference header comes right after the flags byte, before any config fields.
		tracker.resolveReferenceObjectStatically(dis, ref, true);

		// The revision is captured before the config is applied below and written back afterward,
		// so the reference keeps the revision it had after its header was read, whatever
		// handleDataObjectApplyment does to it.
		UUID masterMonitorConfigRevision = ref.getRevision();

		if (isFlagSet(flags, configFlag))
		{
			MasterMonitorConfig config = new MasterMonitorConfig();

			config.setServiceName(tracker.resolveString(dis));
			config.setDescription(tracker.resolveString(dis));
			config.setMaxExecutionTime(dis.readLong());

			// Paused and private schedule are taken from the flags only; no bytes are read for
			// them.
			config.setPaused(isFlagSet(flags, pausedFlag));
			config.setPrivateSchedule(isFlagSet(flags, privateScheduleFlag));

			if (isFlagSet(flags, executionStrategyFlag))
			{
				ExecutionStrategy executionStrategy = new ExecutionStrategy();
				executionStrategy.setNrOfWorkers(dis.readInt());
				// The strategy type travels as its enum ordinal, so reordering the StrategyType
				// constants would change how stored data is decoded.
				executionStrategy.setStategyType(ExecutionStrategy.StrategyType.fromOrd(dis.readInt()));
				config.setExecutionStrategy(executionStrategy);
			}

			if (isFlagSet(flags, hostExpressionFlag))
			{
				HostExpression hostExpression = new HostExpression();

				int nrOfExpressions = dis.readInt();

				// A negative count, which serialize writes as -1 for a null list, yields null,
				// while zero yields an empty list. For one partial expression with two terms, the
				// stream holds 1, then 2, then a string and an ordinal for each term.
				if (nrOfExpressions < 0)
				{
					hostExpression.setPartialHostExpressions(null);
				}
				else
				{
					List<PartialHostExpression> partialHostExpressions = new ArrayList<PartialHostExpression>();

					for (int expressionCount = 0; expressionCount < nrOfExpressions; expressionCount++)
					{
						PartialHostExpression partialExpression = new PartialHostExpression();

						// Each partial expression carries its own term count, with the same -1
						// rule for a null term list.
						int nrOfTerms = dis.readInt();
						if (nrOfTerms < 0)
						{
							partialExpression.setHostExpressionTerms(null);
						}
						else
						{
							List<HostExpressionTerm> terms = new ArrayList<HostExpressionTerm>();

							for (int termCount = 0; termCount < nrOfTerms; termCount++)
							{
								HostExpressionTerm term = new HostExpressionTerm();
								term.setExpressionTerm(tracker.resolveString(dis));
								int ordinal = dis.readInt();
								term.setType(HostExpressionTerm.HostExpressionTermType.fromOrd(ordinal));
								terms.add(term);
							}

							partialExpression.setHostExpressionTerms(terms);
						}

						partialHostExpressions.add(partialExpression);
					}

					hostExpression.setPartialHostExpressions(partialHostExpressions);
				}

				config.setHostExpression(hostExpression);
			}

			if (isFlagSet(flags, targetExpressionFlag))
			{
				TargetExpression targetExpression = new TargetExpression();

				// Target terms use the same count-then-items layout as host terms, with -1 for
				// null.
				int nrOfTerms = dis.readInt();
				if (nrOfTerms < 0)
				{
					targetExpression.setTargetExpressionTerms(null);
				}
				else
				{
					List<TargetExpressionTerm> terms = new ArrayList<TargetExpressionTerm>();

					for (int i = 0; i < nrOfTerms; i++)
					{
						TargetExpressionTerm term = new TargetExpressionTerm();
						term.setExpressionTerm(tracker.resolveString(dis));
						int ordinal = dis.readInt();
						term.setType(TargetExpressionTerm.TargetExpressionTermType.fromOrd(ordinal));
						terms.add(term);
					}

					targetExpression.setTargetExpressionTerms(terms);
				}

				config.setTargetExpression(targetExpression);
			}

			if (isFlagSet(flags, monitorInstanceConfigFlag))
			{
				// The plugin instance config and the schedule reference come last, in that order,
				// matching the tail of serialize.
				config.setMonitorInstanceConfig(tracker.resolvePluginInstanceConfigStatically(dis));
			}

			if (isFlagSet(flags, scheduleReferenceFlag))
			{
				config.setScheduleReference(tracker.resolveScheduleReference(dis));
			}

			// Hands the fully built config to the base class to attach to the reference; every
			// optional part read from the stream is already set at this point.
			handleDataObjectApplyment(ref, config, tracker);
		}

		ref.setRevision(masterMonitorConfigRevision);
		// The reference has just been filled from the stream, so it is marked clean.
		ref.setDirty(false);

		debug(dis, MasterMonitorConfigReference.class);
	}

	/**
	 * Builds the flags from which config parts are non-null before writing anything, because the
	 * header byte must come before the payload it describes. Example: a config with a host
	 * expression, no execution strategy and paused true sets the config, host expression and
	 * paused flags. Its payload then holds the service name, description, max execution time and
	 * the host expression only.
	 */
	@Override
	public void serialize(MasterMonitorConfigReference ref, DataOutputInterface dos, EmitterType emitter, Void context) throws IOException
	{
		byte flags = 0;

		// A null config leaves the flags at zero, so only the flag byte and the reference are
		// written.
		MasterMonitorConfig config = ref.getDataObjectReadOnly();
		ExecutionStrategy executionStrategy = null;
		HostExpression hostExpression = null;
		TargetExpression targetExpresssion = null;
		PluginInstanceConfig monitorInstanceConfig = null;
		ScheduleReference scheduleReference = null;

		if (config != null)
		{
			flags = setFlag(flags, configFlag);

			executionStrategy = config.getExecutionStrategy();
			if (executionStrategy != null)
			{
				flags = setFlag(flags, executionStrategyFlag);
			}

			hostExpression = config.getHostExpression();
			if (hostExpression != null)
			{
				flags = setFlag(flags, hostExpressionFlag);
			}

			targetExpresssion = config.getTargetExpression();
			if (targetExpresssion != null)
			{
				flags = setFlag(flags, targetExpressionFlag);
			}

			monitorInstanceConfig = config.getMonitorInstanceConfig();
			if (monitorInstanceConfig != null)
			{
				flags = setFlag(flags, monitorInstanceConfigFlag);
			}

			scheduleReference = config.getScheduleReference();
			if (scheduleReference != null)
			{
				flags = setFlag(flags, scheduleReferenceFlag);
			}

			// Private schedule and paused add a flag but no payload.
			if (config.isSchedulePrivate())
			{
				flags = setFlag(flags, privateScheduleFlag);
			}

			if (config.isPaused())
			{
				flags = setFlag(flags, pausedFlag);
			}
		}

		// The header byte goes first so the reader can choose what to read.
		dos.writeByte(flags);

		emitter.emitReferenceObjectStatically(dos, ref);

		if (config != null)
		{
			emitter.emitString(dos, config.getServiceName());
			emitter.emitString(dos, config.getDescription());
			dos.writeLong(config.getMaxExecutionTime());

			if (executionStrategy != null)
			{
				dos.writeInt(executionStrategy.getNrOfWorkers());
				// Written as the enum ordinal, which the reader maps back with fromOrd.
				dos.writeInt(executionStrategy.getStategyType().ordinal());
			}

			if (hostExpression != null)
			{
				List<PartialHostExpression> partialHostExpressions = hostExpression.getPartialHostExpressions();
				if (partialHostExpressions == null)
				{
					// -1 marks a null list, which the reader turns back into null rather than an
					// empty list.
					dos.writeInt(-1);
				}
				else
				{
					dos.writeInt(partialHostExpressions.size());

					for (PartialHostExpression partialHostExpression : partialHostExpressions)
					{
						List<HostExpressionTerm> terms = partialHostExpression.getHostExpressionTerms();
						if (terms == null)
						{
							dos.writeInt(-1);
						}
						else
						{
							dos.writeInt(terms.size());

							for (HostExpressionTerm term : terms)
							{
								emitter.emitString(dos, term.getExpressionTerm());
								dos.writeInt(term.getType().ordinal());
							}
						}
					}
				}
			}

			if (targetExpresssion != null)
			{
				List<TargetExpressionTerm> list = targetExpresssion.getTargetExpressionTerms();
				if (list == null)
				{
					dos.writeInt(-1);
				}
				else
				{
					dos.writeInt(list.size());

					for (TargetExpressionTerm term : list)
					{
						emitter.emitString(dos, term.getExpressionTerm());
						dos.writeInt(term.getType().ordinal());
					}
				}
			}

			if (monitorInstanceConfig != null)
			{
				emitter.emitPluginInstanceConfigStatically(dos, monitorInstanceConfig);
			}

			if (scheduleReference != null)
			{
				emitter.emitScheduleReference(dos, scheduleReference);
			}
		}

		debug(dos, MasterMonitorConfigReference.class);
	}

	/**
	 * Creates a serializer of this class for another data version, keeping the same emitter and
	 * resolver types.
	 */
	@Override
	public AbstractSerializer<MasterMonitorConfigReference, MasterMonitorConfigReference, ? extends EmitterType, ? extends ResolverType, Void, Void> newInstance(
																																												Version version)
	{
		return new ClientServerMasterMonitorConfigReferenceSerializer35<EmitterType, ResolverType>(version);
	}

	/**
	 * No read or write context is used, so both return Void.
	 */
	public Class<Void> getReadContext()
	{
		return Void.class;
	}

	public Class<Void> getWriteContext()
	{
		return Void.class;
	}
}
