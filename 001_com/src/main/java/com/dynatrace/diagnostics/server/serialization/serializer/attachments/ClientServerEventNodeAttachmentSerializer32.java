/*
 * Converts an EventNodeAttachment to and from the client/server streams. The layout is three
 * strings (element inner text, tag name and event type), followed by an int count and then that
 * many key/value string pairs for the element's attributes. All strings go through the
 * emitter/resolver. serialize writes the pairs key first and deserialize reads them back in the
 * same order, so swapping either side would exchange attribute names and values.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;

public class ClientServerEventNodeAttachmentSerializer32<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<EventNodeAttachment, EmitterType, ResolverType> {

    public ClientServerEventNodeAttachmentSerializer32(Version version) {
	super(version);
    }

    @Override
    public AbstractSerializer<EventNodeAttachment, EventNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
	    Version version) {
	final ClientServerEventNodeAttachmentSerializer32<EmitterType, ResolverType> instance = new ClientServerEventNodeAttachmentSerializer32<EmitterType, ResolverType>(
		version);
	return instance;
    }

    /**
     * Reads the three fixed strings and then the count-prefixed attribute list, in the same order
     * serialize writes them.
     */
    @Override
    public EventNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
	final EventNodeAttachment obj = new EventNodeAttachment();
	obj.setElementInnerText(csri.resolveString(dii));
	obj.setElementTagName(csri.resolveString(dii));
	obj.setEventType(csri.resolveString(dii));
	// The count says how many pairs follow; for example, a count of 2 means four strings are read:
	// key, value, key, value.
	final int elementAttributesSize = dii.readInt();
	// Presized to the count; with a count of 0 the loop is skipped and an empty list, not null, is
	// set on the attachment.
	final ArrayList<KeyValuePair<String, String>> elementAttributes = new ArrayList<KeyValuePair<String, String>>(elementAttributesSize);
	for (int i = 0; i < elementAttributesSize; i++) {
	    final String key = csri.resolveString(dii);
	    final String value = csri.resolveString(dii);
	    elementAttributes.add(new KeyValuePair<String, String>(key, value));
	}
	// The list is always set, even when empty, so the returned attachment never keeps a
	// constructor-default attribute list.
	obj.setElementAttributes(elementAttributes);
	return obj;
    }

    /**
     * Writes the three strings and then the attribute count followed by each pair, matching
     * deserialize step for step.
     */
    @Override
    public void serialize(EventNodeAttachment attachment, DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException {
	csei.emitString(doi, attachment.getElementInnerText());
	csei.emitString(doi, attachment.getElementTagName());
	csei.emitString(doi, attachment.getEventType());

	// The size written here is the exact number of pairs the loop below emits, which is what lets
	// deserialize know when to stop.
	doi.writeInt(attachment.getElementAttributes().size());
	for (final KeyValuePair<String, String> elementAttribute : attachment.getElementAttributes()) {
	    csei.emitString(doi, elementAttribute.getKey());
	    csei.emitString(doi, elementAttribute.getValue());
	}
    }
}
