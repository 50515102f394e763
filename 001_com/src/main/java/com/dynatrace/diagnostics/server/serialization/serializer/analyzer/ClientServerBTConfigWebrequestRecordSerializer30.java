/*
 * Writes and reads the web-request fields of a business-transaction configuration record after its
 * shared base-record fields, which the emitter and resolver handle statically. Both directions
 * keep one fixed field order: base record, URI, content type, HTTP method, an int count, then the
 * parameter array, so a change on one side must be mirrored on the other. On write, the record's
 * tech type picks the confidential-string category that the URI and parameters are emitted under.
 * Reading resolves them without any category.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.BTConfigWebrequestRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerBTConfigWebrequestRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<BTConfigWebrequestRecord, EmitterType, ResolverType>

{

    public ClientServerBTConfigWebrequestRecordSerializer30(Version version) {
        super(version);
    }

    @Override
    public ClientServerBTConfigWebrequestRecordSerializer30<EmitterType, ResolverType>
	newInstance(Version newVersion) {
	    return new ClientServerBTConfigWebrequestRecordSerializer30<EmitterType, ResolverType>(newVersion);
    }

    @Override
    public BTConfigWebrequestRecord deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface resolutionContext) throws IOException {
        BTConfigWebrequestRecord record = new BTConfigWebrequestRecord();
        // Delegates to the filling overload, so both read paths share one field order.
        deserialize(record, dataInput, resolver, resolutionContext);
        return record;
    }

    @Override
    public void deserialize(BTConfigWebrequestRecord record, DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface resolutionContext) throws IOException {
        resolver.resolveBaseRecordStatically(dataInput, record, resolutionContext);
        record.setUri(resolver.resolveConfidentialString(dataInput));
        record.setContentType(resolver.resolveString(dataInput));
        record.setHttpMethod(resolver.resolveString(dataInput));
        // The count read is added with increaseCount instead of being stored, so reading into a
        // record that already has a count adds to it rather than replacing it.
        record.increaseCount(dataInput.readInt());
        record.setParameters(resolver.resolveConfidentialStringArray(dataInput));
    }

    @Override
    public void serialize(BTConfigWebrequestRecord toSerialize, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
        emitter.emitBaseRecordStatically(dataOutput, toSerialize);
        ConfidentialStringType uriConfidentialStringType = null;
        ConfidentialStringType parameterConfidentialStringType = null;
        // Tech type 1 selects the servlet categories and 2 the ASP.NET ones. Any other value,
        // including 0 or a negative byte, falls through to the client-side categories.
        if (toSerialize.getTechType() == 1) { // servlet
            uriConfidentialStringType = ConfidentialStringType.ServletURI;
            parameterConfidentialStringType = ConfidentialStringType.ServletParameters;
        } else if (toSerialize.getTechType() == 2) { // ASP.NET
            uriConfidentialStringType = ConfidentialStringType.ASPNetURI;
            parameterConfidentialStringType = ConfidentialStringType.ASPNetParameters;
        } else { // client
            uriConfidentialStringType = ConfidentialStringType.ClientSideRequestUri;
            parameterConfidentialStringType = ConfidentialStringType.ClientSideQueryString;
        }
        // The category only affects how the string is emitted; the reader takes the URI and
        // parameters at the same positions no matter which branch was taken.
        emitter.emitConfidentialString(dataOutput,toSerialize.getUri(), uriConfidentialStringType);
        emitter.emitString(dataOutput, toSerialize.getContentType());
        emitter.emitString(dataOutput, toSerialize.getHttpMethod());
        // Written as a raw int, matched by readInt in deserialize.
        dataOutput.writeInt(toSerialize.getCount());
        emitter.emitConfidentialStringArray(dataOutput, toSerialize.getParameters(), parameterConfidentialStringType);
    }

}
