/*
 * Converts an ExceptionAggregateNodeAttachment to and from the client/server streams. The fields
 * are a type byte, a flags byte, an int count, the throwable class name as a plain string and the
 * message as a confidential string. The message is written with emitConfidentialString tagged
 * ExceptionMessage and read back with resolveConfidentialString, so the two confidential calls
 * pair with each other just as emitString pairs with resolveString.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionAggregateNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerExceptionAggregateNodeAttachmentSerializer61<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<ExceptionAggregateNodeAttachment, EmitterType, ResolverType> {

    public ClientServerExceptionAggregateNodeAttachmentSerializer61(Version version) {
	super(version);
    }

    @Override
    public ClientServerAttachmentBaseSerializer30<ExceptionAggregateNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
	return new ClientServerExceptionAggregateNodeAttachmentSerializer61<EmitterType, ResolverType>(version);
    }

    /**
     * Reads all five values in wire order into locals and then passes them to the constructor,
     * whose parameter order must match.
     */
    @Override
    public ExceptionAggregateNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
	final byte type = dii.readByte();
	final byte flags = dii.readByte();
	final int count = dii.readInt();
	final String throwableClass = csri.resolveString(dii);
	final String message = csri.resolveConfidentialString(dii);
	return new ExceptionAggregateNodeAttachment(type, flags, count, throwableClass, message);
    }

    /**
     * Writes the two bytes, the count and the two strings, in the order deserialize expects.
     */
    @Override
    public void serialize(ExceptionAggregateNodeAttachment exceptionAggregateNodeAttachment, DataOutputInterface doi, EmitterType csei) throws IOException {
	doi.writeByte(exceptionAggregateNodeAttachment.getType());
	doi.writeByte(exceptionAggregateNodeAttachment.getFlags());
	doi.writeInt(exceptionAggregateNodeAttachment.getCount());
	csei.emitString(doi, exceptionAggregateNodeAttachment.getThrowableClass());
	// The message goes out as a confidential string tagged ExceptionMessage, so it must be read
	// back with resolveConfidentialString and not with resolveString.
	csei.emitConfidentialString(doi, exceptionAggregateNodeAttachment.getMessage(), ConfidentialStringType.ExceptionMessage);
    }

}
