/*
 * Handles the fields shared by every base record: a tech-type byte, an optional collection of
 * extended path identifiers, and a list of visit ids, in that order for both write and read. It
 * only fills existing records and rejects creating one from the stream, so callers first allocate
 * the concrete record. While reading path identifiers it watches the memory manager's heap state
 * and stops keeping them once the threshold is violated. Package-level static helpers read and
 * write maps of confidential strings for other serializers.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.serapi.ResolutionException;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.core.MemoryHeapState;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public final class ClientServerBaseRecordSerializer30<RecordType extends BaseRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType>
{

    private static final Logger logger = Logger.getLogger(ClientServerBaseRecordSerializer30.class.toString());

    public ClientServerBaseRecordSerializer30(Version currentVersion) {
        super(currentVersion);
    }

    @Override
    public ClientServerBaseRecordSerializer30<RecordType, EmitterType, ResolverType>
	newInstance(Version newVersion) {
	    return new ClientServerBaseRecordSerializer30<RecordType, EmitterType, ResolverType>(newVersion);
    }

	@Override
	public RecordType deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface resolutionContext) throws IOException {
		throw new ResolutionException("Deserializing to a new object not supported");
	}

	@Override
	public void deserialize(RecordType toFill, DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface resolutionContext) throws IOException {
		toFill.setTechType(dataInput.readByte());
		{
			int exPathIdsCount = dataInput.readInt();
			// A count of -1 means the record had no path collection on write, and the record's
			// exec paths are then left unchanged. Any other count, including 0, sets an
			// unmodifiable collection.
			if (exPathIdsCount != -1) {
				List<ExtendedPathIdentifier> idList = New.ArrayList(exPathIdsCount);
				boolean notEnoughMemoryLeft = false;
				for (int i = 0; i < exPathIdsCount; ++i) {
					// Every identifier is resolved even after memory runs low, because skipping
					// the read would leave the stream at the wrong position for the visit ids that
					// follow.
					ExtendedPathIdentifier identifier = resolver.resolveExtendedPathIdentifier(dataInput);

					// Heap state is checked only at i = 0, 1000, 2000 and so on. For example, with
					// 2500 identifiers and a violation first seen at i = 1000, items 0 to 999 are
					// kept and 1000 to 2499 are read and dropped. A violation at i = 0 keeps none.
					if (!notEnoughMemoryLeft && i % 1000 == 0 && resolutionContext.getMemoryHeapState() == MemoryHeapState.ThresholdViolation) {
						notEnoughMemoryLeft = true;
						((ArrayList<ExtendedPathIdentifier>)idList).trimToSize();
						logger.warning("skipping PathIdentifiers because of low client memory. deserialized " + i + " of " + exPathIdsCount);
					}
					if (!notEnoughMemoryLeft) {
						idList.add(identifier);
					}
				}
				toFill.setExecPaths(Collections.unmodifiableCollection(idList));
			}
		}
		{
			int visitIdsCount = dataInput.readInt();
			// Only a positive count sets visit ids. Serialize always writes the list size, so an
			// empty list reads back as unchanged visit ids.
			if (visitIdsCount > 0) {
				List<Long> vidList = New.ArrayList(visitIdsCount);
				for (int i = 0; i < visitIdsCount; ++i) {
					vidList.add(dataInput.readLong());
				}
				toFill.setVisitIds(vidList);
			}
		}
	}


	@Override
	public void serialize(RecordType toSerialize, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		dataOutput.writeByte(toSerialize.getTechType());
		Collection<ExtendedPathIdentifier> pathIdentifiers = toSerialize.getExecPathInfosSerializer();
		// Null is written as -1 so the reader can tell it apart from an empty collection, which is
		// written as 0.
		if(pathIdentifiers == null) {
			dataOutput.writeInt(-1);
		} else {
			dataOutput.writeInt(pathIdentifiers.size());
			for (ExtendedPathIdentifier identifier : pathIdentifiers) {
				assert(identifier!= null);
				emitter.emitExtendedPathIdentifier(dataOutput, identifier);
			}
		}
		List<Long> vidLongs = toSerialize.visitIdsAsList();
		dataOutput.writeInt(vidLongs.size());
		for (Long vid : vidLongs){
			dataOutput.writeLong(vid);
		}
	}

	/**
	 * Reads the layout written by writeConfidentialStringArrayMap: an entry count, then for each
	 * entry a key, an int array length and that many strings. A null map was written as 0 entries
	 * and reads back as an empty map, and a repeated key keeps only its last array.
	 */
	static HashMap<String, String[]> readConfidentialStringArrayMap(DataInputInterface dataInput, ClientServerResolverInterface resolver) throws IOException {
		int numItems = dataInput.readInt();
		HashMap<String, String[]> ret = new HashMap<String, String[]>(numItems);
		for (int i = 0; i < numItems; ++i){
			String key = resolver.resolveConfidentialString(dataInput);
			int numListItems = dataInput.readInt();
			String [] list = new String[numListItems];
			for (int j = 0; j < numListItems; ++j){
				list[j] = resolver.resolveConfidentialString(dataInput);
			}
			ret.put(key, list);
		}
		return ret;
	}

	static void writeConfidentialStringArrayMap(Map<String, String[]> stringCollectionMap, DataOutputInterface dataOutput,
		ClientServerEmitterInterface emitter, ConfidentialStringType confidentialStringType ) throws IOException {
		// A null map is written as count 0, so on read it cannot be told apart from an empty map.
		// Every key and value uses the same confidential-string category.
		if(stringCollectionMap != null){
			dataOutput.writeInt(stringCollectionMap.size());
			for(Map.Entry<String, String[]> pathToCollE : stringCollectionMap.entrySet()){
				emitter.emitConfidentialString(dataOutput,pathToCollE.getKey(), confidentialStringType);
				String [] collectionColl = pathToCollE.getValue();
				dataOutput.writeInt(collectionColl.length);
				for(String parameter : collectionColl){
					emitter.emitConfidentialString(dataOutput, parameter, confidentialStringType);
				}
			}
		} else {
			dataOutput.writeInt(0);
		}
	}

	/**
	 * An entry count is followed by key and value pairs. The key is resolved before the value
	 * because Java evaluates put's arguments left to right.
	 */
	static HashMap<String, String> readConfidentialStringMap(DataInputInterface dataInput, ClientServerResolverInterface resolver) throws IOException {
		int numItems = dataInput.readInt();
		HashMap<String, String> ret = new HashMap<String, String>(numItems);
		for (int i = 0; i < numItems; ++i){
			ret.put(resolver.resolveConfidentialString(dataInput),
					resolver.resolveConfidentialString(dataInput));
		}
		return ret;
	}

	static void writeConfidentialStringMap(Map<String, String> stringCollectionMap, DataOutputInterface dataOutput,
		ClientServerEmitterInterface emitter, ConfidentialStringType confidentialStringType) throws IOException {
		if(stringCollectionMap != null){
			dataOutput.writeInt(stringCollectionMap.size());
			for(Map.Entry<String, String> pathToCollE : stringCollectionMap.entrySet()){
				emitter.emitConfidentialString(dataOutput,pathToCollE.getKey(), confidentialStringType);
				emitter.emitConfidentialString(dataOutput,pathToCollE.getValue(), confidentialStringType);
			}
		} else {
			dataOutput.writeInt(0);
		}
	}
}
