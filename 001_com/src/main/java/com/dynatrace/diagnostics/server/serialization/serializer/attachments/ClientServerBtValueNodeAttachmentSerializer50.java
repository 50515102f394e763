/*
 * Encodes a BtValueNodeAttachment as a count followed by that many key/value string pairs, each
 * key written immediately before its value. Strings go through the emitter and resolver, so their
 * encoding stays shared with other serializers. Both directions walk the pairs in the same order
 * and rely on the keys and values arrays being aligned by index.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.BtValueNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerBtValueNodeAttachmentSerializer50<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<BtValueNodeAttachment, EmitterType, ResolverType> 
{
	/**
	 * Instantiates a new client server bt value node attachment serializer50.
	 *
	 * @param version the version
	 */
	public ClientServerBtValueNodeAttachmentSerializer50(Version version) {
		super(version);
	}

	@Override
	public BtValueNodeAttachment deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException 
	{
		BtValueNodeAttachment resolvedAttachment = new BtValueNodeAttachment();
		
		// A negative count is rejected as invalid input. A count of zero is allowed and yields
		// empty key and value arrays.
		int length = dataInput.readInt();
		if (length < 0)
		{
			throw new IOException("Invalid number of key/value pairs: " + length);
		}
		
		List<String> keys = new ArrayList<>();
		List<String> values = new ArrayList<>();
		
		// Reads in key, value, key, value order to match serialize. For example, a count of 2
		// followed by "a", "1", "b", "2" gives keys [a, b] and values [1, 2].
		for(int i=0;i < length;i++)
		{
			keys.add(resolver.resolveString(dataInput));
			values.add(resolver.resolveString(dataInput));
		}

		resolvedAttachment.setKeyValues(keys.toArray(new String[keys.size()]), values.toArray(new String[values.size()]));
		
		return resolvedAttachment;
	}

	@Override
	public void serialize(BtValueNodeAttachment object, DataOutputInterface dataOutput, EmitterType emitter) throws IOException 
	{
		// The count comes from the keys alone, so the values array must be at least as long as the
		// keys array, or the loop fails with ArrayIndexOutOfBoundsException. Any extra values are
		// not written.
		dataOutput.writeInt(object.getKeys().length);
		
		for(int i = 0 ; i < object.getKeys().length; i++)
		{
			emitter.emitString(dataOutput, object.getKeys()[i]);
			emitter.emitString(dataOutput, object.getValues()[i]);
		}
		
	}
	
	@Override
	public ClientServerAttachmentBaseSerializer30<BtValueNodeAttachment, EmitterType, ResolverType> newInstance(Version version) 
	{
		return new ClientServerBtValueNodeAttachmentSerializer50<>(version);
	}

}
