/*
 * Converts a custom external call node attachment to and from the client-server stream by handing
 * its config to the emitter and resolver. The attachment adds no bytes of its own. The writing
 * emitter and the reading resolver must agree on the config encoding, or the read will not line up
 * with what was written.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerCustomExternalCallAttachmentSerializer62<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<CustomExternalCallNodeAttachment, EmitterType, ResolverType> {

    /**
     * The version goes to the base class; nothing in this serializer's layout changes with it.
     */
    public ClientServerCustomExternalCallAttachmentSerializer62(Version version) {
        super(version);
    }

    /**
     * Each call returns a new serializer bound to the given version.
     */
    @Override
    public AbstractSerializer<CustomExternalCallNodeAttachment, CustomExternalCallNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
        return new ClientServerCustomExternalCallAttachmentSerializer62<>(version);
    }

    /**
     * The resolver reads the config straight from the input, and the result is wrapped in a new
     * attachment.
     */
    @Override
    public CustomExternalCallNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
        return new CustomExternalCallNodeAttachment(csri.resolveCustomExternalCallConfig(dii));
    }

    /**
     * Only the config is emitted, so the config alone must be enough to rebuild the attachment on
     * the reading side.
     */
    @Override
    public void serialize(CustomExternalCallNodeAttachment cna, DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException {
        csei.emitCustomExternalCallConfig(doi, cna.getConfig());
    }
}
