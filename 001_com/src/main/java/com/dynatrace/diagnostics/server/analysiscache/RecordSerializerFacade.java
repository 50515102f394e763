package com.dynatrace.diagnostics.server.analysiscache;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.server.serialization.ClientServerCachedSerializers;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerExtensionRegistry;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

/**
 * Converts analyzer records and descriptions to and from the byte form stored in the analysis
 * cache. Writing always uses the current version's serializers and gzip. Reading uses the
 * serializers of the version the bytes were written with.
 */
public class RecordSerializerFacade {
	
	/**
	 * Initial output buffer capacity and gzip buffer size: 100*1024 = 102400 bytes for record
	 * lists, 1024 bytes for a single description.
	 */
	private static final int LARGE_BUFFER_SIZE = 100*1024;
	private static final int SMALL_BUFFER_SIZE = 1*1024;
	/**
	 * Bounds of a range of cache versions that canRead rejects. The from-version is inclusive, the
	 * to-version exclusive.
	 */
	private static final Version UNREADABLE_FROM_VERSION = new Version(7, 0, 0, 1000);
	private static final Version UNREADABLE_TO_VERSION = new Version(7, 0, 0, 2000);
	/**
	 * Per analyzer type, the lowest cache version canRead accepts; data written by an older
	 * version is rejected. Types without an entry have no such lower bound.
	 */
	private static final ImmutableMap<AnalyzerType, Version> MAX_READABLE_VERSIONS;
	/**
	 * Per analyzer type, the version getMinimumRequiredVersion returns. Types without an entry get
	 * the current version instead.
	 */
	private static final ImmutableMap<AnalyzerType, Version> MINIMUM_REQUIRED_VERSIONS;
	
