/*
 * Converts a business-transaction info object to and from a flat stream: the type and error type
 * as single bytes, the name, an optional array of splitting strings, and an optional list of error
 * measures, each measure being a severity byte followed by its name. Both optional parts are
 * written as an int count followed by the items, with -1 marking null. Reading fills a BTInfo in
 * that same order. The two-argument deserialize only allocates a new object and delegates to the
 * filling overload.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.BTInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerBTInfoSerializer36<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<BTInfo, EmitterType, ResolverType>

{
    public ClientServerBTInfoSerializer36(Version version) {
        super(version);
    }

    @Override
    public void deserialize(BTInfo toFill, DataInputInterface dataInput, ResolverType resolver) throws IOException {
        // Bytes are mapped back with fromOrd, matching the ordinal bytes written in serialize.
        toFill.setType(TransactionType.fromOrd(dataInput.readByte()));
        toFill.setErrorType(ErrorTransactionType.fromOrd(dataInput.readByte()));
        toFill.setName(resolver.resolveString(dataInput));
        int arrLen = dataInput.readInt();
        String[] splittings = null;
        // Only a positive length sets splittings. Both -1 (null on write) and 0 (an empty array on
        // write) leave the target's splittings unchanged.
        if(arrLen > 0) {
            splittings = new String[arrLen];
            for(int i = 0; i < splittings.length; i++){
                splittings[i] = resolver.resolveString(dataInput);
            }
            toFill.setSplittings(splittings);
        }
        int countOfErrorMeasures = dataInput.readInt();
        // Same rule as splittings: a count of 0 or -1 leaves the error measures unset. For
        // example, a count of 2 reads byte, name, byte, name into a list of two entries.
        if (countOfErrorMeasures > 0){
            List<BTInfo.ErrorMeasureOccurrenceInfo> errorMeasures = new ArrayList<BTInfo.ErrorMeasureOccurrenceInfo>(countOfErrorMeasures);
            for(int i =0; i < countOfErrorMeasures; ++i){
                ErrorEvaluationSeverity ees =
                    ErrorEvaluationSeverity.fromOrd(dataInput.readByte());
                String name = resolver.resolveString(dataInput);
                errorMeasures.add(new BTInfo.ErrorMeasureOccurrenceInfo(name, ees));
        	}
            toFill.setErrorMeasures(errorMeasures);
        }
    }

    @Override
    public BTInfo deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
        BTInfo resultingObject = new BTInfo();
	    deserialize(resultingObject, dataInput, resolver);
        return resultingObject;
    }

    @Override
    public void serialize(BTInfo toSerialize, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
        dataOutput.writeByte((byte)toSerialize.getType().ordinal());
        // The error-type byte comes from ordinalVersionSecure with currentVersion, the version
        // given to the constructor or newInstance, whereas the type byte above is a plain ordinal.
        dataOutput.writeByte((byte)toSerialize.getErrorType().ordinalVersionSecure(currentVersion));
        emitter.emitString(dataOutput, toSerialize.getName());
        // Example: splittings {"a","b"} are written as int 2, then "a", then "b"; null is written
        // as the int -1 with no items following.
        if(toSerialize.getSplittings() != null ) {
            dataOutput.writeInt(toSerialize.getSplittings().length);
            for(String str : toSerialize.getSplittings()){
                emitter.emitString(dataOutput, str);
            }
        } else {
            dataOutput.writeInt(-1);
        }
        List<BTInfo.ErrorMeasureOccurrenceInfo> errorMeasures = toSerialize.getErrorMeasures();
        if(errorMeasures != null){
            dataOutput.writeInt(errorMeasures.size());
            for(BTInfo.ErrorMeasureOccurrenceInfo em : errorMeasures){
                dataOutput.writeByte((byte) em.getErrorSeverity().ordinal());
                emitter.emitString(dataOutput, em.getErrorMeasureName());
            }
        } else {
            dataOutput.writeInt(-1);
        }
    }

    @Override
    public ClientServerBTInfoSerializer36<EmitterType, ResolverType>
	newInstance(Version newVersion) {
	    return new ClientServerBTInfoSerializer36<EmitterType, ResolverType>(newVersion);
    }
}
