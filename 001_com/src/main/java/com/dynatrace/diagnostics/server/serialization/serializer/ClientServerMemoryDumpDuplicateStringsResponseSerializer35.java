/*
 * Reads and writes a duplicate strings analysis result after the superclass's resource dump
 * content fields. The layout is an error code, an error message, the id and name of the string
 * class, and then an optional list of extended class infos guarded by a boolean. Deserialize
 * always builds a new result object and attaches it to the response, while serialize needs a
 * non-null result.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpStringAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDuplicateStringsResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpDuplicateStringsResponseSerializer35<ResponseType extends MemoryDumpDuplicateStringsResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
		ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {

	public ClientServerMemoryDumpDuplicateStringsResponseSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpDuplicateStringsResponseSerializer35<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpDuplicateStringsResponseSerializer35<ResponseType, EmitterType, ResolverType> (version);
	}

	@Override
	public void deserialize(ResponseType object, DataInputInterface dii, ResolverType csri) throws IOException {
		super.deserialize(object, dii, csri);
		
		// A new result is created on every read, so any result already on the response is
		// replaced.
		MemoryDumpStringAnalysisResult result = new MemoryDumpStringAnalysisResult();
		
		// The four scalar fields always come in the same order in both directions: error code int,
		// error message string, string-class id int, then string-class name string.
		result.setErrorCode(dii.readInt());
		
		result.setErrorMessage(csri.resolveString(dii));
		
		result.setIdOfStringClass(dii.readInt());
		
		result.setNameOfStringClass(csri.resolveString(dii));
		
		// When the flag is false, setStrings is not called, so the strings stay at whatever a new
		// MemoryDumpStringAnalysisResult holds.
		if (dii.readBoolean()) {
			int length =  dii.readInt();		
			List<ExtendedDumpClassInfo> strings = new ArrayList<ExtendedDumpClassInfo>();
			for (int i = 0; i < length; i++) {
				strings.add(csri.resolveExtendedDumpClassInfo(dii));
			}
			result.setStrings(strings);
		}
		
		object.setResult(result);
	}

	@Override
	public void serialize(ResponseType object, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(object, doi, csei);
		
		// The result is used without a null check, so the response must carry a result when it is
		// serialized.
		MemoryDumpStringAnalysisResult result = object.getResult();
		
		doi.writeInt(result.getErrorCode());
		
		csei.emitString(doi, result.getErrorMessage());
		
		doi.writeInt(result.getIdOfStringClass());
		
		csei.emitString(doi, result.getNameOfStringClass());
		
		List<ExtendedDumpClassInfo> strings = result.getStrings();
		
		// Null and empty lists are both written as a single false flag. On read they come back as
		// the default value, so an empty list is not kept as empty.
		if (strings == null || strings.isEmpty()) {
			doi.writeBoolean(false);
			return;
		}
		
		doi.writeBoolean(true);
		
		// The count is written only when the list is non-empty, so the reader sees a count of at
		// least 1 after a true flag.
		doi.writeInt(strings.size());
		
		for (ExtendedDumpClassInfo string : strings) {
			csei.emitExtendedDumpClassInfo(doi, string);
		}		
	}

}
