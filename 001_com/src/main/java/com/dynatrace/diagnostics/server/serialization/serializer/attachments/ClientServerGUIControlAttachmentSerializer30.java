/*
 * Encodes and decodes a GUI control node attachment as a short control type, followed by the
 * control class string and then the control label string. serialize writes the three fields in
 * that order and deserialize reads them back in the same order, so the two methods must change
 * together. The strings go through the emitter and the resolver objects rather than straight onto
 * the stream.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerGUIControlAttachmentSerializer30
		<EmitterType extends ClientServerEmitterInterface, 
		 ResolverType extends ClientServerResolverInterface>
extends ClientServerAttachmentBaseSerializer30<GUIControlNodeAttachment, EmitterType, ResolverType>{
	
	public ClientServerGUIControlAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public GUIControlNodeAttachment deserialize(DataInputInterface dii,
			ResolverType csri) throws IOException {
		// The attachment is built empty and filled through setters, so any field not read here
		// keeps whatever its no-argument constructor gives it.
		GUIControlNodeAttachment attachment = new GUIControlNodeAttachment();
		attachment.setControlType(dii.readShort());
		attachment.setControlClass(csri.resolveString(dii));
		attachment.setControlLabel(csri.resolveString(dii));
		return attachment;
	}
	
	@Override
	public void serialize(GUIControlNodeAttachment attachment, 
			DataOutputInterface doi, EmitterType csei) throws IOException {
		doi.writeShort(attachment.getControlType());
		// The class is written before the label; swapping these two calls without also swapping
		// the reads in deserialize would return the label as the class and the class as the label.
		csei.emitString(doi, attachment.getControlClass());
		csei.emitString(doi, attachment.getControlLabel());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<GUIControlNodeAttachment, EmitterType, ResolverType>
			newInstance(Version targetVersion) {
		return new ClientServerGUIControlAttachmentSerializer30<EmitterType, ResolverType>(targetVersion);
	}

}
