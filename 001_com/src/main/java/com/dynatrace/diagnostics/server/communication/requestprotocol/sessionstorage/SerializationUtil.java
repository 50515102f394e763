/*
 * Static helpers that send an optional value as a boolean presence flag, followed by the value
 * when it is present. Each write method writes false for null, or true plus the emitted object.
 * The matching read method reads the flag and returns null on false, or resolves the object on
 * true. The class is abstract with a private constructor, so it cannot be instantiated.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

abstract class SerializationUtil {
	
	private SerializationUtil() {
		super();
	}
	
	public static void writeSessionMetaDataResponse(DataOutputInterface doi, ClientServerEmitterInterface csei, StoredSessionMetaData responseInfo) throws IOException {
		if (responseInfo == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			csei.emitSessionMetaData(doi, responseInfo);
		}
	}

	
	@Nullable
	public static StoredSessionMetaData readSessionMetaDataRequest(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		// This reads what writeSessionMetaDataResponse writes. The resolved object is cast to
		// StoredSessionMetaData, so after a true flag the resolver must return that type.
		boolean dataAvailable = dii.readBoolean();
		return dataAvailable
			? (StoredSessionMetaData) csri.resolveSessionMetaData(dii)
			: null;
	}

	static void writeFile(DataOutputInterface doi, ClientServerEmitterInterface csei, File captureFile) throws IOException {
		if (captureFile == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			csei.emitFile(doi, captureFile);
		}
	}
	
	@Nullable
	static File readFile(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		boolean dataAvailable = dii.readBoolean();
		if (!dataAvailable) {
			return null;
		}

		return csri.resolveFile(dii);
	}
}
