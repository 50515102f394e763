package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Serializer for an DefaultExecPathSelector object idependent from its implementation. The mandatory field to serialize for the implementation-independend <i>ExecPathSelector</i> interface are:
 * <div align=left>
 * 
 * <pre>
 * rtcMode                   - <i>boolean</i> 
 * filterConfidentialStrings - <i>boolean</i> 
 * onlyPathsWithEndtime      - <i>boolean</i> 
 * pathIdentifiers           - <i>Collection&lt;PathIdentifier&gt;</i>
 * execPathMode              - <i>ExecPathSelector.Mode</i>
 * storageOptions            - <i>ExecPathSelector.StorageOptions</i> 
 * lookupLinkedPaths         - <i>boolean</i>
 * pathAnalysisRate          - <i>int</i> 
 * visitIds                  - <i>Collection&lt;Long&gt;</i>  
 * </pre>
 * 
 * </div>
 * Optional fields to serialize are:
 * <div align=left>
 * 
 * <pre>
 * timeframe                 - <i>Timeframe</i> object 
 * pathIdentifier            - <i>PathIdentifier</i> object 
 * namePattern               - <i>TextPattern</i> object 
 * </pre>
 * 
 * </div>
 * The following fields have to be written:
 * <div align=left>
 * 
 * <pre>
 * rtcMode                     
 * filterConfidentialStrings   
 * onlyPathsWithEndtime        
 * pathIdentifiers             
 * execPathMode                
 * storageOptions              
 * lookupLinkedPaths           
 * pathAnalysisRate            
 * visitIds                    
 * </pre>
 * 
 * </div>
 * And optionally:
 * <div align=left>
 * 
 * <pre>
 * timeframe 
 * pathIdentifier 
 * namePattern 
 * </pre>
 * 
 * </div>
 * @param <EmitterType>
 *            Arbitrary serialization emitter implementation
 * @param <ResolverType>
 *            Arbitrary serialization resolver implementation
 * 
 */
public class ClientServerExecPathSelectorSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<DefaultExecPathSelector, EmitterType, ResolverType> {
	
	/**
	 * Flag to indicate {@link DefaultExecPathSelector#realtimeChartingMode}
	 */
	private static final byte FLAG_REALTIME_CHARTING_MODE = 0;
	
	/**
	 * Flag to indicate {@link DefaultExecPathSelector#removeConfidentialStrings}
	 */
	private static final byte FLAG_REMOVE_CONFIDENTIAL_STRINGS = 1;
	
	/**
	 * Flag to indicate {@link DefaultExecPathSelector#getPathIdentifier()}
	 */
	private static final byte FLAG_PATH_IDENTIFIER = 2;
	
	/**
	 * Flag to indicate {@link DefaultExecPathSelector#getNamePattern()}
	 */
	private static final byte FLAG_NAME_PATTERN = 3;
	
	/**
	 * Flag to indicate {@link DefaultExecPathSelector#getTimeframe()}
	 */
	private static final byte FLAG_TIMEFRAME = 4;
	
	/**
	 * Flag to indicate {@link DefaultExecPathSelector#isOnlyPathsWithEndtime()}
	 */
	private static final byte FLAG_ONLY_PATHS_WITH_ENDTIME = 5;


	/**
	 * Constructor accepting the version for this Serializer instance
	 * @param version the version for this Serializer instance, to be returned in {@link #getVersion()}
	 */
	public ClientServerExecPathSelectorSerializer30(Version version) {
		super(version);
	}


	/**
	 * Attempts to deserialize an object
	 * @param dii Used to resolve deserialized data
	 * @param csri Used to resolve serialized objects
	 * @return the deserialized object
	 * @throws IOException in case of unexpected data
	 */
	@Override
	public DefaultExecPathSelector deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		// Wire order: flags byte, timeframe if flagged, path identifier list, single path
		// identifier if flagged, mode byte, storage options byte, name pattern if flagged,
		// lookup-linked boolean, analysis rate int, visit id list. It must mirror serialize
		// exactly.
		DefaultExecPathSelector selector = new DefaultExecPathSelector();
		// One byte carries both boolean settings and presence markers for the optional objects.
		// onlyPathsWithEndtime travels only here and has no payload of its own.
		byte flags = dii.readByte();
		selector.setRealtimeChartingMode(isFlagSet(flags, FLAG_REALTIME_CHARTING_MODE));
		selector.setRemoveConfidentialStrings(isFlagSet(flags, FLAG_REMOVE_CONFIDENTIAL_STRINGS));
		
		if (isFlagSet(flags, FLAG_TIMEFRAME))
			selector.setTimeframe(csri.resolveLocationIndependentTimeframe(dii));