	static {
		MAX_READABLE_VERSIONS = new ImmutableMap.Builder<AnalyzerType, Version>()
				.put(AnalyzerType.visitSummary, Version.version_6_2_0_release)
				.put(AnalyzerType.userActionSummary, Version.version_6_2_0_release)
				.put(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.eue.error.analyzer.EndUserErrorAnalyzer"), new Version(6, 3, 0, 1015))
				.put(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.adm.ADMAnalyzer"), Version.version_6_3_0_release)
				.put(AnalyzerType.landingPages, Version.version_6_3_0_release)
				.put(AnalyzerType.exitPages, Version.version_6_3_0_release)
				.put(AnalyzerType.visitSummaryLight, Version.version_6_3_0_release)
				.put(AnalyzerType.pureModel, new Version(6, 5, 0, 1193))
				.put(AnalyzerType.categorization, Version.version_6_5_0_release)
				.build();

		MINIMUM_REQUIRED_VERSIONS = new ImmutableMap.Builder<AnalyzerType, Version>()
				.put(AnalyzerType.visitSummary, new Version(6, 5, 0, 1231))
				.put(AnalyzerType.userActionSummary, new Version(6, 5, 0, 1231))
				.put(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.eue.error.analyzer.EndUserErrorAnalyzer"), Version.version_6_5_0_release)
				.put(AnalyzerType.fromAnalyzerID("com.dynatrace.diagnostics.adm.ADMAnalyzer"), Version.version_6_5_0_release)
				.put(AnalyzerType.landingPages, Version.version_6_5_0_release)
				.put(AnalyzerType.exitPages, Version.version_6_5_0_release)
				.put(AnalyzerType.visitSummaryLight, new Version(6, 5, 0, 1231))
				.put(AnalyzerType.topXResponseTime, Version.version_6_5_0_release)
				.put(AnalyzerType.pureModel, new Version(6, 5, 0, 1193))
				.put(AnalyzerType.categorization, new Version(6, 5, 0, 1163))
				.build();
	}

	// data of version 6.5.0 release and later is read gzipped
	private boolean usesGzip(Version theVersion) {
		// Readers must pass the version the bytes were written with, because older data is read as
		// a plain stream without gzip.
		return theVersion.isVersionGreaterOrEqual(Version.version_6_5_0_release);
	}
	
	private AnalysisCacheSerializationFactory serializationFactory;
	
	public RecordSerializerFacade(AnalysisCacheSerializationFactory theSerializationFactory) {
		this.serializationFactory = theSerializationFactory;
	}
	
	/**
	 * Serialize the given collection of records to bytes as they can be put into the cache.
	 */
	public byte[] writeRecords(AnalyzerType theAnalyzerType, Collection<AnalyzerResultRecordInterface> theRecords) throws IOException {
		// Null or empty input yields an empty array with no count and no gzip header. readRecords
		// treats that as nothing to read.
		if(theRecords == null || theRecords.isEmpty()) {
			return new byte[0];
		}

		try (ByteArrayOutputStream bos = new ByteArrayOutputStream(LARGE_BUFFER_SIZE)) {
			try (DataOutputStreamWrapper dosw = new DataOutputStreamWrapper(new DataOutputStream(new GZIPOutputStream(bos, LARGE_BUFFER_SIZE)))) {
			
				// use the current version
				final ClientServerCachedSerializers pluginEmitter = serializationFactory.getCachedSerializerHandler(Version.current);
				
				// The count comes first; readRecords reads it back with readInt and then reads
				// exactly that many records.
				dosw.writeInt(theRecords.size());
				
				// Built-in analyzers go through the generic emitter. Extension analyzers use the
				// default serializer registered for their record class in the plugin's emitter.
				// readRecords must take the same branch for the same type.
				if (!AnalyzerExtensionRegistry.instance().offersAnalyzer(theAnalyzerType)) {
					for (AnalyzerResultRecordInterface scaledStatistics : theRecords) {
						pluginEmitter.emitAnalyzerResultRecord(dosw, scaledStatistics);
					}
				} else {
					// Analyzer is provided as extension, thus use a specific serializer for it
					@SuppressWarnings("rawtypes")
					final Class analyzerRecordClass = AnalyzerExtensionRegistry.instance().getAnalyzerRecordType(theAnalyzerType);
					// Looked up once and reused for every record in the list.
					final AbstractCachedSerializers<?> analyzerEmitter = pluginEmitter.getPluginEmitter(AnalyzerExtensionRegistry.instance().getPluginID(theAnalyzerType));
					DefaultSerializerInterface<?> defaultSerializer = analyzerEmitter.getDefaultSerializer(analyzerRecordClass);

					for (AnalyzerResultRecordInterface scaledStatistics : theRecords) {
						@SuppressWarnings("unchecked")
						final DefaultSerializerInterface<AnalyzerResultRecordInterface> recordSerializer = (DefaultSerializerInterface<AnalyzerResultRecordInterface>) defaultSerializer;
						recordSerializer.serialize(scaledStatistics, dosw, pluginEmitter);
					}
				}
			}
			
			// the wrapper is closed first so that the gzip data is complete
			return bos.toByteArray();
			
		}
	}
	
	/**
	 * Serialize the given description to bytes as it can be put into the cache.
	 */
	public byte[] writeDescription(AnalyzerType theAnalyzerType, AnalyzerResultDescriptionInterface theDescription) throws IOException {
		// A null description is stored as an empty array, which readDescription turns back into
		// null.
		if(theDescription == null) {
			return new byte[0];
		}

		try (ByteArrayOutputStream bos = new ByteArrayOutputStream(SMALL_BUFFER_SIZE)) {
			try (DataOutputStreamWrapper dosw = new DataOutputStreamWrapper(new DataOutputStream(new GZIPOutputStream(bos, SMALL_BUFFER_SIZE)))) {

				// use the current version
				final ClientServerCachedSerializers pluginEmitter = serializationFactory.getCachedSerializerHandler(Version.current);
				
				if (!AnalyzerExtensionRegistry.instance().offersAnalyzer(theAnalyzerType)) {
					pluginEmitter.emitAnalyzerResultDescription(dosw, theDescription);
				} else {
					// Analyzer is provided as extension, thus use a specific serializer for it
					@SuppressWarnings("rawtypes")
					final Class analyzerDescriptionClass = AnalyzerExtensionRegistry.instance().getAnalyzerResultDescriptionType(theAnalyzerType);
					final AbstractCachedSerializers<?> pluginEmitterInstance = pluginEmitter.getPluginEmitter(AnalyzerExtensionRegistry.instance().getPluginID(theAnalyzerType));
					DefaultSerializerInterface<?> defaultSerializer = pluginEmitterInstance.getDefaultSerializer(analyzerDescriptionClass);

					@SuppressWarnings("unchecked")
					DefaultSerializerInterface<AnalyzerResultDescriptionInterface> defaultDescriptionSerializer = (DefaultSerializerInterface<AnalyzerResultDescriptionInterface>) defaultSerializer;
					defaultDescriptionSerializer.serialize(theDescription, dosw, pluginEmitter);
				}
			}
			
			// the wrapper is closed first so that the gzip data is complete
			return bos.toByteArray();
			
		}
	}
	
	/**
	 * Check whether we can read the records of the given analyzer from the given version.
	 */
	public boolean canRead(AnalyzerType theAnalyzerType, Version theCacheVersion) {

		// Rejects data older than the analyzer's entry, e.g. visitSummary data written before the
		// 6.2.0 release.
		Version maxReadableVersion = MAX_READABLE_VERSIONS.get(theAnalyzerType);
		if (maxReadableVersion != null && maxReadableVersion.isVersionGreater(theCacheVersion)) {
			return false;
		}
		/*
		 * Only versions <=  server's version can read
		 */
		if (Version.current.isVersionLess(theCacheVersion)) {
			return false;
		}
		
		/*
		 * Data written by versions from 7.0.0.1000 up to (excluding) 7.0.0.2000 cannot be read.
		 */
		if(theCacheVersion.isVersionGreaterOrEqual(UNREADABLE_FROM_VERSION) && theCacheVersion.isVersionLess(UNREADABLE_TO_VERSION)) {
			return false;
		}
		
		return true;
	}

	/**
	 * The version this analyzer type's cache data needs at least. Unlisted types require the
	 * current version.
	 */
	public Version getMinimumRequiredVersion(AnalyzerType theAnalyzerType) {
		Version minimumVersion = MINIMUM_REQUIRED_VERSIONS.get(theAnalyzerType);
		if (minimumVersion == null) {
			return Version.current; // no minimum version set, so the current version is required.
		}
		
		return minimumVersion;
	}

	/**
	 * Deserialize the records. Only usable if the version can be
	 * read, see {@link #canRead(AnalyzerType, Version)}
	 */
	public void readRecords(List<AnalyzerResultRecordInterface> theCollectionToFill, AnalyzerType theAnalyzerType, byte[] theFieldRecordsBytes, Version theCacheVersion) throws IOException {
		// Empty bytes are what writeRecords produces for no records, so the list is left
		// unchanged.
		if (theFieldRecordsBytes == null || theFieldRecordsBytes.length == 0) {
            // we won't be able to deserialize these bytes, as they are empty.
			return;
		}

		// use the specified version
		final ClientServerCachedSerializers pluginResolver = serializationFactory.getCachedSerializerHandler(theCacheVersion);
		// Stays null for built-in analyzers; the loop below uses that to choose the generic
		// resolver.
		DefaultSerializerInterface<?> defaultSerializer = null;
		if (AnalyzerExtensionRegistry.instance().offersAnalyzer(theAnalyzerType)) {
			// Analyzer is provided as extension, thus we use a specific serializer for it
			@SuppressWarnings("rawtypes")
			final Class analyzerRecordClass = AnalyzerExtensionRegistry.instance().getAnalyzerRecordType(theAnalyzerType);
			final AbstractCachedSerializers<?> analyzerSerializer = pluginResolver.getPluginResolver(AnalyzerExtensionRegistry.instance().getPluginID(theAnalyzerType));
			defaultSerializer = analyzerSerializer.getDefaultSerializer(analyzerRecordClass);
		}
		
        // Gzip is only unwrapped for data from the 6.5.0 release on, and older data is read raw.
        // With the wrong version the bytes are read in the wrong format.
        try (ByteArrayInputStream bais = new ByteArrayInputStream(theFieldRecordsBytes);
        		DataInputStreamWrapper distwGZIP = new DataInputStreamWrapper(new DataInputStream(usesGzip(theCacheVersion) ? new GZIPInputStream(bais) : bais))) {

			// A count of zero or less reads no records.
			int numRecords = distwGZIP.readInt();
			for (int i = 0; i < numRecords; i++) {
				AnalyzerResultRecordInterface statisticsRecord;

				if (defaultSerializer == null) {
					// Analyzer is not provided as extension plugin
					statisticsRecord = pluginResolver.resolveAnalyzerResultRecord(distwGZIP, null);
				} else {
					@SuppressWarnings("unchecked")
					final DefaultSerializerInterface<AnalyzerResultRecordInterface> analyzerRecordSerializer = (DefaultSerializerInterface<AnalyzerResultRecordInterface>) defaultSerializer;
					statisticsRecord = analyzerRecordSerializer.deserialize(distwGZIP, pluginResolver);
				}
				
				// Records returned as null are dropped, so the list can grow by fewer entries than
				// the count.
				if (statisticsRecord != null) {
					theCollectionToFill.add(statisticsRecord);
				}

			}
		}
	}
	
	/**
	 * Deserialize the description. Only usable if the version can be
	 * read, see {@link #canRead(AnalyzerType, Version)}.
	 * If the bytes are null or empty, null is returned.
	 */
	@Nullable
	public AnalyzerResultDescriptionInterface readDescription(AnalyzerType theAnalyzerType, byte[] theDescriptionBytes, Version theCacheVersion) throws IOException {
		// Mirrors writeDescription, which stores a null description as an empty array.
		if (theDescriptionBytes == null || theDescriptionBytes.length == 0) {
			return null;
		}
		
		AnalyzerResultDescriptionInterface description = null;
		
		// use the specified version
		final ClientServerCachedSerializers pluginResolver = serializationFactory.getCachedSerializerHandler(theCacheVersion);

		// deserialize description bytes
		try (ByteArrayInputStream descriptionBais = new ByteArrayInputStream(theDescriptionBytes);
			DataInputStreamWrapper distwGZIP = new DataInputStreamWrapper(new DataInputStream(usesGzip(theCacheVersion) ? new GZIPInputStream(descriptionBais) : descriptionBais))) {
			
			// Must take the same branch writeDescription took for this analyzer type.
			if (AnalyzerExtensionRegistry.instance().offersAnalyzer(theAnalyzerType)) {
				// Analyzer is provided as extension, thus we use a specific serializer for it
				@SuppressWarnings("rawtypes")
				final Class analyzerDescriptionClass = AnalyzerExtensionRegistry.instance().getAnalyzerResultDescriptionType(theAnalyzerType);
				final AbstractCachedSerializers<?> analyzerSerializer = pluginResolver.getPluginResolver(AnalyzerExtensionRegistry.instance().getPluginID(theAnalyzerType));
				DefaultSerializerInterface<?> defaultSerializer = analyzerSerializer.getDefaultSerializer(analyzerDescriptionClass);

				@SuppressWarnings("unchecked")
				DefaultSerializerInterface<AnalyzerResultDescriptionInterface> defaultDescriptionSerializer = (DefaultSerializerInterface<AnalyzerResultDescriptionInterface>) defaultSerializer;
				description = defaultDescriptionSerializer.deserialize(distwGZIP, pluginResolver);
			} else {
				// Analzer is no plugin
				description = pluginResolver.resolveAnalyzerResultDescription(distwGZIP);
			}
						
		}
		
		return description;
	}

}
