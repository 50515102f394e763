/*
 * Reads and writes a whole analyzer result in this order: a header, an optional record list, an
 * optional description, timeframe and timestamp fields, preview details and, from a set version
 * on, the available database agents config. The layout depends on the stream version in
 * currentVersion. Two version constants control how the analysis cache state is stored and whether
 * an ignored read error count is present. Records and descriptions of analyzers registered in
 * AnalyzerExtensionRegistry go through a plugin serializer found by plugin ID, and all others go
 * through the built-in resolver and emitter methods. While records are read with a provider, a
 * memory threshold listener records low memory so the result can be flagged and trimmed.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface.AnalysisCacheResultState;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface.ErrorType;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.core.MemoryHeapState;
import com.dynatrace.diagnostics.sdk.core.MemoryThresholdListener;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerExtensionRegistry;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerResult;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResultRecordProvider;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.BooleanWrapper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ClientServerAnalyzerResultSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends AbstractSerializer<AnalyzerResultInterface, AnalyzerResultInterface, EmitterType, ResolverType, NoContext, AnalyzerResultRecordProvider> {

	/**
	 * Streams at or above this version store the analysis cache state as an int ordinal, while
	 * older streams store only a used/not-used boolean.
	 */
	private static final Version ANALYSIS_CACHE_STATE_VERSION = new Version(6, 2, 0, 1168);
	/**
	 * Streams at or above this version carry the ignored read error count right after the record
	 * count. Older streams leave it out, and it reads as 0.
	 */
	private static final Version IGNORED_READ_ERRORS_VERSION = new Version(6, 5, 0, 1202);

	public ClientServerAnalyzerResultSerializer30(Version serializingVersion) {
		super(serializingVersion);
	}

	@Override
	public Serializer<AnalyzerResultInterface, AnalyzerResultInterface, EmitterType, ResolverType, NoContext, AnalyzerResultRecordProvider> newInstance(Version serializingVersion) {
		return new ClientServerAnalyzerResultSerializer30<EmitterType, ResolverType>(serializingVersion);
	}

	@Override
	public AnalyzerResultInterface deserialize(DataInputInterface in, ResolverType resolver, AnalyzerResultRecordProvider provider) throws IOException {
		return deserializeAnalyzerResult(in, resolver, provider);
	}

	/**
	 * Fills the header fields of the given result and returns the record count read from the
	 * stream, where -1 means the result has no record list. The order must match serialize: error
	 * flag with optional error strings, analyzer ID, record limit, analyzed path count, cache
	 * state, cache ratio, record count, then ignored read errors.
	 */
	public static int deserializeHeader(DefaultAnalyzerResult analyzerResult, DataInputInterface in, CommonResolverInterface resolver, Version deserializingVersion) throws IOException {
		// Java evaluates arguments left to right, so the error type name is read before the
		// message, matching the write order. valueOf throws if the name is not an ErrorType
		// constant.
		if(in.readBoolean())
			analyzerResult.setError(ErrorType.valueOf(resolver.resolveString(in)), resolver.resolveString(in));
		analyzerResult.setAnalyzerType(AnalyzerType.fromAnalyzerID(resolver.resolveString(in)));

		// This int is the value serialize writes from getRecordLimit.
		final int stamp = in.readInt();

		analyzerResult.setRecordLimit(stamp);

		final int numberOfAnalyzedPaths = in.readInt();

		analyzerResult.setNumberOfAnalyzedPaths(numberOfAnalyzedPaths);

		int nofRecordsInResponse = -1;

		AnalysisCacheResultState acState;
		// A stream at version 6.2.0.1168 or later yields an int ordinal. An earlier one yields a
		// boolean, where true maps to AC_USED and false to AC_NOT_AVAILABLE, so old streams can
		// only ever produce those two states.
		if(deserializingVersion.isVersionGreaterOrEqual(ANALYSIS_CACHE_STATE_VERSION)) {
			acState = AnalysisCacheResultState.fromOrd(in.readInt());
		} else {
			final boolean isCacheUsed = in.readBoolean();
			acState = isCacheUsed ? AnalysisCacheResultState.AC_USED : AnalysisCacheResultState.AC_NOT_AVAILABLE;
		}

		final float analysisCacheDataRatio = in.readFloat();

		analyzerResult.setAnalysisCacheResultInfo(acState, analysisCacheDataRatio);

		// The record count is read before the ignored read error count because serialize writes
		// them in that order.
		nofRecordsInResponse = in.readInt();

		int numberOfIgnoredReadErrors = 0;
		if(deserializingVersion.isVersionGreaterOrEqual(IGNORED_READ_ERRORS_VERSION)) {
			numberOfIgnoredReadErrors = in.readInt();
		}
		analyzerResult.setNumberOfIgnoredReadErrors(numberOfIgnoredReadErrors);

		return nofRecordsInResponse;
	}

	/**
	 * Builds a DefaultAnalyzerResult by reading the header, then the records unless the count is
	 * -1, then the trailing fields in write order. A count of -1 leaves records null, which
	 * differs from the empty list produced by a count of 0.
	 */
	private DefaultAnalyzerResult deserializeAnalyzerResult(DataInputInterface in, ResolverType resolver, AnalyzerResultRecordProvider provider) throws IOException {
		final DefaultAnalyzerResult analyzerResult = new DefaultAnalyzerResult();
		final int nofRecordsInResponse = deserializeHeader(analyzerResult, in, resolver, currentVersion);
		Collection<AnalyzerResultRecordInterface> records = null;
		final AnalyzerType analyzerType = analyzerResult.getAnalyzerType();
		if (nofRecordsInResponse == -1) {
			records = null;
		} else {
			// The list is sized by the header count. A negative count other than -1 makes the
			// ArrayList constructor throw IllegalArgumentException.
			records = new ArrayList<AnalyzerResultRecordInterface>(nofRecordsInResponse);

			@SuppressWarnings("rawtypes")
			final DefaultSerializerInterface defaultSerializer;
			// For a registered plugin analyzer, the record serializer comes from the plugin
			// resolver keyed by the analyzer's plugin ID and record class. Otherwise
			// defaultSerializer stays null and each record goes through
			// resolveAnalyzerResultRecord.
			if (AnalyzerExtensionRegistry.instance().offersAnalyzer(analyzerType)) {
				@SuppressWarnings("rawtypes")
				final Class recordType = AnalyzerExtensionRegistry.instance().getAnalyzerRecordType(analyzerType);
				final AbstractCachedSerializers<?, ?> pluginResolver = resolver.getPluginResolver(AnalyzerExtensionRegistry
						.instance().getPluginID(analyzerType));
				defaultSerializer = pluginResolver.getDefaultSerializer(recordType);
			} else
				defaultSerializer = null;

			// The flag is wrapped so that the anonymous listener, which can only capture
			// effectively final locals, can set it.
			final BooleanWrapper lowMemory = new BooleanWrapper(false);
			MemoryThresholdListener listener = null;
			if(provider != null) {
				listener = new MemoryThresholdListener() {
					@Override
					public boolean onMemoryThresholdViolation(final int thresholdPercentage, final int usedMemory, final MemoryHeapState state) {
						// Only a ThresholdViolation state sets the flag, and once set it stays
						// true for the rest of this read.
						if(state == MemoryHeapState.ThresholdViolation) {
							lowMemory.set(true);
						}
						return false;
					}
				};
				// The listener is registered only for the record loop and removed in the finally
				// block, so it does not outlive the read even when a record read throws.
				provider.getMemoryManager().registerThresholdListener(listener);
			}

			try {
			for (int i = 0; i < nofRecordsInResponse; i++) {
				final AnalyzerResultRecordInterface result;
				if (defaultSerializer == null) {
					result = resolver.resolveAnalyzerResultRecord(in, provider);
				} else {
					// With reusable records, the provider hands out an object that is filled in
					// place and passed through validate, and validate's return value is kept.
					// Otherwise the plugin serializer creates a new record.
					if(provider != null && provider.providesReusableRecords()) {
						@SuppressWarnings("unchecked")
						final AnalyzerResultRecordInterface res = provider.getResponseObject();
						defaultSerializer.deserialize(res, in, resolver);
						result = provider.validate(res);
					} else {
						result = (AnalyzerResultRecordInterface)defaultSerializer.deserialize(in, resolver);
					}
				}

				// A null record is not added. The else-if condition groups as (provider present
				// and heap in ThresholdViolation) or lowMemory, so a null returned under memory
				// pressure drops every record collected so far.
				if(result != null) {
					records.add(result);
				} else if(provider != null && provider.getMemoryState() == MemoryHeapState.ThresholdViolation || lowMemory.get()) {
					records.clear();
				}

				// Once low memory has been seen, each further iteration sets the low_client_memory
				// error with an empty message.
				if(lowMemory.get())
					analyzerResult.setError(ErrorType.low_client_memory, "");
			}
			} finally {

			// Unregistering is paired with the registration above, and both happen only when a
			// provider is present.
			if(provider != null) {
				assert listener != null;
				provider.getMemoryManager().unregisterThresholdListener(listener);
			}
			}
		}

		AnalyzerResultDescriptionInterface description = null;
		// The description is optional and marked by a boolean. Built-in analyzers read it through
		// the resolver, and plugin analyzers read it through the plugin serializer for their
		// description class.
		if (in.readBoolean()) {
			if (!AnalyzerExtensionRegistry.instance().offersAnalyzer(analyzerType)) {
				description = resolver.resolveAnalyzerResultDescription(in);
			} else {
				final Class<?> descriptionType = AnalyzerExtensionRegistry.instance().getAnalyzerResultDescriptionType(analyzerType);
				description = (AnalyzerResultDescriptionInterface) (resolver.getPluginResolver(AnalyzerExtensionRegistry.instance().getPluginID(analyzerType)))
						.getDefaultSerializer(descriptionType).deserialize(in, resolver);
			}
		}

		analyzerResult.setRecords(records);
		analyzerResult.setResultDescription(description);
		// Three longs and then a boolean, in the same order serialize writes them.
		analyzerResult.setDiagnoseTimeframeStart(in.readLong());
		analyzerResult.setDiagnoseTimeframeEnd(in.readLong());
		analyzerResult.setServerTimestamp(in.readLong());
		analyzerResult.setReanalysisRequired(in.readBoolean());


		final boolean isPreview = in.readBoolean();
		// Preview results carry a long total of matching paths and an int expected time. When the
		// flag is false, neither value is in the stream and the preview setters are not called.
		if (isPreview) {
			analyzerResult.setAnalysisPreview(true);
			analyzerResult.setTotalNumberOfMatchingPaths(in.readLong());
			analyzerResult.setExpectedTimeForExactAnalysis(in.readInt());
		}
		// The DB agents block exists only in streams of version_6_3_0_release or later. Inside it,
		// a boolean says whether a config follows, and the new DbAgentsConfig is filled in place
		// by resolveStatefulObject.
		if(currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)){
			final DbAgentsConfig availableDbAgents = new DbAgentsConfig();
			boolean availableDbAgentsAvailable = in.readBoolean();
			if(availableDbAgentsAvailable) {
				resolver.resolveStatefulObject(in, availableDbAgents);
				analyzerResult.setAvailableDbAgents(availableDbAgents);
			}
		}

		return analyzerResult;
	}

	@Override
	public void serialize(AnalyzerResultInterface analyzerInterface, DataOutputInterface out, EmitterType emitter, NoContext context) throws IOException {
		// Because of this cast, only DefaultAnalyzerResult instances can be written, and other
		// implementations throw ClassCastException.
		final DefaultAnalyzerResult analyzerResult = (DefaultAnalyzerResult)analyzerInterface;
		out.writeBoolean(analyzerResult.hasError());
		if(analyzerResult.hasError()) {
			emitter.emitString(out, analyzerResult.getErrorType().name());
			emitter.emitString(out, analyzerResult.getErrorMessage());
		}

		final AnalyzerType analyzerType = analyzerInterface.getAnalyzerType();
		emitter.emitString(out, analyzerType.getAnalyzerID());
		out.writeInt(analyzerInterface.getRecordLimit());
		out.writeInt(analyzerInterface.getNumberOfAnalyzedPaths());
		if(currentVersion.isVersionGreaterOrEqual(ANALYSIS_CACHE_STATE_VERSION)) {
			out.writeInt(analyzerInterface.getAnalysisCacheResultState().ordinal());
		} else {
			out.writeBoolean(analyzerInterface.getAnalysisCacheResultState() == AnalysisCacheResultState.AC_USED);
		}
		out.writeFloat(analyzerInterface.getAnalysisCacheValidDataPercentage());

		final Collection<? extends AnalyzerResultRecordInterface> records = analyzerResult.getResult();
		// A null collection is written as count -1, which deserialize turns back into a null list.
		// In both branches the ignored read error count follows the record count for newer
		// versions.
		if (records == null) {
			// no records in response
			out.writeInt(-1);
			if(currentVersion.isVersionGreaterOrEqual(IGNORED_READ_ERRORS_VERSION)) {
				out.writeInt(analyzerInterface.getNumberOfIgnoredReadErrors());
			}
		} else {
			out.writeInt(records.size());
			if(currentVersion.isVersionGreaterOrEqual(IGNORED_READ_ERRORS_VERSION)) {
				out.writeInt(analyzerInterface.getNumberOfIgnoredReadErrors());
			}
			@SuppressWarnings("rawtypes")
			final DefaultSerializerInterface defaultSerializer;

			// Records must take the same route deserialize will choose: the built-in emitter for
			// unregistered analyzers, or the plugin serializer found by plugin ID and record class
			// for registered ones.
			if (!AnalyzerExtensionRegistry.instance().offersAnalyzer(analyzerType)) {
				for (final AnalyzerResultRecordInterface record : records) {
					emitter.emitAnalyzerResultRecord(out, record);
				}
			} else {
				@SuppressWarnings("rawtypes")
				final Class recordType = AnalyzerExtensionRegistry.instance().getAnalyzerRecordType(analyzerType);
				final AbstractCachedSerializers<?, ?> pluginEmitter = emitter.getPluginEmitter(AnalyzerExtensionRegistry
						.instance().getPluginID(analyzerType));
				defaultSerializer = pluginEmitter.getDefaultSerializer(recordType);
				for (final AnalyzerResultRecordInterface record : records) {
					defaultSerializer.serialize(record, out, emitter);
				}
			}
		}

		final AnalyzerResultDescriptionInterface description = analyzerResult.getResultDescription();
		if (description == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			if (!AnalyzerExtensionRegistry.instance().offersAnalyzer(analyzerType)) {
				emitter.emitAnalyzerResultDescription(out, description);
			} else {
				final Class<?> descriptionType = AnalyzerExtensionRegistry.instance().getAnalyzerResultDescriptionType(analyzerType);
				emitter.getPluginEmitter(AnalyzerExtensionRegistry.instance().getPluginID(analyzerType)).getDefaultSerializer(descriptionType)
						.serialize(description, out, emitter);
			}

		}

		out.writeLong(analyzerInterface.getDiagnoseTimeframeStart());
		out.writeLong(analyzerInterface.getDiagnoseTimeframeEnd());
		out.writeLong(analyzerInterface.getServerTimestamp());
		out.writeBoolean(analyzerInterface.isReanalysisRequired());

		// The preview block is a flag, followed by the long and the int only when the flag is
		// true.
		if(analyzerResult.isAnalysisPreview()) {
			out.writeBoolean(true);
			out.writeLong(analyzerResult.getTotalNumberOfMatchingPaths());
			out.writeInt(analyzerResult.getExpectedTimeForExactAnalysis());
		} else {
			out.writeBoolean(false);
		}

		// This uses the same version gate as deserializeAnalyzerResult, so older streams have no
		// DB agents block on either side.
		if(currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			final DbAgentsConfig availableDbAgents = analyzerResult.getAvailableDbAgents();
			if(availableDbAgents == null) {
				out.writeBoolean(false);
			} else {
				out.writeBoolean(true);
				emitter.emitStatefulObject(out, availableDbAgents);
			}
		}
	}

	@Override
	public Class<AnalyzerResultRecordProvider> getReadContext() {
		return AnalyzerResultRecordProvider.class;
	}

	@Override
	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}
}
