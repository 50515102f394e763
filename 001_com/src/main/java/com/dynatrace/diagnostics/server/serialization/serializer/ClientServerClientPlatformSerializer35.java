/*
 * Converts a ClientPlatform to and from a flat stream of booleans and strings for the
 * client-server channel. serialize writes a presence flag for the platform, then, for each of
 * operating system, window system, architecture and edition, a presence flag followed by that
 * part's id string when the flag is set. deserialize reads the same flags in the same order and
 * rebuilds each part from its id. For example, a platform with only an operating system and an
 * architecture is written as true, true, os id, false, true, architecture id, false.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.Architecture;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.Edition;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.OperatingSystem;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.WindowSystem;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializes {@link ClientPlatform}.
 */
public class ClientServerClientPlatformSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<ClientPlatform, EmitterType, ResolverType> {

	public ClientServerClientPlatformSerializer35(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<ClientPlatform, EmitterType, ResolverType> newInstance(Version version) {
		// Returns a fresh serializer bound to the given version; this class has no fields, so
		// nothing else carries over.
		return new ClientServerClientPlatformSerializer35<>(version);
	}

	@Override
	public void serialize(ClientPlatform obj, DataOutputInterface doi, EmitterType csei) throws IOException {
		// A null platform is written as a single false and nothing more, and deserialize returns
		// null when it reads that false.
		if (obj == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			
			// Each of the four parts is optional, and its flag tells the reader whether an id
			// string follows. The four blocks must keep this order to match deserialize.
			if (obj.getOperatingSystem() == null) {
				doi.writeBoolean(false);
			} else {
				doi.writeBoolean(true);
				csei.emitString(doi, obj.getOperatingSystem().getId());
			}			
			if (obj.getWindowSystem() == null) {
				doi.writeBoolean(false);
			} else {
				doi.writeBoolean(true);
				csei.emitString(doi, obj.getWindowSystem().getId());
			}			
			if (obj.getArchitecture() == null) {
				doi.writeBoolean(false);
			} else {
				doi.writeBoolean(true);
				csei.emitString(doi, obj.getArchitecture().getId());
			}			
			if (obj.getEdition() == null) {
				doi.writeBoolean(false);
			} else {
				doi.writeBoolean(true);
				csei.emitString(doi, obj.getEdition().getId());
			}
		}
	}

	@Override
	public ClientPlatform deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		if (!dii.readBoolean()) { 
			return null;
		}
		
		// Flags are consumed in the order serialize wrote them; a false flag leaves that part
		// null.
		OperatingSystem operatingSystem = null;
		if (dii.readBoolean()) {
			String id = csri.resolveString(dii);
			operatingSystem = OperatingSystem.fromId(id); 
		} 
		WindowSystem windowSystem = null;
		if (dii.readBoolean()) {
			String id = csri.resolveString(dii);
			windowSystem = WindowSystem.fromId(id); 
		} 
		Architecture architecture = null;
		if (dii.readBoolean()) {
			String id = csri.resolveString(dii);
			architecture = Architecture.fromId(id); 
		} 
		Edition edition = null;
		if (dii.readBoolean()) {
			String id = csri.resolveString(dii);
			edition = Edition.fromId(id); 
		} 
		
		// Parts whose flag was false reach the constructor as null.
		return new ClientPlatform(operatingSystem, windowSystem, architecture, edition);		
	}
}
