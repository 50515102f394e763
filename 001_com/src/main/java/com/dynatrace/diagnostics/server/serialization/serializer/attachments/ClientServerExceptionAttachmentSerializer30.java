/*
 * Converts an ExceptionNodeAttachment to and from the client/server streams. The layout is the
 * throwable class name, the message as a confidential string, then a stack trace and finally an
 * int PHP error type. The stack trace is handled by the shared ExceptionUtils helpers, with
 * writeStackTrace on the way out and readStackTrace on the way in. Its internal layout therefore
 * belongs to that pair, and the two calls must stay at the same position in both methods.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionUtils;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerExceptionAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<ExceptionNodeAttachment, EmitterType, ResolverType> {

    public ClientServerExceptionAttachmentSerializer30(Version version) {
	super(version);
    }

    /**
     * Reads the fields in the order serialize wrote them; readStackTrace has to consume exactly
     * what writeStackTrace produced, or the final int would be read from the wrong place.
     */
    @Override
    public ExceptionNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
	final ExceptionNodeAttachment exceptionAttachment = new ExceptionNodeAttachment();
	exceptionAttachment.setThrowableClass(csri.resolveString(dii));
	// The message was written with emitConfidentialString, so it is read with the matching
	// resolveConfidentialString.
	exceptionAttachment.setMessage(csri.resolveConfidentialString(dii));
	exceptionAttachment.setStackTraceInfo(ExceptionUtils.readStackTrace(dii, csri));
	exceptionAttachment.setPhpErrorType(dii.readInt());
	return exceptionAttachment;
    }

    /**
     * Writes the class name, the confidential message, the stack frames and the PHP error type, in
     * the order deserialize reads them.
     */
    @Override
    public void serialize(ExceptionNodeAttachment exceptionAttachment, DataOutputInterface doi, EmitterType csei) throws IOException {
	csei.emitString(doi, exceptionAttachment.getThrowableClass());

	csei.emitConfidentialString(doi, exceptionAttachment.getMessage(), ConfidentialStringType.ExceptionMessage);

	// Stackframes
	ExceptionUtils.writeStackTrace(exceptionAttachment.getStackTrace(), doi, csei);

	// The PHP error type comes last, after the stack trace, so it can only be read once the whole
	// trace has been consumed.
	doi.writeInt(exceptionAttachment.getPhpErrorType());
    }

    /**
     * Returns a new serializer for the requested version, typed as the base serializer, with no
     * state taken from this instance.
     */
    @Override
    public ClientServerAttachmentBaseSerializer30<ExceptionNodeAttachment, EmitterType, ResolverType> newInstance(final Version version) {
	final ClientServerExceptionAttachmentSerializer30<EmitterType, ResolverType> instance = new ClientServerExceptionAttachmentSerializer30<EmitterType, ResolverType>(
		version);
	return instance;
    }

}
