/*
 * Converts between stream data and the objects of a private-key push and of the reply that lists
 * one result per component. The request layout is an int status code, then, if that code is not
 * below NO_ERROR's code, an int count and that many key entries handled by the emitter and the
 * resolver. The reply layout is an int count, then a name string and an int code for each result.
 * The write and read methods of each direction must keep the same field order, and the class keeps
 * no state between calls.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.certificates;

import com.dynatrace.diagnostics.keystore.obj.DynaTraceDeploymentResult;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceDeploymentResultEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreRequestErrorCode;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Request for pushing private keys to the OOP analyzer.
 *
 */
public class PushOOPAnalyzerDynaTraceKeyStorePrivateKeysRequestProtocol implements ClientServerRequestProtocol<DynaTracePrivateKeyEntity, DynaTraceDeploymentResultEntity> {
	
	@Override
	public int getRequestCode() {
		// 2306 identifies this push; the sibling push protocols use 2305, 2307 and 2308.
		return 2306;
	}

	@Override
	public DynaTracePrivateKeyEntity readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// Values below NO_ERROR's code mark an error status; the method then returns an entity
		// holding only that code and reads nothing more.
		int errorCode = dataInput.readInt();
		if(errorCode < KeyStoreRequestErrorCode.NO_ERROR.getError()) {
			return new DynaTracePrivateKeyEntity(KeyStoreRequestErrorCode.forCode(errorCode));
		}
		
		int len = dataInput.readInt();
		List<DynaTracePrivateKeyEntry> res = new ArrayList<>();
		// Each entry comes from the resolver in stream order; a count of zero or less gives an
		// empty list.
		for(int i=0;i<len;i++) {
			res.add(resolver.resolveDynaTracePrivateKeyEntry(dataInput));
		}
		
		return new DynaTracePrivateKeyEntity(res);
	}

	@Override
	public void writeResponse(DynaTraceDeploymentResultEntity response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// Null is written as a zero count rather than skipped, so readResponse still finds its
		// leading int and returns an empty result set. One result writes 1, its name and its code.
		if(response != null) {
			dataOutput.writeInt(response.getResults().size());
			for(DynaTraceDeploymentResult result : response.getResults()) {
				emitter.emitString(dataOutput, result.getComponentName());
				dataOutput.writeInt(result.getErrorCode().getError());
			}
		} else {
			dataOutput.writeInt(0);
		}
	}

	@Override
	public DynaTraceDeploymentResultEntity readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		DynaTraceDeploymentResultEntity res = new DynaTraceDeploymentResultEntity();
		int len = dataInput.readInt();
		for(int i=0;i<len;i++) {
			// Name first, then code, the order writeResponse uses; each int goes through forCode
			// to get the enum back.
			res.addResult(resolver.resolveString(dataInput), KeyStoreRequestErrorCode.forCode(dataInput.readInt()));
		}
		return res;
	}

	@Override
	public void writeRequest(DynaTracePrivateKeyEntity request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// A peer below version 6.3.0 is sent an empty request body.
		if(!emitter.getVersion().isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			return;
		}

		// Without a request only UNKNOWN_ERROR's code is written.
		if(request == null) {
			dataOutput.writeInt(KeyStoreRequestErrorCode.UNKNOWN_ERROR.getError());
		} else {
			dataOutput.writeInt(request.getErrorCode().getError());
			if(request.getKeys() != null) {
				dataOutput.writeInt(request.getKeys().size());
				for(DynaTracePrivateKeyEntry entry : request.getKeys()) {
					emitter.emitDynaTracePrivateKeyEntry(dataOutput, entry);
				}
			}
		}
	}

}