		// pathIdentifiers
		int pathIdentifierCount = dii.readInt();
		// A negative count means the list was null when written, so the setter is not called. A
		// count of 0 still installs an empty list, which keeps it distinct from null.
		if (pathIdentifierCount >= 0) {
			Collection<PathIdentifier> collection = new ArrayList<PathIdentifier>();
			for (int i=0; i < pathIdentifierCount; ++i)
				collection.add(csri.resolvePathIdentifier(dii));
			selector.setPathIdentifiers(collection);
		}

		// pathIdentifier
		if (isFlagSet(flags, FLAG_PATH_IDENTIFIER))
			selector.setPathIdentifier(csri.resolvePathIdentifier(dii));

		// Mode and storage options are sent as enum ordinals. Reordering or inserting enum
		// constants changes what old peers decode.
		selector.setMode(ExecPathSelector.Mode.fromOrd(dii.readByte()));
		selector.setStorageOptions(ExecPathSelector.StorageOptions.fromOrd(dii.readByte()));
		
		if (isFlagSet(flags, FLAG_NAME_PATTERN))
			selector.setNamePattern(csri.resolveTextPattern(dii));
		selector.setLookupLinkedPaths(dii.readBoolean());
		selector.setPathAnalysisRate(dii.readInt());
		
		int visitIdCount = dii.readInt();
		if (visitIdCount >= 0) {
			// Visit ids are collected into a HashSet, so duplicates collapse and send order is not
			// kept.
			Set<Long> set = new HashSet<Long>();
			for (int i=0; i < visitIdCount; ++i)
				set.add(dii.readLong());
			selector.setVisitIds(set);
		}
		
		// Set only when the flag is present; otherwise the selector keeps its constructor default.
		if(isFlagSet(flags, FLAG_ONLY_PATHS_WITH_ENDTIME)) {
			selector.setOnlyPathsWithEndtime(true);
		}
		
		return selector;
	}


	/**
	 * Attempts to serialize an object
	 * @param object the object to be serialized
	 * @param doi Used to write the serialized data
	 * @param csei Used to serialize objects
	 * @throws IOException in case of unexpected data
	 */
	@Override
	public void serialize(DefaultExecPathSelector object, DataOutputInterface doi, EmitterType csei) throws IOException {
		// Each flag constant is a distinct bit index from 0 to 5, so all of them fit in one byte.
		// A new flag needs an unused index, and reader and writer must use the same one.
		byte flags = 0;
		if (object.isRealtimeChartingMode()) flags = setFlag(flags, FLAG_REALTIME_CHARTING_MODE);
		if (object.isRemoveConfidentialStrings()) flags = setFlag(flags, FLAG_REMOVE_CONFIDENTIAL_STRINGS);
		if (object.getPathIdentifier() != null) flags = setFlag(flags, FLAG_PATH_IDENTIFIER);
		if (object.getNamePattern() != null) flags = setFlag(flags, FLAG_NAME_PATTERN);
		if (object.getTimeframe() != null) flags = setFlag(flags, FLAG_TIMEFRAME);
		if (object.isOnlyPathsWithEndtime()) flags = setFlag(flags, FLAG_ONLY_PATHS_WITH_ENDTIME);
		
		doi.writeByte(flags);
		
		// Optional objects are written only when non-null, matching the flags computed above. A
		// payload without its flag would shift every later field for the reader.
		if (object.getTimeframe() != null)
			csei.emitLocationIndependentTimeframe(doi, object.getTimeframe());

		// pathIdentifiers
		if (object.getPathIdentifiers() == null)
			doi.writeInt(-1);
		else {
			doi.writeInt(object.getPathIdentifiers().size());
			for (PathIdentifier pathIdentifier : object.getPathIdentifiers())
				csei.emitPathIdentifier(doi, pathIdentifier);
		}

		// pathIdentifier
		if (object.getPathIdentifier() != null)
			csei.emitPathIdentifier(doi, object.getPathIdentifier());

		// The ordinal is cast to a byte, so both enums must stay within what one signed byte
		// holds.
		doi.writeByte((byte)object.getMode().ordinal());
		doi.writeByte((byte)object.getStorageOptions().ordinal());
		
		if (object.getNamePattern() != null)
			csei.emitTextPattern(doi, object.getNamePattern());
		doi.writeBoolean(object.isLookupLinkedPaths());
		doi.writeInt(object.getPathAnalysisRate());
		
		// visitIds
		Collection<Long> visitIds = object.getVisitIds();
		// Same -1 null marker as for path identifiers.
		if (visitIds == null)
			doi.writeInt(-1);
		else {
			doi.writeInt(visitIds.size());
			for (long visitId : visitIds)
				doi.writeLong(visitId);
		}
	}


	/**
	 * Creates a new instance of the serializer with a given version
	 * @param version The version of the protocol
	 * @return a new serializer instance
	 */
	@Override
	public DefaultSerializer<DefaultExecPathSelector, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerExecPathSelectorSerializer30<EmitterType, ResolverType>(version);
	}


}
